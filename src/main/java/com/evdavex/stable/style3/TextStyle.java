/*
 * Holds one font description read from a JsonMap: family, size, weight and style, kept as nullable
 * fields so an unset value differs from zero. isBold and isItalic derive flags from weight and
 * style. equals and hashCode compare the same four fields, so equal styles hash alike.
 */
package com.evdavex.stable.style3;

import android.graphics.Typeface;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.ValueParser;

public class TextStyle {

    public static final int defaultFlags = ColorUtils.BLACK_COLOR;

    private String fontFamily;

    private Float fontSize;

    private Integer fontWeight;
    private Integer fontStyle;

    /**
     * Reads the keys "family", "weight", "style" and "fontSize"; the size arrives as an integer
     * and setFontSize widens it to float.
     */
    public static TextStyle fromJson(JsonMap src) {

        if(src == null) {
            return null;
        }

        TextStyle font = new TextStyle();
        font.setFontFamily(src.getString("family"));
        font.setFontWeight(src.getInteger("weight"));
        font.setFontStyle(src.getInteger("style"));
        font.setFontSize(src.getInteger("fontSize"));

        return font;
    }

    /**
     * Multiplies by 16, so 1.5 becomes 24.0.
     */
    public static float scaleFloat(float n) {
        return 16.0F * n;
    }

    /**
     * A weight of 700 and above is bold, as in codec/FontSpec.
     */
    public boolean isBold() {
        return fontWeight != null &&
                fontWeight >= 700;
    }

    /**
     * The style is a Typeface style, as menu/ColorParser gives it; ITALIC and BOLD_ITALIC are
     * italic.
     */
    public boolean isItalic() {
        return fontStyle != null &&
                (fontStyle & Typeface.ITALIC) != 0;
    }

    /**
     * After quotes are stripped, a value starting with a backslash is read as a hexadecimal
     * character code. Example: "\41" parses as 0x41 = 65 and returns "A"; any other value is
     * returned as stripped.
     */
    public static String unescape(String key) {
        String cleaned = ValueParser.stripQuotes(key);
        if('\\' != cleaned.charAt(0)) {
            return cleaned;
        }
        int code = Integer.parseInt(cleaned.substring(1), 16);
        return String.valueOf((char) code);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextStyle font = (TextStyle) o;

        // Each field counts as equal when both are null or both hold equal values.
        if (fontFamily != null ? !fontFamily.equals(font.fontFamily) : font.fontFamily != null) return false;
        if (fontSize != null ? !fontSize.equals(font.fontSize) : font.fontSize != null) return false;
        if (fontStyle != null ? !fontStyle.equals(font.fontStyle) : font.fontStyle != null) return false;
        return fontWeight != null ? fontWeight.equals(font.fontWeight) : font.fontWeight == null;
    }

    @Override
    public int hashCode() {
        // Fields are combined with the usual 31 multiplier in a fixed order, and a null field
        // contributes 0.
        int result = fontFamily != null ? fontFamily.hashCode() : 0;
        result = 31 * result + (fontSize != null ? fontSize.hashCode() : 0);
        result = 31 * result + (fontWeight != null ? fontWeight.hashCode() : 0);
        result = 31 * result + (fontStyle != null ? fontStyle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Font{" +
                "family=" + fontFamily +
                ", size=" + fontSize +
                ", weight='" + fontWeight + '\'' +
                ", style='" + fontStyle + '\'' +
                '}';
    }
}
