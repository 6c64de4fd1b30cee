/*
 * Leaves page building to subclasses through getView and handles the pager's container: a page's
 * view is added when instantiated, removed when destroyed, and the view itself serves as the
 * pager's key object.
 */
package com.evdavex.stable.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are views made by {@link #getView}; {@link LoopViewPager} maps its
 * looping positions onto these page indexes.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract Object instantiateItem(int position);

    public abstract View getView(ViewGroup container, View convertView, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view is offered for reuse, so getView gets a null convertView on every call.
        View view = getView(container, null, position);
        // A view that still has a parent is detached first, since adding a view that has a parent
        // throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
