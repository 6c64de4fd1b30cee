/*
 * Adds to the support ViewPager a record of its scroll state and an adapter entry point for
 * PagerAdapterBase. A page change listener added in each constructor keeps scrollState current for
 * isSmoothScrolling. setAdapter wraps a PagerAdapterBase in AdapterBridge, which forwards each
 * support adapter call to it and registers an observer on it, so a change reported by the base
 * re-runs the bridge's notifyDataSetChanged.
 */
package com.evdavex.stable.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's ViewPager under the program's name, also taking the program's own
 * {@link PagerAdapterBase} adapters.
 */
public class BaseViewPager extends ViewPager {

    /**
     * Starts idle, so isSmoothScrolling is false before any scroll happens.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public BaseViewPager(Context context) {
        super(context);
        // Both constructors register the tracker, so every instance keeps scrollState.
        trackScrollState();
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackScrollState();
    }

    private void trackScrollState() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * True while the pager settles or is dragged, so a page selected now came by scrolling.
     */
    public boolean isSmoothScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    public void setPreload(int limit) {
        // Number of pages kept built on each side of the current one.
        setOffscreenPageLimit(limit);
    }

    public void setAdapter(PagerAdapterBase adapter) {
        // A new bridge is made on every call; null clears the pager's adapter.
        super.setAdapter(adapter == null ? null : new AdapterBridge(adapter));
    }

    /**
     * A page change listener with empty defaults, so subclasses override only what they need.
     */
    public static class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }

    /**
     * Hands the support pager's adapter calls to a PagerAdapterBase.
     */
    private static final class AdapterBridge extends PagerAdapter {
        private final PagerAdapterBase base;

        AdapterBridge(PagerAdapterBase base) {
            this.base = base;
            // Without this observer, changes in the base would never reach the pager, which would
            // keep showing stale pages.
            base.setViewPagerObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return base.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            base.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return base.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            base.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            base.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            base.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return base.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            base.restoreState(state, loader);
        }

        @Override
        public int getItemPosition(Object object) {
            return base.getItemPosition(object);
        }

        @Override
        public float getPageWidth(int position) {
            // The share of the pager's width a page takes comes from the base.
            return base.getPageWidth(position);
        }
    }
}
