package com.evdavex.stable.style;

import com.evdavex.stable.events.PropertyMap;
import com.evdavex.stable.style3.BorderStyles;

public class BoxShadow {

    public static class ShadowSide {

        private Float width;
        private Integer style;
        private Integer color;

        public ShadowSide() {
        }

        public ShadowSide(Float width, Integer style, Integer color) {
            this.width = width;
            this.style = style;
            this.color = color;
        }

        public final boolean isEmpty() {
            return width == null && style == null && color == null;
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public void setStyle(Integer borderStyle) {
            this.style = borderStyle;
        }

        public Integer getStyle() {
            return style;
        }

        public Float getWidth() {
            return width;
        }

        public void setWidth(Float width) {
            this.width = width;
        }

        // -12 is the style value used for a border set to none
        public final boolean isNone() {
            return style != null && style.intValue() == -12;
        }

        @Override
        public String toString() {
            return width + ", " + style + ", " + color;
        }
    }

    private ShadowSide topBorder = new ShadowSide();
    private ShadowSide rightBorder = new ShadowSide();
    private ShadowSide bottomBorder = new ShadowSide();
    private ShadowSide leftBorder = new ShadowSide();

    private UnitValue topRadius;
    private UnitValue rightRadius;
    private UnitValue bottomRadius;
    private UnitValue leftRadius;

    private boolean fullBorderSet;
    private boolean uniformRadius;

    private boolean normalized;
    private PropertyMap pendingProperties;

    public void queueProperty(String propertyName, Object value) {
        if (pendingProperties == null) {
            pendingProperties = new PropertyMap();
        }

        pendingProperties.put(propertyName, value);
    }

    private void applyPendingProperties() {
        if (normalized) {
            return;
        }

        normalized = true;
        try {
            // shorthands go first so that the specific properties override them
            Object border = pendingProperties.remove("border");
            if (border != null) {
                applyProperty("border", border);
            }

            Object radiusShorthand = pendingProperties.remove("borderRadius");
            if (radiusShorthand != null) {
                applyProperty("borderRadius", radiusShorthand);
            }

            for (String key : pendingProperties.keySet()) {
                applyProperty(key, pendingProperties.get(key));
            }
        } catch (StyleParseException e) {
            e.printStackTrace();
        }
    }

    private void applyProperty(String propertyName, Object propertyValue) throws StyleParseException {
        switch (propertyName) {
            case "border":
                ShadowSide shadowSide = parseBorderShorthand(propertyValue.toString());
                if (shadowSide == null) {
                    break;
                }
                setBorder(shadowSide.getColor(), shadowSide.getWidth(), shadowSide.getStyle());
                break;
            case "borderTop":
                ShadowSide ShadowSideTop = parseBorderShorthand(propertyValue.toString());
                if (ShadowSideTop == null) {
                    break;
                }
                setTopBorder(ShadowSideTop.getColor(), ShadowSideTop.getWidth(), ShadowSideTop.getStyle());
                break;
            case "borderRight":
                ShadowSide ShadowSideRight = parseBorderShorthand(propertyValue.toString());
                if (ShadowSideRight == null) {
                    break;
                }
                setRightBorder(ShadowSideRight.getColor(), ShadowSideRight.getWidth(), ShadowSideRight.getStyle());
                break;
            case "borderBottom":
                ShadowSide ShadowSideBottom = parseBorderShorthand(propertyValue.toString());
                if (ShadowSideBottom == null) {
                    break;
                }
                setBottomBorder(ShadowSideBottom.getColor(), ShadowSideBottom.getWidth(), ShadowSideBottom.getStyle());
                break;
            case "borderLeft":
                ShadowSide ShadowSideLeft = parseBorderShorthand(propertyValue.toString());
                if (ShadowSideLeft == null) {
                    break;
                }
                setLeftBorder(ShadowSideLeft.getColor(), ShadowSideLeft.getWidth(), ShadowSideLeft.getStyle());
                break;
            case "borderRadius":
                setRadius(parseRadius(propertyValue.toString()));
                break;
            case "borderTopLeftRadius":
                setTopRadius(parseRadius(propertyValue.toString()));
                break;
            case "borderTopRightRadius":
                setRightRadius(parseRadius(propertyValue.toString()));
                break;
            case "borderBottomRightRadius":
                setBottomRadius(parseRadius(propertyValue.toString()));
                break;
            case "borderBottomLeftRadius":
                setLeftRadius(parseRadius(propertyValue.toString()));
                break;
            case "borderWidth":
                setAllWidths(parseWidth(propertyValue.toString()));
                break;
            case "borderTopWidth":
                setTopWidth(parseWidth(propertyValue.toString()));
                break;
            case "borderRightWidth":
                setRightWidth(parseWidth(propertyValue.toString()));
                break;
            case "borderBottomWidth":
                setBottomWidth(parseWidth(propertyValue.toString()));
                break;
            case "borderLeftWidth":
                setLeftWidth(parseWidth(propertyValue.toString()));
                break;
            case "borderStyle":
                setStyle(parseStyle(propertyValue.toString()));
                break;
            case "borderTopStyle":
                setTopStyle(parseStyle(propertyValue.toString()));
                break;
            case "borderRightStyle":
                setRightStyle(parseStyle(propertyValue.toString()));
                break;
            case "borderBottomStyle":
                setBottomStyle(parseStyle(propertyValue.toString()));
                break;
            case "borderLeftStyle":
                setLeftStyle(parseStyle(propertyValue.toString()));
                break;
            case "borderColor":
                setColor(parseColor(propertyValue.toString()));
                break;
            case "borderTopColor":
                setTopColor(parseColor(propertyValue.toString()));
                break;
            case "borderRightColor":
                setRightColor(parseColor(propertyValue.toString()));
                break;
            case "borderBottomColor":
                setBottomColor(parseColor(propertyValue.toString()));
                break;
            case "borderLeftColor":
                setLeftColor(parseColor(propertyValue.toString()));
                break;
        }
    }

