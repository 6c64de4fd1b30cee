/*
 * Builds FlexContainer trees by hand, measures and lays them out at fixed sizes, and checks child
 * positions in pixels. The first test covers padding, space distribution, centring, growth,
 * margins and a percent-width column. The second covers percent left offsets set before and after
 * a child is added.
 */
package com.evdavex.stable.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.flex.FlexItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlexContainerTest {

    /**
     * A padded row (space-between, centred) holding a fixed box, a growing text with margins and a
     * 25% wide column of two boxes; the outer container wraps its height.
     */
    @Test
    public void laysOutRowAndColumn() {
        Context context = RuntimeEnvironment.getApplication();
        FlexContainer row = new FlexContainer(context);
        row.setFlexDirection(0);
        row.setJustifyContent(3);
        row.setAlignItems(2);
        row.setPaddingLeft(10);
        row.setPaddingTop(10);
        row.setPaddingRight(10);
        row.setPaddingBottom(10);
        FlexContainer box = new FlexContainer(context);
        box.setWidth(100);
        box.setHeight(50);
        TextView text = new TextView(context);
        text.setText("hello");
        FlexItem textStyle = FlexContainer.asFlexItem(text);
        textStyle.setFlexGrow(1);
        textStyle.setMarginLeft(5);
        textStyle.setMarginRight(5);
        FlexContainer column = new FlexContainer(context);
        column.setFlexDirection(2);
        column.setWidthValue("25%");
        FlexContainer first = new FlexContainer(context);
        first.setHeight(20);
        FlexContainer second = new FlexContainer(context);
        second.setHeight(30);
        second.setMarginTop(4);
        column.addView(first);
        column.addView(second);
        row.addView(box);
        row.addView(text);
        row.addView(column);
        FrameLayout host = new FrameLayout(context);
        // The row is exactly 420 wide and wraps its height within the host's AT_MOST 800 limit.
        host.addView(row, new FrameLayout.LayoutParams(420, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        host.layout(0, 0, 420, 800);

        // 74 is 10 + 10 of padding plus the tallest child, the column at 54, which is 20 + 4
        // margin + 30.
        assertEquals(74, row.getHeight());
        assertEquals(10, box.getLeft());
        // The box is centred in the 54 content height: 10 + (54 − 50) / 2 = 12.
        assertEquals(12, box.getTop());
        // The text starts after the padding, the box and its own margin: 10 + 100 + 5 = 115. It
        // grows into what is left of the 400 content width: 400 − 100 − 100 − 10 = 190.
        assertEquals(115, text.getLeft());
        assertEquals(190, text.getWidth());
        // 25% of the 400 content width gives the column 100, placed flush right at 420 − 10 − 100
        // = 310.
        assertEquals(310, column.getLeft());
        assertEquals(100, column.getWidth());
        assertEquals(54, column.getHeight());
        // The second box sits below the first box's 20 plus its 4 margin, and is stretched to the
        // column's 100 width.
        assertEquals(24, second.getTop());
        assertEquals(100, second.getWidth());
    }

    /** A percent left is a share of the container's width, set before or after the child joins. */
    @Test
    public void percentLeftIsAShareOfTheWidth() {
        Context context = RuntimeEnvironment.getApplication();
        FlexContainer box = new FlexContainer(context);
        TextView before = new TextView(context);
        FlexContainer.asFlexItem(before).setPositionType(2);
        FlexContainer.asFlexItem(before).setPositionLeftValue("50%");
        box.addView(before);
        TextView after = new TextView(context);
        box.addView(after);
        // Set after addView: the percent is still resolved against the container's width at
        // measure time.
        FlexContainer.asFlexItem(after).setPositionType(2);
        FlexContainer.asFlexItem(after).setPositionLeftValue("25%");
        box.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 400, 100);

        // 50% and 25% of the 400 width give 200 and 100.
        assertEquals(200, before.getLeft());
        assertEquals(100, after.getLeft());
    }
}
