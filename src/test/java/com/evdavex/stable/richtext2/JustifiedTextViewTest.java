/*
 * Checks that JustifiedTextView keeps text justified when new text is set after the view has
 * already been laid out and drawn. The text starts with a JustifySpan over all of it, and each
 * setText is followed by idling so layout can run. The test then strips the justify spans, sets
 * the text again, and requires JustifiedSpan to be present once more.
 */
package com.evdavex.stable.richtext2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.text.JustifiedSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** text-align: justify stays when the text is set again, as a rich text's image that loads sets it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JustifiedTextViewTest {

    @Test
    public void textSetAgainIsJustifiedOnceLaidOut() {
        // A resumed activity gives the view a window, so it is measured and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JustifiedTextView view = new JustifiedTextView(activity);
        // With wrap_content, the view's width is limited by the screen, so the long text wraps
        // onto several lines.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        SpannableStringBuilder text = new SpannableStringBuilder("words that wrap onto more lines than one, "
                + "as long as the text is wider than the screen of the activity it is shown in");
        // JustifySpan is a different class from JustifiedSpan, the span the final assertion looks
        // for.
        text.setSpan(new JustifySpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        // Layout runs in the looper, so the view gets its size before the bitmap is made from it.
        ScriptPages.idleFor(100);
        // The bitmap uses the view's laid-out width and height, so they must not be 0 at this
        // point.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // its justification dropped, the text set again
        SpannableStringBuilder again = new SpannableStringBuilder(view.getText());
        // clearJustifySpans is applied to a copy, and only that copy is set as the new text.
        JustifiedTextView.clearJustifySpans(again);
        view.setText(again);
        ScriptPages.idleFor(100);
        Spanned shown = (Spanned) view.getText();
        // The assertion needs at least one JustifiedSpan after the text is set again.
        assertTrue(shown.getSpans(0, shown.length(), JustifiedSpan.class).length > 0);
    }
}
