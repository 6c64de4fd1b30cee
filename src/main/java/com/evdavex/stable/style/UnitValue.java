/*
 * A Number that carries a CSS value together with a unit index from CssUnit and a value type set
 * by ValueParser. The value type is 1 for plain numbers and unit values, 2 for integers from
 * ColorParser, and 3 for percentages stored as fractions. A null number reads as 0 in every
 * numeric accessor.
 */
package com.evdavex.stable.style;

public class UnitValue extends Number {


    private static final long serialVersionUID = -7829404295123527339L;
    private UnitValue[] children;
    /**
     * value unit
     */
    private int unit = -1;
    private Number value;
    /**
     * The value type is -1 when the object is built from a bare number, and 0 for ValueParser's
     * fallback zero.
     */
    private int valueType;

    public UnitValue() {
        this(0);
    }

    public UnitValue[] getChildren() {
        // A single value lazily wraps itself in a one-element array, so callers can treat it like
        // a list of children.
        if (children == null) {
            children = new UnitValue[1];
            children[0] = this;
        }
        return children;
    }

    public final void setValue(Number value) {
        this.value = value;
    }

    public UnitValue(Number value) {
        this(value, -1);
    }

    public static UnitValue ofValue(Number value) {
        return new UnitValue(value, 1);
    }

    public final int getValueType() {
        return valueType;
    }

    /**
     * @param valueType the unit value type
     */
    public UnitValue(Number value, int valueType) {
        this.value = value;
        this.valueType = valueType;
    }

    /**
     * @see com.evdavex.stable.style.CssUnit
     */
    public final void setUnit(int unit) {
        this.unit = unit;
    }

    public final int getUnit() {
        return unit;
    }

    @Override
    public final double doubleValue() {
        if (value != null) {
            return value.doubleValue();
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UnitValue) {
            UnitValue other = (UnitValue) obj;
            // Value type, unit and the full numeric value are compared.
            return other.valueType == valueType && other.unit == unit
                    && Double.compare(other.doubleValue(), doubleValue()) == 0;
        }
        // Anything other than a UnitValue is compared by identity.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields that equals compares, so equal values hash
        // alike.
        long bits = Double.doubleToLongBits(doubleValue());
        return 31 * (31 * valueType + unit) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public final float floatValue() {
        if (value != null) {
            return value.floatValue();
        }
        return 0;
    }

    @Override
    public final int intValue() {
        if (value != null) {
            return value.intValue();
        }
        return 0;
    }

    @Override
    public final long longValue() {
        if (value != null) {
            return value.longValue();
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // value type 3 holds a percentage as a fraction
        final float val = valueType == 3 ? floatValue() * 100 : floatValue();
        // For example, a fraction 0.5 of type 3 with unit 1 prints "value=50.00%".
        builder.append(String.format("value=%.2f", val));
        builder.append(CssUnit.getUnitName(unit));
        return builder.toString();
    }
}
