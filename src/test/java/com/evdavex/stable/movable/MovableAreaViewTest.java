/*
 * Runs a small script page with a 200 by 200 px movable-area holding a 50 by 50 px movable-view,
 * drags that view with a simulated finger, and checks both where it lands and what its change
 * handler reports. The dragged helper builds the page for one direction setting and performs the
 * drag, and lastChange reads back the text the handler wrote. Each test therefore depends on the
 * widget tree the PAGE script builds: page holds area first and the out text second.
 */
package com.evdavex.stable.movable;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovableAreaViewTest {

    /**
     * The word DIRECTION in this script is replaced by the direction argument of dragged. The
     * change handler writes the event's x, y and source as "x,y source" into the out text, so each
     * test can read what the view reported.
     */
    private static final String PAGE = "$operator.create('b', 'body', {});\n"
            + "$operator.create('page', 'div', {parent: 'b'});\n"
            + "$operator.create('area', 'movable-area', {parent: 'page'});\n"
            + "$operator.write('area', {style: 'width: 200px; height: 200px'}, 'movable-area');\n"
            + "$operator.create('mv', 'movable-view', {parent: 'area'});\n"
            + "$operator.write('mv', {direction: 'DIRECTION', style: 'width: 50px; height: 50px'}, 'movable-view');\n"
            + "$operator.create('t', 'text', {parent: 'mv'});\n"
            + "$operator.write('t', {content: 'M'}, 'text');\n"
            + "$operator.create('out', 'text', {parent: 'page'});\n"
            + "var mv = {change: function (e) {\n"
            + "  $operator.write('out', {content: e.detail.x + ',' + e.detail.y + ' ' + e.detail.source}, 'text'); }};\n"
            + "$operator.update('mv', 'change', true, 'movable-view');\n";

    /** Starts the page with that direction and drags its movable-view by dx, dy. */
    private static View dragged(String direction, float dx, float dy) throws Exception {
        // Each call starts a fresh activity running this one script as main.js, so the tests share
        // no page state.
        Activity activity = ScriptPages.start("main.js", PAGE.replace("DIRECTION", direction));
        // The text M sits directly inside the movable-view, so its parent is the view that is
        // dragged and measured.
        View view = (View) ScriptPages.findText(activity.getWindow().getDecorView(), "M").getParent();
        ScriptPages.drag(activity, view, dx, dy);
        return view;
    }

    /** The text the change handler writes. */
    private static String lastChange(View view) {
        // The view's parent is the area and the area's parent is the page div.
        ViewGroup page = (ViewGroup) view.getParent().getParent();
        // Child 0 of the page is the area, created first, and child 1 is the out text, so this
        // returns the handler's last output.
        return ((TextView) page.getChildAt(1)).getText().toString();
    }

    /** A drag moves the view with the finger, and the view tells its new place. */
    @Test
    public void dragMovesTheViewAndSendsChange() throws Exception {
        // With direction all, both axes follow the finger: 60 and 40 stay inside the 150 px of
        // free room on each axis.
        View view = dragged("all", 60, 40);
        assertEquals(60, view.getLeft());
        assertEquals(40, view.getTop());
        assertEquals("60,40 touch", lastChange(view));
    }

    /** A horizontal view keeps its top, and the area keeps it inside. */
    @Test
    public void horizontalViewStaysOnItsLineInsideTheArea() throws Exception {
        // The 300 px horizontal drag is clamped at 200 - 50 = 150, and the 40 px vertical part is
        // ignored because the direction is horizontal.
        View view = dragged("horizontal", 300, 40);
        assertEquals(150, view.getLeft());
        assertEquals(0, view.getTop());
        assertEquals("150,0 touch", lastChange(view));
    }

    /** With out-of-bounds a view follows the finger out of the area, and goes back in when let go. */
    @Test
    public void outOfBoundsViewGoesBackWhenLetGo() throws Exception {
        // The argument closes the quoted direction and adds a second key, so the write receives
        // direction 'all' and 'out-of-bounds': 'true'. The 180 px drag passes the 150 px limit,
        // and on release the view is brought back to 150.
        View view = dragged("all', 'out-of-bounds': 'true", 180, 0);
        assertEquals(150, view.getLeft());
        // When the view comes back after leaving the area, the source is reported as out-of-bounds
        // instead of touch.
        assertEquals("150,0 out-of-bounds", lastChange(view));
    }
}
