/*
 * Opens the richtext start page in the script runtime and inspects the RichTextView it produces.
 * The checks cover the text content and bullet spans of its lists, the numbered labels drawn by
 * NumberedBulletSpan, the height of a justified paragraph's first line, and the link's
 * ClickableSpan. log collects what the page reports, and clicking the link must add an interact
 * entry carrying the URL.
 */
package com.evdavex.stable.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.text.JustifiedSpan;
import com.evdavex.stable.text.NumberedBulletSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rich-text page of the start command (start/richtext) run in the script runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextPageTest {
    /**
     * startPage appends entries to this list, and the link assertion searches it.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void listRendersAndAClickOnTheLinkIsAnInteractEvent() {
        FrameLayout root = ScriptPages.startPage("richtext", log);

        // The first RichTextView under the page root is the one under test.
        RichTextView view = ScriptPages.find(root, RichTextView.class);
        CharSequence text = view.getText();
        // written while attached but not laid out, the text shows; the list items are paragraphs
        // with bullets, the ol's numbered
        assertTrue(text.toString(), text.toString().contains("one\ntwo\nfirst\nsecond\n"));
        // There are four bullet spans, one for each item across both lists.
        assertEquals(4, ((Spanned) text).getSpans(0, text.length(), BulletSpan.class).length);
        final List<String> drawn = new ArrayList<>();
        // The canvas keeps only the strings passed to drawText, so the drawn numbers can be
        // compared.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                drawn.add(s);
            }
        };
        // Each numbered bullet is drawn at its own span start with first set to true, so it draws
        // its label. The other arguments are fixed numbers.
        for (NumberedBulletSpan bullet : ((Spanned) text).getSpans(0, text.length(), NumberedBulletSpan.class)) {
            bullet.drawLeadingMargin(canvas, view.getPaint(), 0, 1, 0, 10, 20, text,
                    ((Spanned) text).getSpanStart(bullet), 0, true, view.getLayout());
        }
        // Labels follow the items' order, each with two trailing spaces.
        assertEquals(Arrays.asList("1.  ", "2.  "), drawn);
        // the justified paragraph: its first line 28px high (line-height) and 12px more (margin)
        Layout layout = view.getLayout();
        // The line is found from the offset where the paragraph's text begins.
        int first = layout.getLineForOffset(text.toString().indexOf("A justified"));
        assertEquals(40, layout.getLineBottom(first) - layout.getLineTop(first));
        assertTrue(((Spanned) text).getSpans(0, text.length(), JustifiedSpan.class).length > 0);

        ClickableSpan[] links = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the words open the page.
        assertEquals("open the page", text.subSequence(((Spanned) text).getSpanStart(links[0]),
                ((Spanned) text).getSpanEnd(links[0])).toString());
        // Clicking the span directly stands in for a tap, and its effect is delivered through the
        // main looper.
        links[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
        // The event carries the link's url as JSON.
        assertTrue(log.toString(), log.contains("interact {\"url\":\"https://example.org/page\"}"));
    }
}
