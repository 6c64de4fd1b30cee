/*
 * Builds scroll-views from script pages and checks them. A scroll-x scroll-view must host its
 * children in a HorizontalScrollHost. A vertical one, dragged past its end, must fire
 * scrolltolower into the script, which writes lower into a text component.
 */
package com.evdavex.stable.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewPageTest {

    /** A script page makes a horizontal scroll-view holding three boxes. */
    @Test
    public void scriptMakesHorizontalScrollView() throws Exception {
        // scroll-x true is set at creation, and the loop creates the children c0, c1 and c2 inside
        // s.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'b', 'scroll-x': true});\n"
                + "for (var i = 0; i < 3; i++) { $operator.create('c' + i, 'div', {parent: 's'}); }\n");
        ScrollComponent scroll = ScriptPages.find(activity.getWindow().getDecorView(), ScrollComponent.class);
        // In horizontal mode, the ScrollComponent's first child is the HorizontalScrollHost.
        assertTrue(scroll.getChildAt(0) instanceof HorizontalScrollHost);
        // The host's first child holds all three boxes.
        assertEquals(3, ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    /** A vertical scroll-view dragged to its end tells the script (scrolltolower). */
    @Test
    public void verticalScrollViewReportsItsLowerEdge() throws Exception {
        // Twenty rows of 50 px make 1000 px of content inside a 300 px viewport, which leaves 700
        // px to scroll.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'p'});\n"
                + "$operator.write('s', {style: 'height: 300px'}, 'scroll-view');\n"
                + "for (var i = 0; i < 20; i++) { $operator.create('r' + i, 'div', {parent: 's'});\n"
                + "  $operator.write('r' + i, {style: 'height: 50px'}, 'div'); }\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var s = {scrolltolower: function () { $operator.write('t', {text: 'lower'}, 'text'); }};\n"
                + "$operator.update('s', 'scrolltolower', true, 'scroll-view');\n");
        View decor = activity.getWindow().getDecorView();
        // Dragging up 900 px is more than the 700 px range, so the view reaches its lower edge.
        ScriptPages.drag(ScriptPages.find(decor, ScrollComponent.class), 0, -900);
        // The text can only say lower if the handler ran.
        assertNotNull(ScriptPages.findText(decor, "lower"));
    }
}
