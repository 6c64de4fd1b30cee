/*
 * Link URL callback; RichTextRenderer attaches it to each LinkSpan it creates.
 */
package com.evdavex.stable.richtext2;

public interface LinkClickListener {

    void onLinkClicked(String url);
}
