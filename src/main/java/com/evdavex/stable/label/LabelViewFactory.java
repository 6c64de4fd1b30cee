package com.evdavex.stable.label;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.EventTypes;
import com.evdavex.stable.widget.ComponentFactory;

public class LabelViewFactory extends ComponentFactory<LabelView> {
    private final LabelBinder binder;

    @Override
    public LabelBinder getBinder(LabelView labelView) {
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
        LabelView labelView = new LabelView(getListener());
        labelView.setMode(0);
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
