/*
 * Supplies the "radio-group" component and wires its "change" property to the script layer. When
 * the group reports a newly selected button, an event with the button's value and the group's
 * dataset goes to the group's script wrapper; any other property goes to the base component.
 */
package com.evdavex.stable.radio;

import android.support.v4.R;
import android.widget.CompoundButton;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

public class RadioGroupManager extends ViewComponent<RadioGroupView> {

    @Override
    public String getType() {
        return "radio-group";
    }

    @Override
    public RadioGroupView createView(JsonMap options) {
        return new RadioGroupView(getHost());
    }

    protected void bindChangeListener(RadioGroupView view, String propertyName, boolean checkValue) {
        // A false checkValue removes the listener, so clearing the "change" property stops these
        // events.
        view.setSelectionListener(!checkValue ? null : new RadioGroupView.OnSelectionListener() {
            @Override
            public void onSelected(RadioGroupView group, CompoundButton button) {
                // Without a script wrapper for the group the selection is dropped and no event is
                // built.
                ScriptObject handler = getViewWrapper(group);
                if (handler != null) {
                    // The value comes from the tag under the same resource key that
                    // RadioButtonView.values reads; an untagged button sends an empty string here,
                    // not "on".
                    String value = (String) button.getTag(R.dimen.notification_action_icon_size);
                    if (value == null) {
                        value = "";
                    }
                    EventDetail evt = new EventDetail();
                    evt.put("value", value);
                    DefaultSafeTable dataset = ViewUtils.getViewModel(group);
                    if (dataset != null) {
                        evt.setDataset(dataset);
                    }
                    handler.invokeFunction("change", evt);
                }
            }
        });
    }

    @Override
    public void setCustomProperty(String propertyName, RadioGroupView group, String property, boolean checkValue) {
        if ("change".equals(property)) {
            this.bindChangeListener(group, property, checkValue);
            return;
        }
        super.setCustomProperty(propertyName, group, property, checkValue);

    }

    public RadioGroupManager(RefererListener factory) {
        super(factory);
    }

}
