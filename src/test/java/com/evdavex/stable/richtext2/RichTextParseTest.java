/*
 * Parses HTML with RichText.parseHtml and checks the spans of the result. The first test passes a
 * DrawableFactory that records each image request and a TagListener that records opening tags it
 * does not handle, and then checks the text, the link, the bold style, the image and the unknown
 * marquee tag. The second test shows that paragraph styles given on an inline span do not survive
 * into the result.
 */
package com.evdavex.stable.richtext2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/** rich-text: HTML with a link and an image becomes styled text. */
@RunWith(RobolectricTestRunner.class)
public class RichTextParseTest {

    @Test
    public void parsesLinkImageAndUnknownTag() {
        // images records each requested source with its width and height cast to int, and unknown
        // records the names of opening tags.
        final List<String> images = new ArrayList<>();
        final List<String> unknown = new ArrayList<>();
        // getDrawable sends plain requests to createDrawable with -1 for both sizes, so every
        // image request is recorded in one place.
        RichText.DrawableFactory getter = new RichText.DrawableFactory() {
            @Override
            public Drawable createDrawable(String src, float w, float h) {
                images.add(src + " " + (int) w + "x" + (int) h);
                return new ColorDrawable(0xff00ff00);
            }

            @Override
            public Drawable getDrawable(String source) {
                return createDrawable(source, -1, -1);
            }
        };
        // handleTag records only opening tags, so each unknown element is listed once.
        RichText.TagListener tags = new RichText.TagListener() {
            @Override
            public void onError(String info) {
            }

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (opening) unknown.add(tag);
            }
        };
        // The last argument is a supplier that always returns 16f.
        Spanned text = RichText.parseHtml(
                "<p>Hi <b>there</b>, <a href='https://example.org/x'>link</a></p><img src='a.png' width='20px' height='10px'><marquee>m</marquee>",
                Html.FROM_HTML_MODE_COMPACT, getter, tags, () -> 16f);

        assertEquals("Hi there, link\n\uFFFCm", text.toString());
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/x", links[0].getURL());
        assertEquals("link", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The only StyleSpan comes from the b element.
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        // There is exactly one image request, for a.png. The test checks only its source, not the
        // sizes it was asked at.
        assertEquals(1, images.size());
        assertTrue(images.get(0), images.get(0).startsWith("a.png "));
        assertTrue(unknown.contains("marquee"));
    }

    @Test
    public void aParagraphStyleInsideALineIsDropped() {
        // No factory and no tag listener are passed here, and parsing still works.
        Spanned text = RichText.parseHtml("<p>ab <span style='text-align:center; line-height:30px'>cd</span> ef</p>",
                Html.FROM_HTML_MODE_COMPACT, null, null, () -> 16f);
        assertEquals("ab cd ef", text.toString().trim());
        // The text-align and line-height on the span lie inside the line, so no ParagraphStyle
        // span is left anywhere.
        assertEquals(0, text.getSpans(0, text.length(), ParagraphStyle.class).length);
    }
}
