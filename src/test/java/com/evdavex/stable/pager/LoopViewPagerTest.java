/*
 * Drives a LoopViewPager through an adapter of three generated pages and checks how its position
 * moves when it is not circular and when it is. Listener callbacks are collected to confirm the
 * page indexes reported on selection. Every step runs with no animation, so positions change at
 * once.
 */
package com.evdavex.stable.pager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.widget.pager.SimplePageChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopViewPagerTest {

    /**
     * The adapter gives each page its position as the item object, plus a TextView labelled with
     * that position. count alone decides how many pages exist.
     */
    private static LoopPagerAdapter pages(final int count) {
        return new LoopPagerAdapter() {
            @Override
            public Object instantiateItem(int position) {
                return position;
            }

            @Override
            public View getView(ViewGroup container, View convertView, int position) {
                TextView view = new TextView(container.getContext());
                view.setText("page " + position);
                return view;
            }

            @Override
            public int getCount() {
                return count;
            }
        };
    }

    /** Pages forward, wraps from the last page to the first when circular, and reports page indexes. */
    @Test
    public void pagesAndLoops() {
        // The pager is built directly on the application context and is never attached to a window
        // or laid out.
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(pages(3));
        final List<Integer> selected = new ArrayList<Integer>();
        // Every index passed to onPageSelected is stored in order, so the final assertions can
        // read the last two.
        pager.setChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Two steps move from page 0 to page 2.
        pager.moveToNext(false);
        pager.moveToNext(false);
        assertEquals(2, pager.getCurrentPosition());
        // A third step from the last page leaves it at 2, because circular mode is not yet on.
        pager.moveToNext(false);
        assertEquals(2, pager.getCurrentPosition());

        // Turning circular on must not move the pager: it stays at 2.
        pager.setCircular(true);
        assertEquals(2, pager.getCurrentPosition());
        // Now a step from page 2 wraps to page 0.
        pager.moveToNext(false);
        assertEquals(0, pager.getCurrentPosition());
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentPosition());
        // The last selections are 0, from the wrap, and then 1, from setCurrentItem, which shows
        // that reported positions are page indexes from 0 to 2.
        assertEquals(Integer.valueOf(1), selected.get(selected.size() - 1));
        assertEquals(Integer.valueOf(0), selected.get(selected.size() - 2));
    }
}
