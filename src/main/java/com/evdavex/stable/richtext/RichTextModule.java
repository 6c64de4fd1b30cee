/*
 * Registers the rich-text component. It builds a RichTextView for each element and hands every
 * view the one RichTextStyler made in the constructor for style keys. It also turns the custom
 * "interact" property into a link-click listener that forwards clicked URLs to the view's script
 * subscriptions. Other custom properties fall through to ViewComponent.
 */
package com.evdavex.stable.richtext;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.EventData;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.richtext2.AbstractLinkListener;

public class RichTextModule extends ViewComponent<RichTextView> {

    private static final String INTERACT = "interact";

    private final RichTextStyler styler;

    @Override
    public String getType() {
        return "rich-text";
    }

    @Override
    public RichTextStyler getAccessor(RichTextView view) {
        return this.styler;
    }

    @Override
    public RichTextView createView(JsonMap props) {
        return new RichTextView(getHost());
    }

    /**
     * With add false the view's link listener is set to null, so clicks are no longer forwarded;
     * otherwise each call installs a new listener in place of the previous one.
     */
    private void bindInteractListener(String value, final RichTextView view, String name, boolean add) {
        view.setLinkListener(!add ? null : new AbstractLinkListener() {
            @Override
            public void onLinkClicked(String it) {
                // The subscriptions are looked up on every click, so the ones current for the view
                // at click time are used rather than those at bind time.
                ScriptObject scriptObject = getHost().getRegistry().getSubscriptionsOf(view);
                EventData value = new EventData();
                value.put("url", it);
                scriptObject.invokeFunction(RichTextModule.INTERACT, value);
            }
        });

    }


    @Override
    public void setCustomProperty(String key, RichTextView view, String value, boolean add) {
        // The match is made on the value argument, not on the key.
        if (RichTextModule.INTERACT.equals(value)) {
            this.bindInteractListener(key, view, value, add);
        } else {
            super.setCustomProperty(key, view, value, add);
        }
    }

    public RichTextModule(RefererListener host) {
        super(host);
        this.styler = new RichTextStyler(host);
    }

}
