/*
 * A clickable span that holds one URL and, when clicked, passes it to a LinkClickListener set
 * after construction. Until a listener is set, clicks do nothing.
 */
package com.evdavex.stable.text;

import android.text.style.ClickableSpan;
import android.view.View;

import com.evdavex.stable.richtext2.LinkClickListener;

/**
 * A link in rich text: a click hands its URL to the listener instead of opening it.
 */
public class LinkSpan extends ClickableSpan {

    private final String url;
    /**
     * Not final, because it is set after construction through setLinkListener; it may stay null.
     */
    private LinkClickListener linkListener;

    public LinkSpan(String url) {
        this.url = url;
    }

    public void setLinkListener(LinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    @Override
    public void onClick(View widget) {
        if (linkListener != null) {
            linkListener.onLinkClicked(url);
        }
    }
}
