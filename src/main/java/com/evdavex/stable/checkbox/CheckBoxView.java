/*
 * A CheckBox that shows its state only through its background: the button drawable is removed and
 * a checkable drawable from DrawableUtils is set as the background, on top of the small default
 * text style. As an item source, it unchecks itself on reload and reports its tag value under the
 * view's name.
 */
package com.evdavex.stable.checkbox;

import android.content.Context;
import android.support.v4.R;
import android.widget.CheckBox;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base.Markable;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.shadow.SparseStateDrawable;
import com.evdavex.stable.shape.DrawableUtils;
import com.evdavex.stable.style.TextStyler;

/**
 * Checkable box view.
 */
public class CheckBoxView extends CheckBox implements ItemSource, Markable {
    private SparseStateDrawable backgroundDrawable;

    public CheckBoxView(Context context) {
        super(context);
        TextStyler.applySmallDefault(this);
        // Without the button drawable, the background is the only visual sign of the checked
        // state.
        setButtonDrawable(null);
        backgroundDrawable = DrawableUtils.createCheckableDrawable(1);
        setBackground(backgroundDrawable);
    }

    @Override
    public void reload() {
        // Unchecking is the whole reset; the tag and the name stay as they are.
        setChecked(false);
    }

    @Override
    public String toString() {
        return "[check-box]";
    }

    @Override
    public int size() {
        return 1;
    }

    /**
     * Returns null when the view has no name, or when it is unchecked. A checked box reports its
     * tag value, or "on" when it has none.
     */
    @Override
    public NamedValue values() {
        String name = ViewUtils.getViewName(this);
        if (name == null) {
            return null;
        }
        String value = (String) getTag(R.dimen.notification_action_icon_size);

        if (!isChecked()) {
            return null;
        }

        if (value == null) {
            value = "on";
        }

        return new NamedValue(name, value);
    }
}
