/*
 * Exposes CheckBoxGroupView to scripts as "checkbox-group". Of the custom properties, it handles
 * only "change" itself and passes every other name to the base class. Turning "change" on installs
 * an item-checked listener on the group. Each time a box in the group changes, that listener
 * gathers the values of all checked boxes and calls the script's "change" function with them.
 */
package com.evdavex.stable.checkbox;

import android.support.v4.R;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

import java.util.ArrayList;

/**
 * The checkbox group component for JS.
 */
public class CheckBoxGroupComponent extends ViewComponent<CheckBoxGroupView> {
    public CheckBoxGroupComponent(RefererListener host) {
        super(host);
    }

    @Override
    public String getType() {
        return "checkbox-group";
    }

    @Override
    public CheckBoxGroupView createView(JsonMap options) {
        // Options are not read; the group is built from the host itself.
        return new CheckBoxGroupView(getHost());
    }

    @Override
    public void setCustomProperty(String elemId, CheckBoxGroupView viewInstance, String name, boolean enabled) {
        if ("change".equals(name)) {
            setChangeListener(viewInstance, name, enabled);
        } else {
            super.setCustomProperty(elemId, viewInstance, name, enabled);
        }
    }

    protected void setChangeListener(CheckBoxGroupView view, String name, boolean enabled) {
        // When not enabled the listener is cleared, so no change events are sent.
        view.setOnItemCheckedListener(!enabled ? null : new CheckBoxGroupView.OnItemCheckedListener() {
            @Override
            public void onItemChecked(CheckBoxGroupView group, CompoundButton buttonView) {
                // Nothing is sent when the group has no script wrapper.
                ScriptObject wrapper = getViewWrapper(group);
                if (wrapper == null) {
                    return;
                }
                // Walks the tracked boxes in order, so the list follows the group's box order.
                // Example: with three boxes where the first and third are checked, the first
                // tagged "a" and the third untagged, the list is ["a", ""].
                ArrayList<String> value = new ArrayList<>();
                String checkValue;
                // getCheckBoxCount drops detached boxes first, which keeps the indexes used with
                // getCheckBox below valid.
                int c = group.getCheckBoxCount();
                for (int i = 0; i < c; i++) {
                    CheckBox checkBox = group.getCheckBox(i);
                    if (checkBox.isChecked()) {
                        // An untagged checked box contributes an empty string here, whereas the
                        // group's values() uses "on".
                        checkValue = (String) checkBox.getTag(R.dimen.notification_action_icon_size);
                        if (checkValue == null) {
                            checkValue = "";
                        }
                        value.add(checkValue);
                    }
                }
                EventDetail detail = new EventDetail();
                detail.put("value", value);
                // The group's view model, when present, is attached as the event's dataset.
                DefaultSafeTable dataSet = ViewUtils.getViewModel(group);
                if (dataSet != null) {
                    detail.setDataset(dataSet);
                }
                wrapper.invokeFunction("change", detail);
            }
        });
    }
}
