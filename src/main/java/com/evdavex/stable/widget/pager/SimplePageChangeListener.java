package com.evdavex.stable.widget.pager;

import android.support.v4.view.ViewPager;

import com.evdavex.stable.ui.listener.ChangeListener;

/**
 * A page change listener with empty defaults.
 */
public class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener implements ChangeListener {
}
