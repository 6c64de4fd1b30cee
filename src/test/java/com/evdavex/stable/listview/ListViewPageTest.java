/*
 * Tests a list-view page that a script builds. Each test starts the page with ScriptPages.start,
 * lets the main looper run, then finds views in the window by their text. The first test loads
 * fifty rows, scrolls to the last one and drags past it, expecting the scrolltolower handler to
 * write into a text view. The second test checks that an update call without an index does not
 * stop the rest of the script.
 */
package com.evdavex.stable.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewPageTest {

    /**
     * A list of 50 cells of 50 px that the script makes and fills, scrolled to its last cell and
     * dragged on to its end: the script hears scrolltolower.
     */
    @Test
    public void fiftyCellsScrolledToTheEnd() throws Exception {
        // The script's list object builds a 50 px cell with one text child for each row, and keeps
        // a handler under the cell's id that writes the item's title. The update call turning on
        // scrolltolower runs before load and scrollTo.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('list', 'list-view', {parent: 'p'});\n"
                + "$operator.write('list', {style: 'height: 300px'}, 'list-view');\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var made = 0, list = {\n"
                + "  cell: function (item) { var id = 'c' + made++;\n"
                + "    $operator.create(id, 'cell', {}); $operator.write(id, {style: 'height: 50px'}, 'cell');\n"
                + "    $operator.create(id + 't', 'text', {parent: id});\n"
                + "    list[id] = function (type, item) { $operator.write(id + 't', {text: item.title}, 'text'); };\n"
                + "    return id; },\n"
                + "  scrolltolower: function () { $operator.write('t', {text: 'lower'}, 'text'); } };\n"
                + "$operator.update('list', 'scrolltolower', true, 'list-view');\n"
                + "var items = []; for (var i = 0; i < 50; i++) { items.push({title: 'Item ' + i}); }\n"
                + "$operator.execute('list', 'load', {data: items}, null, 'list-view');\n"
                + "$operator.execute('list', 'scrollTo', {index: 49, animated: false}, null, 'list-view');\n");
        // The 100 ms of idling lets the loaded cells lay out before any height is read.
        ScriptPages.idleFor(100);
        View decor = activity.getWindow().getDecorView();
        // The text's parent is the cell made for row 49, and its height must be the 50 px from the
        // cell's style.
        View last = (View) ScriptPages.findText(decor, "Item 49").getParent();
        assertEquals(50, last.getHeight());
        // Row 49 is already in view, so dragging up by 200 px pulls past the end of the list.
        ScriptPages.drag(ScriptPages.find(decor, ListRecyclerView.class), 0, -200);
        ScriptPages.idleFor(2000);
        // 'lower' can only come from the scrolltolower handler writing into text view t.
        assertNotNull(ScriptPages.findText(decor, "lower"));
    }

    /** An update without an index changes no cell, and the script goes on. */
    @Test
    public void updateWithoutIndexLetsTheScriptGoOn() throws Exception {
        // The update names an item but no index. If the call threw, the create and write of 't'
        // after it would never run, and 'after' would not appear.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('list', 'list-view', {parent: 'p'});\n"
                + "$operator.execute('list', 'update', {item: {title: 'New'}}, null, 'list-view');\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "$operator.write('t', {text: 'after'}, 'text');\n");
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "after"));
    }
}
