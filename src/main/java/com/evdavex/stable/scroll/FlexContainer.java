/*
 * Flex layout view used as the one child a scroll host scrolls; each added child gets flexShrink
 * 0, so it keeps its size instead of shrinking to fit the viewport.
 */
package com.evdavex.stable.scroll;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.layout.FlexItems;

class FlexContainer extends BaseView {


    public FlexContainer(RefererListener context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // An index past the end is clamped to the child count, so the child is appended instead of
        // falling out of range.
        super.addView(child, index >= getChildCount() ? getChildCount() : index, params);
        FlexItems.asFlexItem(child).setFlexShrink(0F);
    }

}
