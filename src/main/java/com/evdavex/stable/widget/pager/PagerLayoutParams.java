package com.evdavex.stable.widget.pager;

import android.support.v4.view.ViewPager;

/**
 * Layout params of a pager's page.
 */
public class PagerLayoutParams extends ViewPager.LayoutParams {
}
