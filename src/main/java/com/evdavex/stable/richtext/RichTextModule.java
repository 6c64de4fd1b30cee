package com.evdavex.stable.richtext;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.EventData;
import com.evdavex.stable.event.EventTarget;
import com.evdavex.stable.richtext2.AbstractLinkListener;

public class RichTextModule extends ViewComponent<RichTextView> {

    private static final String INTERACT = "interact";

    private final RichTextStyler styler;

    @Override
    public String getType() {
        return "rich-text";
    }

    @Override
    public RichTextStyler getStyler(RichTextView view) {
        return this.styler;
    }

    @Override
    public RichTextView createView(JsonMap props) {
        return new RichTextView(getHost());
    }

    private void bindInteractListener(String value, final RichTextView view, String name, boolean add) {
        view.setLinkListener(!add ? null : new AbstractLinkListener() {
            @Override
            public void onLinkClicked(String it) {
                EventTarget scriptObject = getHost().getEventCenter().getTarget(view);
                EventData value = new EventData();
                value.put("url", it);
                scriptObject.dispatch(RichTextModule.INTERACT, value);
            }
        });

    }


    @Override
    public void applyProperty(String key, RichTextView view, String value, boolean add) {
        if (RichTextModule.INTERACT.equals(value)) {
            this.bindInteractListener(key, view, value, add);
        } else {
            super.applyProperty(key, view, value, add);
        }
    }

    public RichTextModule(RefererListener host) {
        super(host);
        this.styler = new RichTextStyler(host);
    }

}
