/*
 * Lays out a RecyclingView by hand with a LinearListLayout and an adapter of 50 rows that are each
 * 100 px tall. It then asks the layout manager to show the last row, lays out again, and reads the
 * first and last visible rows through getLeftOffset and getTopOffset. No window is involved:
 * layoutOut measures and lays out the list at exactly 300 by 400 px.
 */
package com.evdavex.stable.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclingViewTest {

    /** A list of 50 rows of 100 px in a 400 px view, scrolled to its last row: first and last visible rows. */
    @Test
    public void scrollsFiftyRowsToTheEnd() {
        // The list is built on the application context with no attributes.
        RecyclingView list = new RecyclingView(RuntimeEnvironment.getApplication(), null, 0);
        LinearListLayout layout = new LinearListLayout(list.getContext(), 1, false);
        list.setLayoutManager(layout);
        // The anonymous adapter creates plain TextView rows and labels each with its position when
        // bound.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // The fixed 100 px row height is what makes the visible row counts predictable.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("cell " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        // The 400 px viewport holds rows 0 to 3, so the last visible row is 3.
        layoutOut(list);
        assertEquals(3, layout.getTopOffset());
        // Row 49 is requested, and the change only shows after the next layout pass.
        layout.setOffset(49, Integer.MIN_VALUE);
        layoutOut(list);
        // With row 49 at the bottom, four rows fit: the first visible is 46 and the last is 49.
        assertEquals(46, layout.getLeftOffset());
        assertEquals(49, layout.getTopOffset());
        // At the end of the list no further downward scroll is possible.
        assertTrue(!list.canScrollVertically(1));
    }

    /**
     * Measure must come before layout. Both use the same 300 by 400 size, so the list gets exactly
     * those bounds.
     */
    private static void layoutOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
    }
}
