/*
 * Static entry points and callback types for HTML rendering. parseHtml pairs an XMLReader from
 * XmlReaders with the given image factory, tag listener and text-size source in an HtmlParser.
 * parseDimension turns a size string into pixels, with -1 meaning no usable size.
 */
package com.evdavex.stable.richtext2;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.XmlReaders;

import org.xml.sax.XMLReader;

public class RichText {

    public interface TextSizeSource {

        float getTextSize();
    }

    /**
     * Adds a sized variant to Html.ImageGetter; HtmlImageGetter treats widths in (0, 1] as
     * fractions and negative values as unset.
     */
    public interface DrawableFactory extends Html.ImageGetter {


        Drawable createDrawable(String html, float reqWidth, float reqHeight);
    }

    public interface TagListener extends Html.TagHandler {

        void onError(String info);

        @Override
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
    }

    public static Spanned parseHtml(String html, int flags, DrawableFactory imageGetter, TagListener tagHandler, TextSizeSource textSizeSource) {
        XMLReader reader = XmlReaders.createXmlReader();
        HtmlParser parser = new HtmlParser(html, imageGetter, tagHandler, textSizeSource, reader, flags);
        return parser.parse();
    }

    /**
     * Returns whatever XmlReaders.isTagSoupAvailable reports; RichTextRenderer self-closes image
     * tags when this is false.
     */
    public static boolean isAvailable() {
        return XmlReaders.isTagSoupAvailable();
    }

    /**
     * Tries ValueParser first. Value type 1 goes through StyleManager.toPxFloat, and type 3 is
     * returned as is. Otherwise the text minus "px" is parsed and converted. Any exception,
     * including null input, or a negative number, yields -1. Example: "abc" and "-5" both give -1.
     */
    public static float parseDimension(String dimen) {
        float width = -1;
        try {
            UnitValue value = ValueParser.parseSingleValue(dimen);
            if (value != null) {
                if (1 == value.getValueType()) {
                    width = StyleManager.toPxFloat(value.floatValue());
                    return width;
                } else if (3 == value.getValueType()) {
                    width = value.floatValue();
                    return width;
                }
            }
            float parsed = Float.parseFloat(dimen.replace("px", ""));
            if (parsed >= 0) {
                width = StyleManager.toPxFloat(parsed);
                return width;
            }
        } catch (Exception ignored) {
        }
        return width;
    }
}