    private ShadowSide parseBorderShorthand(String border) throws StyleParseException {
        if (BorderStyles.isNone(border)) {
            return new ShadowSide(null, Integer.valueOf(-12), null);
        }

        String[] tokens = ValueParser.splitBySpaces(border);

        if (tokens == null || tokens.length < 1) {
            return null;
        }

        Integer style = BorderStyles.takeBorderStyle(tokens);
        String colorValue = BorderStyles.takeFirstMatch(tokens);
        Integer color = colorValue != null ? parseColor(colorValue) : null;
        String widthValue = BorderStyles.takeFirst(tokens);
        Float width = widthValue != null ? parseWidth(widthValue) : null;

        return new ShadowSide(width, style, color);
    }

    private UnitValue parseRadius(String value) {
        return ValueParser.parseValueOrArray(value);
    }

    private Float parseWidth(String width) {
        UnitValue unitValue = ValueParser.parseSingleValue(width);
        return unitValue != null ? unitValue.floatValue() : null;
    }

    private Integer parseStyle(String style) {
        return BorderStyles.getBorderStyleOrNone(style);
    }

    private Integer parseColor(String color) throws StyleParseException {
        return ColorUtils.parseColorStrict(color);
    }

    private void setLeftStyle(Integer style) {
        leftBorder.setStyle(style);
    }

    private void setBottomStyle(Integer style) {
        bottomBorder.setStyle(style);
    }

    private void setRightStyle(Integer style) {
        rightBorder.setStyle(style);
    }

    private void setTopStyle(Integer style) {
        topBorder.setStyle(style);
    }

    private void setLeftRadius(UnitValue radius) {
        leftRadius = radius;
        uniformRadius = false;
    }

    private void setBottomRadius(UnitValue radius) {
        bottomRadius = radius;
        uniformRadius = false;
    }

    private void setRightRadius(UnitValue radius) {
        rightRadius = radius;
        uniformRadius = false;
    }

    private void setTopRadius(UnitValue radius) {
        topRadius = radius;
        uniformRadius = false;
    }

    private void setLeftColor(Integer color) {
        leftBorder.setColor(color);
    }

    private void setBottomColor(Integer color) {
        bottomBorder.setColor(color);
    }

    private void setRightColor(Integer color) {
        rightBorder.setColor(color);
    }

    private void setTopColor(Integer color) {
        topBorder.setColor(color);
    }

    private void setLeftWidth(Float width) {
        leftBorder.setWidth(width);
    }

    private void setBottomWidth(Float width) {
        bottomBorder.setWidth(width);
    }

    private void setRightWidth(Float width) {
        rightBorder.setWidth(width);
    }

    private void setTopWidth(Float width) {
        topBorder.setWidth(width);
    }

    private void setUniformRadius(UnitValue radius) {
        topRadius = radius;
        rightRadius = radius;
        bottomRadius = radius;
        leftRadius = radius;
        uniformRadius = true;
    }

