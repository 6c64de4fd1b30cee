/*
 * A single-line, centered button that keeps the case of its text, is styled with the small default
 * text style, and reports every layout request to its parent before laying out.
 */
package com.evdavex.stable.button;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base.Markable;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.shape.DrawableUtils;
import com.evdavex.stable.style.TextStyler;

public class ButtonView extends Button implements ItemSource, Markable {
    public ButtonView(Context context) {
        super(context, null, 0);
        init(context);
    }

    private void init(Context context) {
        TextStyler.applySmallDefault(this);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }

    @Override
    public void reload() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The default background is applied again on each attach, not once at construction.
        DrawableUtils.applyDefaultBackground(this);
    }

    @Override
    public void requestLayout() {
        // The parent is notified first, and the cast requires the direct parent to be a BaseView.
        if (getParent() != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[button]";
    }

    @Override
    public int size() {
        return 9;
    }

    @Override
    public NamedValue values() {
        return null;
    }
}
