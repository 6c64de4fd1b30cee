/*
 * Parses a transform string such as rotate(45deg)scale(2) into one BoxValues. parseTransform
 * normalizes the text, splits it at each ")", puts the ")" back on each piece and hands it to
 * applyFunction, which picks an apply method by the exact name before "(". Every apply method
 * writes into the same BoxValues, reusing its slots: rotations go to the left, top and right
 * offsets, scale to size and scale, translation to position and bottom, and matrix and skew to the
 * nine values. A later function that writes a slot an earlier one set overwrites it, so, for
 * example, skew and matrix do not combine.
 */
package com.evdavex.stable.style3;

import com.evdavex.stable.style.BoxValues;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;

public class TransformParser {


    private static UnitValue parseValue(String value) {
        return ValueParser.parseSingleValue(value);
    }

    /**
     * Writes the same right-offset slot as applyRotateZ, so whichever of the two comes later in
     * the string wins.
     */
    private static void applyRotate(String value, BoxValues transform) {
        UnitValue angle = parseValue(value);
        transform.setRightOffset(angle);
    }

    /**
     * Takes six comma-separated numbers a,b,c,d,e,f and lays them out row by row as [a c e, b d f,
     * 0 0 1]. Example: "1,0,0,1,10,20" gives 1,0,10,0,1,20,0,0,1. With fewer than six parts, the
     * transform is left untouched.
     */
    private static void applyMatrix(String value, BoxValues transform) {
        String[] parts = value.split(",");
        if(parts == null || parts.length < 6) {
            return;
        }
        final UnitValue[] matrix = new UnitValue[9];
        matrix[0] = UnitValue.ofValue(Float.parseFloat(parts[0]));
        matrix[1] = UnitValue.ofValue(Float.parseFloat(parts[2]));
        matrix[2] = UnitValue.ofValue(Float.parseFloat(parts[4]));
        matrix[3] = UnitValue.ofValue(Float.parseFloat(parts[1]));
        matrix[4] = UnitValue.ofValue(Float.parseFloat(parts[3]));
        matrix[5] = UnitValue.ofValue(Float.parseFloat(parts[5]));
        matrix[6] = matrix[7] = BoxValues.ZERO;
        matrix[8] = BoxValues.ONE;
        transform.setValues(matrix);
    }

    // Entry
    public static BoxValues parseTransform(String src) {
        BoxValues transform = new BoxValues();
        // String.split drops trailing empty strings, so the text after the final ")" adds no
        // piece; each piece holds one function, and its ")" is restored on the next line.
        String[] parts = ValueParser.normalizeValue(src).split("\\)");
        for (int i = 0; i < parts.length; i++) {
            String function = parts[i] + ")";
            applyFunction(function, transform);
        }
        return transform;
    }

    private static void applyRotateX(String value, BoxValues transform) {
        UnitValue angle = parseValue(value);
        transform.setLeftOffset(angle);
    }

    private static void applyRotateY(String value, BoxValues transform) {
        UnitValue angle = parseValue(value);
        transform.setTopOffset(angle);
    }

    private static void applyRotateZ(String value, BoxValues transform) {
        UnitValue angle = parseValue(value);
        transform.setRightOffset(angle);
    }

    private static void applyScale(String value, BoxValues transform) {

        // ValueParser.parseValue splits the argument list into child values; the first is x, and a
        // missing second falls back to BoxValues.ONE.
        UnitValue[] factors = ValueParser.parseValue(value)
                .getChildren();

        UnitValue x = factors[0];
        UnitValue y = factors.length > 1 ? factors[1] : BoxValues.ONE;

        transform.setSize(x, y);
    }

    private static void applyScaleX(String value, BoxValues transform) {
        UnitValue x = parseValue(value);
        UnitValue y = BoxValues.ONE;
        transform.setSize(x, y);
    }

    private static void applyScaleY(String value, BoxValues transform) {
        UnitValue y = parseValue(value);
        UnitValue x = BoxValues.ONE;
        transform.setSize(x, y);
    }

    private static void applyScaleZ(String value, BoxValues transform) {
        UnitValue z = parseValue(value);
        transform.setScale(z);
    }

