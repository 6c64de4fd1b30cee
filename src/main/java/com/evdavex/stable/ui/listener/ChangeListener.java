package com.evdavex.stable.ui.listener;

import android.support.v4.view.ViewPager;

/**
 * Page change events of a pager.
 */
public interface ChangeListener extends ViewPager.OnPageChangeListener {
}
