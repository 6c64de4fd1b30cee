/*
 * A TextView that, when its flex layout params fix a height, sets its line count to how many whole
 * lines fit in that height. It also tells its BaseView parent whenever its text or layout changes.
 * The fit runs when single-line mode is turned off, and once after the view is attached to a
 * window. lineCount caches the last applied count, so a fit that gives the same count does not
 * call setLines again.
 */
package com.evdavex.stable.text3;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.base.Markable;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.style.TextStyler;

public class AutoLinesTextView extends TextView implements Markable {

    /**
     * Mirrors the last setSingleLine argument, because isSingleLine below returns this field
     * instead of asking the superclass.
     */
    private boolean singleLine;
    private int lineCount = 0;

    private boolean shouldClamp(FlexContainer.FlexContainerParams fcp) {
        return fcp.isHeightSet();
    }

    /**
     * Integer division keeps only whole lines: a height of 100 with a line height of 24 gives 4. A
     * zero height, as before layout, or a zero line height leaves the lines untouched.
     */
    private void fitLinesToHeight() {
        FlexContainer.FlexContainerParams fcp = (FlexContainer.FlexContainerParams) getLayoutParams();
        if (fcp == null || !shouldClamp(fcp)) {
            return;
        }

        int h = getHeight();
        int partHeight = getLineHeight();
        if (h != 0 && partHeight != 0) {
            int maxLines = h / partHeight;
            if (lineCount != maxLines) {
                setLines(maxLines);
            }
        }
    }

    public AutoLinesTextView(Context context) {
        super(context);
        setGravity(Gravity.LEFT | Gravity.TOP);
        TextStyler.applyNormalDefault(this);
    }

    @Override
    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // change the maximum number of lines when view is attached to window and
        // the dimensions are known. But only if single line is set to false
        if (isSingleLine()) {
            return;
        }

        // Posting defers the fit to a later turn of the message queue, when getHeight is more
        // likely to be non-zero than during attach.
        post(new Runnable() {
            @Override
            public void run() {
                fitLinesToHeight();
            }
        });
    }

    /**
     * The parent is told before the layout request is queued, so it can account for a size change;
     * the parent is cast to BaseView.
     */
    @Override
    public void requestLayout() {
        // Let the parent view know that our size might change
        if (getParent() != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }
        super.requestLayout();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // Records the count so fitLinesToHeight can skip a setLines call that would apply the same
        // value.
        lineCount = lines;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;

        // Leaving single-line mode refits the lines to the height; entering it fixes the cached
        // count at one.
        if (!singleLine) {
            fitLinesToHeight();
        } else {
            lineCount = 1;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (getParent() != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }

        if (CompatFlags.isCompatMode()) {
            return;
        }
        // super.requestLayout is called directly because the parent was already notified above,
        // and the override would notify it a second time. In compat mode no layout is requested at
        // all.
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[text]";
    }
}