    private static void applySkew(String value, BoxValues transform) {
        UnitValue[] angles = ValueParser.parseValue(value)
                .getChildren();

        UnitValue x = angles[0];
        UnitValue y = angles.length > 1 ? angles[1] : BoxValues.ZERO;

        // Values are row-major: x goes to index 1 and y to index 3, with ones on the diagonal and
        // zeros elsewhere.
        transform.setValues(new UnitValue[]{BoxValues.ONE, x,
                BoxValues.ZERO, y,
                BoxValues.ONE, BoxValues.ZERO,
                BoxValues.ZERO, BoxValues.ZERO, BoxValues.ONE});
    }

    private static void applySkewX(String value, BoxValues transform) {
        UnitValue x = parseValue(value);

        transform.setValues(new UnitValue[]{BoxValues.ONE, x,
                BoxValues.ZERO, BoxValues.ZERO,
                BoxValues.ONE, BoxValues.ZERO,
                BoxValues.ZERO, BoxValues.ZERO, BoxValues.ONE});
    }

    private static void applySkewY(String value, BoxValues transform) {
        UnitValue y = parseValue(value);

        transform.setValues(new UnitValue[]{BoxValues.ONE, BoxValues.ZERO,
                BoxValues.ZERO, y,
                BoxValues.ONE, BoxValues.ZERO,
                BoxValues.ZERO, BoxValues.ZERO, BoxValues.ONE});
    }

    private static void applyTranslate(String value, BoxValues transform) {
        UnitValue[] offsets = ValueParser.parseValue(value)
                .getChildren();

        UnitValue x = offsets[0];
        // With a single offset, y is passed to setPosition as null.
        UnitValue y = offsets.length > 1 ? offsets[1] : null;

        transform.setPosition(x, y);
    }

    private static void applyTranslateX(String value, BoxValues transform) {
        UnitValue x = parseValue(value);
        UnitValue y = BoxValues.ZERO;
        transform.setPosition(x, y);
    }

    private static void applyTranslateY(String value, BoxValues transform) {
        UnitValue y = parseValue(value);
        UnitValue x = BoxValues.ZERO;
        transform.setPosition(x, y);
    }

    private static void applyTranslateZ(String value, BoxValues transform) {
        UnitValue z = parseValue(value);
        transform.setBottom(z);
    }

    private static void applyFunction(String function, BoxValues transform) {
        // A piece without "(", or a null piece, applies nothing.
        int open = function != null ? function.indexOf('(') : -1;
        if(open < 0) {
            return;
        }

        // Because the pieces were split at ")", the first ")" is the one parsetransform
        // re-appended, so the argument text runs from just after "(" to the end.
        int close = function.indexOf(')');

        String fName = function.substring(0, open);
        String fValue = function.substring(open+1, close);

        // Names match exactly and case-sensitively; an unknown name leaves the transform
        // unchanged.
        switch (fName) {
            case "matrix":
                applyMatrix(fValue, transform);
                break;
            case "rotate":
                applyRotate(fValue, transform);
                break;
            case "rotateX":
                applyRotateX(fValue, transform);
                break;
            case "rotateY":
                applyRotateY(fValue, transform);
                break;
            case "rotateZ":
                applyRotateZ(fValue, transform);
                break;
            case "scale":
                applyScale(fValue, transform);
                break;
            case "scaleX":
                applyScaleX(fValue, transform);
                break;
            case "scaleY":
                applyScaleY(fValue, transform);
                break;
            case "scaleZ":
                applyScaleZ(fValue, transform);
                break;
            case "skew":
                applySkew(fValue, transform);
                break;
            case "skewX":
                applySkewX(fValue, transform);
                break;
            case "skewY":
                applySkewY(fValue, transform);
                break;
            case "translate":
                applyTranslate(fValue, transform);
                break;
            case "translateX":
                applyTranslateX(fValue, transform);
                break;
            case "translateY":
                applyTranslateY(fValue, transform);
                break;
            case "translateZ":
                applyTranslateZ(fValue, transform);
                break;
        }
    }


}
