/*
 * A radio button whose platform indicator is removed and replaced by a checkable background
 * drawable; reload unchecks it, and values reports its name and value for collection.
 */
package com.evdavex.stable.radio;

import android.content.Context;
import android.support.v4.R;
import android.widget.RadioButton;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base.Markable;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.shadow.SparseStateDrawable;
import com.evdavex.stable.shape.DrawableUtils;
import com.evdavex.stable.style.TextStyler;

public class RadioButtonView extends RadioButton implements ItemSource, Markable {

    @Override
    public void reload() {
        this.setChecked(false);
    }

    @Override
    public String toString() {
        return "[radio]";
    }

    @Override
    public int size() {
        return 5;
    }

    /**
     * Returns null when the view has no name. Otherwise the value is the tag stored under the
     * shared resource key, so a tagged button reports its tag even when unchecked; with no tag, a
     * checked button gives "on" and an unchecked one gives null.
     */
    @Override
    public NamedValue values() {
        String key = ViewUtils.getViewName(this);
        if (key == null) {
            return null;
        }
        String tag = (String) getTag(R.dimen.notification_action_icon_size);
        if (tag == null) {
            if (!isChecked()) {
                return null;
            } else {
                tag = "on";
            }
        }
        return new NamedValue(key, tag);
    }

    private SparseStateDrawable background;

    public RadioButtonView(Context context) {
        super(context);
        TextStyler.applySmallDefault(this);
        setButtonDrawable(null);
        background = DrawableUtils.createCheckableDrawable(5);
        this.setBackground(background);
    }
}
