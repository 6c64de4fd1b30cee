/*
 * Creates label views and routes their configuration through one shared LabelBinder. New labels
 * get layout type 0, and updates whose value is a click event are dropped before the base update.
 * bind() installs a SilentClickListener with no target, while LabelBinder.write installs a
 * targeted one. Since setOnClickListener replaces the previous listener, whichever of the two runs
 * last stays.
 */
package com.evdavex.stable.label;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.EventTypes;
import com.evdavex.stable.binding.ViewComponent;

public class LabelViewFactory extends ViewComponent<LabelView> {
    private final LabelBinder binder;

    @Override
    public LabelBinder getAccessor(LabelView labelView) {
        return binder;
    }


    @Override
    public String getType() {
        return "label";
    }

    public LabelViewFactory(RefererListener refererListener) {
        super(refererListener);
        binder = new LabelBinder(refererListener);
    }

    @Override
    public LabelView createView(JsonMap jsonMap) {
        LabelView labelView = new LabelView(getHost());
        labelView.setLayoutType(0);
        return labelView;
    }

    @Override
    public void update(String key, LabelView labelView, String value, boolean flag) {
        if (EventTypes.isClickEvent(value)) {
            return;
        }
        super.update(key, labelView, value, flag);
    }

    @Override
    public void bind(String key, LabelView labelView) {
        super.bind(key, labelView);
        labelView.setOnClickListener(new SilentClickListener(labelView));
    }
}
