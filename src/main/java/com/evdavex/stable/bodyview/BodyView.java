/*
 * Container that accepts exactly one child and makes it fill the body. Adding a second child
 * throws IllegalStateException.
 */
package com.evdavex.stable.bodyview;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.Tagged;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;

public class BodyView extends BaseView implements Tagged {

    public BodyView(RefererListener referer) {
        super(referer);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (this.getChildCount() == 0) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            try {
                FlexItem item = FlexContainer.asFlexItem(child);
                if (child instanceof ViewGroup) {
                    if (!item.isHeightSet()) {
                        item.setHeightValue("100%");
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            super.addView(child, index, params);
        } else {
            throw new IllegalStateException("Body view only one child allowed.");
        }
    }

    @Override
    public String toString() {
        // Fixed label, independent of content.
        return "[body]";
    }
}