    private void setRadius(UnitValue value) {
        if (value == null) {
            return;
        }

        UnitValue[] values = value.getChildren();

        if (values.length > 4) {
            return;
        }

        switch (values.length) {
            case 1: {
                setUniformRadius(values[0]);
                break;
            }
            case 2: {
                if (values[0].equals(values[1])) {
                    setUniformRadius(values[0]);
                    break;
                }

                setTopRadius(values[0]);
                setBottomRadius(values[0]);
                setRightRadius(values[1]);
                setLeftRadius(values[1]);

                break;
            }
            case 3: {
                if (!values[0].equals(values[1]) || !values[1].equals(values[2])) {
                    setTopRadius(values[0]);
                    setRightRadius(values[1]);
                    setLeftRadius(values[1]);
                    setBottomRadius(values[2]);
                    break;
                }

                setUniformRadius(values[0]);
                break;
            }
            case 4: {
                if (!values[0].equals(values[1]) || !values[0].equals(values[2]) || !values[0].equals(values[3])) {
                    setTopRadius(values[0]);
                    setRightRadius(values[1]);
                    setBottomRadius(values[2]);
                    setLeftRadius(values[3]);
                    break;
                }

                setUniformRadius(values[0]);
                break;
            }
        }
    }

    private void setColor(Integer color) {
        setTopColor(color);
        setRightColor(color);
        setBottomColor(color);
        setLeftColor(color);
    }

    private void setStyle(Integer style) {
        setTopStyle(style);
        setRightStyle(style);
        setBottomStyle(style);
        setLeftStyle(style);
    }

    private void setAllWidths(Float width) {
        setTopWidth(width);
        setRightWidth(width);
        setBottomWidth(width);
        setLeftWidth(width);
    }

    private void setBorder(Integer color, Float width, Integer style) {
        setTopBorder(color, width, style);
        setRightBorder(color, width, style);
        setBottomBorder(color, width, style);
        setLeftBorder(color, width, style);
        fullBorderSet = true;
    }

    private void setLeftBorder(Integer color, Float width, Integer style) {
        setLeftColor(color);
        setLeftWidth(width);
        setLeftStyle(style);
        fullBorderSet = false;
    }

    private void setBottomBorder(Integer color, Float width, Integer style) {
        setBottomColor(color);
        setBottomWidth(width);
        setBottomStyle(style);
        fullBorderSet = false;
    }

    private void setRightBorder(Integer color, Float width, Integer style) {
        setRightColor(color);
        setRightWidth(width);
        setRightStyle(style);
        fullBorderSet = false;
    }

    private void setTopBorder(Integer color, Float width, Integer style) {
        setTopColor(color);
        setTopWidth(width);
        setTopStyle(style);
        fullBorderSet = false;
    }

    public boolean isEmpty() {
        return !hasBorder();
    }

    public static boolean isValidValue(String value) {
        return BorderStyles.isBorderProperty(value);
    }

    public boolean hasBorder() {
        applyPendingProperties();
        return !topBorder.isEmpty() || !rightBorder.isEmpty() || !bottomBorder.isEmpty() || !leftBorder.isEmpty();
    }

    public boolean hasRadius() {
        applyPendingProperties();
        return topRadius != null || rightRadius != null || bottomRadius != null || leftRadius != null;
    }

    public boolean isFullBorderSet() {
        applyPendingProperties();
        return fullBorderSet;
    }

    public boolean isUniformRadius() {
        applyPendingProperties();
        return uniformRadius;
    }

    public UnitValue getTopRadius() {
        return topRadius;
    }

    public UnitValue getRightRadius() {
        return rightRadius;
    }

    public UnitValue getBottomRadius() {
        return bottomRadius;
    }

    public UnitValue getLeftRadius() {
        return leftRadius;
    }

    public UnitValue getUniformRadius() {
        if (isUniformRadius()) {
            return topRadius;
        }

        return null;
    }

    public ShadowSide getTopBorder() {
        return topBorder;
    }

    public ShadowSide getRightBorder() {
        return rightBorder;
    }

    public ShadowSide getBottomBorder() {
        return bottomBorder;
    }

    public ShadowSide getLeftBorder() {
        return leftBorder;
    }

    @Override
    public String toString() {
        return "[" + leftBorder + "]" +
                "[" + topBorder + "] - " +
                "[" + rightBorder + "]" +
                "[" + bottomBorder + "]\n" +
                topRadius + "-" + rightRadius + "-" + bottomRadius + "-" + leftRadius;
    }
}
