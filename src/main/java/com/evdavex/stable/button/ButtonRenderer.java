/*
 * Writes attributes onto buttons. A "type" of reset or submit binds a click listener that walks up
 * to the nearest ViewLifecycle ancestor and calls its onResume or onPause. Without a "type",
 * attributes go to the inherited text styling. Compound buttons also take a checked state and a
 * value tag, and radio buttons and check boxes skip text alignment.
 */
package com.evdavex.stable.button;

import android.support.v4.R;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.evdavex.stable.base.ViewLifecycle;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.text3.TextStyleApplier;

public class ButtonRenderer<T extends Button> extends TextStyleApplier<T> {
    public ButtonRenderer(RefererListener listener) {
        super(listener);
    }

    /**
     * Recurses up the parent chain and returns null once a parent is not a View, as at the top of
     * the hierarchy, so a click on a button outside any ViewLifecycle does nothing.
     */
    private View findClickHost(View view) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }
        View parent = (View) view.getParent();
        if (parent instanceof ViewLifecycle) {
            return parent;
        } else {
            return findClickHost(parent);
        }
    }

    protected void bindReset(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is looked up at click time rather than at binding, so the button can be
                // attached to its host after the listener is set.
                ViewLifecycle host = (ViewLifecycle) findClickHost(view);
                if (null != host) {
                    host.onResume();
                }
            }
        });
    }

    protected void bindSubmit(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLifecycle host = (ViewLifecycle) findClickHost(view);
                if (null != host) {
                    host.onPause();
                }
            }
        });
    }

    @Override
    public void write(T button, JsonMap attributes) {
        //处理按钮功能
        if (attributes.hasKey("type")) {
            // When "type" is present, only the type is applied and super.write is skipped, so no
            // other attribute in the map is written.
            applyType(button, attributes);
        } else {
            //否则处理通用功能
            super.write(button, attributes);
        }
    }

    private void applyType(Button button, JsonMap attrs) {
        String type = attrs.getString("type");
        switch (type) {
            case "reset":
                bindReset(button);
                break;
            case "submit":
                bindSubmit(button);
                break;
            // Any other type value binds nothing and leaves any earlier click listener in place.
            default:
                break;
        }
    }

    /**
     * Check boxes and radios also take "checked" and "value"; the value goes to the tag that their
     * groups and the form read.
     */
    @Override
    public void applyProperty(T button, String property, JsonMap attributes) {
        if (button instanceof CompoundButton && "checked".equals(property)) {
            Boolean checked = attributes.getBoolean("checked");
            // A null result leaves the current checked state unchanged.
            if (checked != null) {
                ((CompoundButton) button).setChecked(checked);
            }
        } else if (button instanceof CompoundButton && "value".equals(property)) {
            button.setTag(R.dimen.notification_action_icon_size, attributes.getString("value"));
        } else {
            super.applyProperty(button, property, attributes);
        }
    }

    @Override
    protected void applyTextAlign(T button, JsonMap attributes) {
        if (button instanceof RadioButton || button instanceof CheckBox) {
            // Radio buttons and check boxes keep their own alignment, and the inherited text-align
            // is not applied to them.
            return;
        }
        super.applyTextAlign(button, attributes);
    }
}
