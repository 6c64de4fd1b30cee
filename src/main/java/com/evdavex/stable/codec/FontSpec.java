/*
 * Parses a CSS-style font shorthand such as "italic bold 12px Arial" into a spec holding family,
 * size, weight, style and variant, then builds an Android Typeface from those fields on first
 * request. parseSpec resolves the size through the caller's unit resolver and stores each applied
 * spec in a static map. Later calls with the same text and resolved size get that same shared
 * instance. Typeface creation tries a FontCache lookup by family before falling back to a system
 * family name, and applies the exact weight only on API 28 and above.
 */
package com.evdavex.stable.codec;

import android.graphics.Typeface;
import android.os.Build;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.FontCache;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.StringUtils;

import java.util.Hashtable;

public class FontSpec {

    public static final Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;
    /**
     * The cache is shared across threads, keyed by the spec string and resolved size, and never cleared.
     */
    private static Hashtable<String, FontSpec> cache = new Hashtable<>();
    /**
     * These defaults remain whenever parseSpec returns without finding a size followed by another
     * token.
     */
    private String family = "sans-serif";
    private Float size = 10.5f;
    private Integer weight = 400;
    private String style;
    private String variant;
    private Typeface typeface;


    public Float getSize() {
        return this.size;
    }

    public Typeface getTypeface() {
        // The typeface is built once from the current fields, so setters called after the first
        // getTypeface do not change it.
        if (typeface == null) {
            this.typeface = createTypeface(getFamily(), isItalic(), isBold(), getWeight());
        }
        return this.typeface;
    }

    public String getFamily() {
        return family;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    private static Typeface createTypeface(String typefaceFamily, boolean italic, boolean bold, int fontWeight) {
        int style = styleFlags(bold, italic);
        Typeface typeface = FontCache.getTypeface(typefaceFamily);
        if (typeface != null) {
            typeface = Typeface.create(typeface, style);
        } else {
            // A family not found in FontCache is passed lowercased to the system lookup.
            typeface = Typeface.create(typefaceFamily != null ? typefaceFamily.toLowerCase() : typefaceFamily, style);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above the numeric weight, for example 600, replaces the coarse bold
            // flag, which only tells weights below 700 from those at or above it.
            typeface = Typeface.create(typeface, fontWeight, italic);
        }
        return typeface;
    }

    public static FontSpec parseSpec(RefererListener listener, String value) {

        FontSpec font = new FontSpec();
        String[] parts = ValueParser.splitBySpaces(value);
        // Fewer than two tokens cannot hold a size with a token after it, so the defaults come
        // back uncached.
        if (parts.length < 2) return font;
        String style = null;
        String variant = null;
        int weight400 = 400;
        String size = null;
        String family = null;
        int sizePos = -1;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            switch (part) {
                case "normal":                            break;
                case "italic":                  case "oblique":    style = part; break;
                case "small-caps":              variant = part;   break;
                // "bolder" and "lighter" map to the fixed weights 700 and 100, not to values
                // relative to another font.
                case     "bold":   case "bolder":
                case "700":                 weight400 = 700;  break;

                case "100": case  "lighter":        weight400 = 100;   break;
                case "200":                weight400 = 200;		  break;
                case "300":                weight400 = 300; 	      break;
                case "500": 				weight400 = 500; 	      break;
                case "600": 				weight400 = 600; 	      break;
                case "800": 				weight400 = 800; 	      break;
                case "900": 				weight400 = 900;          break;

                default:
                    // A size token starts with a digit and ends with a letter, as in "12px". A
                    // bare "12" fails the letter test and becomes the family, and the last
                    // non-keyword token wins.
                    char firstChar = part.charAt(0);
                    char lastChar = part.charAt(part.length() - 1);
                    if ( StringUtils.isDigit(firstChar) && StringUtils.isLetter(lastChar)) {
                        size = part;
                        sizePos = i;
                    } else {
                        family = part;
                    }
                    break;
            }

        }
        // Only a spec with a size followed by a family is applied and cached.
        if (sizePos >= 0 && sizePos != parts.length -1){
            // For example, "italic 12px Arial" qualifies with the size at position 1 of 3, while
            // "Arial 12px" does not and returns the defaults.
            String finalVariant = variant == null ? "normal" : variant;
            String finalsize = size == null ? "10.5px" : size;
            String finalFamily = family == null ? "sans-serif" : family;
            String finalStyle = style == null ? "normal" : style;
            font.setStyle(finalStyle);
            font.setVariant(finalVariant);
            font.setWeight(weight400);
            font.setFamily(finalFamily);
            UnitValue unitValue = ValueParser.parseSingleValue(finalsize);
            // The size is resolved with each caller's listener and is part of the cache key.
            float resolvedSize = listener.getUnitResolver().resolveValue(unitValue).floatValue();
            // If the resolver gives 16.0 for "12px Arial", the key is "12px Arial|16.0".
            String key = value + "|" + resolvedSize;
            FontSpec cached = cache.get(key);
            // On a hit the freshly built spec is dropped. The returned instance is shared, so
            // calling its setters affects every caller holding it.
            if (cached != null) {
                return cached;
            }
            font.setSize(resolvedSize);
            cache.put(key, font);
        }
        return font;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    private static int styleFlags(boolean bold, boolean italic) {
        // Bold and italic together give BOLD|ITALIC, which equals Typeface.BOLD_ITALIC.
        return (bold ? Typeface.BOLD : 0)
                | (italic ? Typeface.ITALIC : 0);
    }



    public int getWeight() {
        return weight;
    }

    public boolean isBold() {
        // Weights of 700 and above count as bold, so 600 is not bold on older APIs.
        return weight >= 700;
    }


    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use family, size, weight and style only; variant and the built
        // typeface are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontSpec fontSpec = (FontSpec) o;

        if (family != null ? !family.equals(fontSpec.family) : fontSpec.family != null) return false;
        if (size != null ? !size.equals(fontSpec.size) : fontSpec.size != null) return false;
        if (style != null ? !style.equals(fontSpec.style) : fontSpec.style != null) return false;
        return weight != null ? weight.equals(fontSpec.weight) : fontSpec.weight == null;
    }

    public boolean isItalic() {
        return style != null && (style.equals("italic") || style.equals("oblique") );
    }
    public boolean isSmallCaps() {
        return variant != null && variant.equals("small-caps");
    }
    @Override
    public int hashCode() {
        int result = family != null ? family.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }
    @Override
    public String toString() {
        return "Font{" +
                "family=" + family  +
                ", size=" + size +
                ", weight=" + weight +
                ", style=" + style +
                ", variant=" + variant +
                '}';
    }
}
