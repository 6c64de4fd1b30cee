/*
 * Starts a script page with a plain frame and a two-frame frame group, each loading small inline
 * pages. It then clicks a button that moves the group to its second frame. Views are located by
 * their text and the ancestor walk, which checks that each page sits inside the expected
 * container. The group's change event is checked through a text the script writes.
 */
package com.evdavex.stable.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.webview.FrameGroupView;
import com.evdavex.stable.webview.WebPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameGroupComponentTest {

    /**
     * Builds a minimal page with a body and one text showing the given words. The words are
     * spliced into a JavaScript string literal unescaped, so callers pass plain text without
     * quotes.
     */
    private static String page(String text) {
        return "$operator.create('b', 'body', {});\n"
                + "$operator.create('t', 'text', {parent: 'b'});\n"
                + "$operator.write('t', {content: '" + text + "'}, 'text');\n";
    }

    /**
     * Starts from view itself and climbs getParent until a view of the given type is found. The
     * climb stops at the first parent that is not a View, such as the view root, and returns null,
     * since type.cast(null) is null.
     */
    private static <T> T ancestor(View view, Class<T> type) {
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return type.cast(view);
    }

    /** A frame shows its page; a frame group shows its frames one at a time and tells which. */
    @Test
    public void frameAndFrameGroupShowTheirPages() throws Exception {
        // The trailing pairs name extra script files and give their contents: one.js for the
        // frame, red.js and blue.js for the group's frames.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('out', 'text', {parent: 'p'});\n"
                + "$operator.create('f', 'frame', {parent: 'p'});\n"
                + "$operator.write('f', {url: 'one.js', avm: true, style: 'height: 100px'}, 'frame');\n"
                + "$operator.create('g', 'frame-group', {parent: 'p'});\n"
                + "$operator.write('g', {style: 'height: 100px'}, 'frame-group');\n"
                + "$operator.execute('g', 'load', {frames: [{name: 'red', url: 'red.js', avm: true},\n"
                + "    {name: 'blue', url: 'blue.js', avm: true}]}, null, 'frame-group');\n"
                + "var g = {change: function (e) {\n"
                + "  $operator.write('out', {content: e.detail.index + ' ' + e.detail.name}, 'text'); }};\n"
                + "$operator.update('g', 'change', true, 'frame-group');\n"
                + "$operator.create('next', 'button', {parent: 'p'});\n"
                + "$operator.write('next', {content: 'Next'}, 'button');\n"
                + "var next = {click: function () { $operator.execute('g', 'setIndex', {index: 1}, null, 'frame-group'); }};\n"
                + "$operator.update('next', 'click', true, 'button');\n",
                "one.js", page("One"), "red.js", page("Red"), "blue.js", page("Blue"));
        View decor = activity.getWindow().getDecorView();
        // Next runs setIndex with index 1. idleFor(500) lets the frame pages load and the change
        // event reach 'out'.
        ScriptPages.findText(decor, "Next").performClick();
        ScriptPages.idleFor(500);
        assertNotNull(ancestor(ScriptPages.findText(decor, "One"), WebPageView.class));
        FrameGroupView group = ancestor(ScriptPages.findText(decor, "Blue"), FrameGroupView.class);
        assertEquals(1, group.getCurrentItem());
        // 'out' is the first child created under 'p', so child 0 of the group's parent is that
        // text. The change event wrote index and name, giving '1 blue'.
        assertEquals("1 blue", ((TextView) ((ViewGroup) group.getParent()).getChildAt(0)).getText().toString());
    }
}
