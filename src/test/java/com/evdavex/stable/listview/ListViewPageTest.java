/*
 * Each test starts a main.js that puts a list-view under a div, fills it with the load command and
 * then issues further commands such as scrollTo, delete or update, checking the cells and the
 * texts the script writes. The script's global list holds a cell function that creates a new cell
 * element for each call and stores a binding function under that cell's id, which the list calls
 * to show an item. The helper list builds this script from a style, an optional header, the item
 * array and trailing calls.
 */
package com.evdavex.stable.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.base2.BaseView;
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
        // The cell ids count up from c0, so each cell gets its own element and binding function;
        // cells are 50 px high in a list of 300 px.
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
        // Lets the scroll to index 49 lay out and bind its cells before the views are searched.
        ScriptPages.idleFor(100);
        View decor = activity.getWindow().getDecorView();
        // The title text's parent is the cell view, whose height comes from the cell's 50 px
        // style.
        View last = (View) ScriptPages.findText(decor, "Item 49").getParent();
        assertEquals(50, last.getHeight());
        // With fifty 50 px cells, 2500 px of content, the last cell is already showing, so this
        // drag pushes past the end; the long idle lets the scroll settle and the handler write
        // lower.
        ScriptPages.drag(ScriptPages.find(decor, ListRecyclerView.class), 0, -200);
        ScriptPages.idleFor(2000);
        assertNotNull(ScriptPages.findText(decor, "lower"));
    }

    /** An update without an index changes no cell, and the script goes on. */
    @Test
    public void updateWithoutIndexLetsTheScriptGoOn() throws Exception {
        // The update has an item but no index; the test passes only if the text written afterwards
        // appears, so the call must not stop the script.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('list', 'list-view', {parent: 'p'});\n"
                + "$operator.execute('list', 'update', {item: {title: 'New'}}, null, 'list-view');\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "$operator.write('t', {text: 'after'}, 'text');\n");
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "after"));
    }

    /**
     * A list (with a header, when one is given) whose cells show their item's title, and a text that
     * shows the index of the last cell bound; then the script's calls.
     */
    private static Activity list(String attrs, String header, String items, String then) throws Exception {
        // attrs and items are pasted in as JavaScript literals and header as whole statements, so
        // each must be valid script text; then runs after the load.
        return ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('list', 'list-view', {parent: 'p'});\n"
                + "$operator.write('list', " + attrs + ", 'list-view');\n"
                + header
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var made = 0, list = {\n"
                + "  cell: function (item) { var id = 'c' + made++;\n"
                + "    $operator.create(id, 'cell', {}); $operator.create(id + 't', 'text', {parent: id});\n"
                + "    list[id] = function (type, item, index) { $operator.write(id + 't', {text: item.title}, 'text');\n"
                + "      $operator.write('t', {text: 'bound ' + index}, 'text'); };\n"
                + "    return id; } };\n"
                + "$operator.execute('list', 'load', {data: " + items + "}, null, 'list-view');\n" + then);
    }

    /**
     * A 40 px header placed as a child of the list, used to check that indexes count items and not
     * the header.
     */
    private static final String HEADER = "$operator.create('head', 'list-header', {parent: 'list'});\n"
            + "$operator.write('head', {style: 'height: 40px'}, 'list-header');\n";

    /** Deleting two indexes removes those two items, not every item equal to one of them. */
    @Test
    public void deleteByIndexesKeepsEqualItemsElsewhere() throws Exception {
        // With A, B, A, C, deleting indexes 0 and 1 removes the first A and B; the second A at
        // index 2 stays, so A is still found.
        Activity activity = list("{style: 'height: 300px'}", HEADER,
                "[{title: 'A'}, {title: 'B'}, {title: 'A'}, {title: 'C'}]",
                "$operator.execute('list', 'delete', {indexs: [0, 1]}, null, 'list-view');\n");
        ScriptPages.idleFor(100);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(ScriptPages.findText(decor, "A"));
        assertNull(ScriptPages.findText(decor, "B"));
    }

    /** An update of one index without an item binds that item again, past the header. */
    @Test
    public void updateOfAnIndexRebindsThatItem() throws Exception {
        // The header is present, yet the rebind must report index 1, counting items only.
        Activity activity = list("{style: 'height: 300px'}", HEADER, "[{title: 'A'}, {title: 'B'}, {title: 'C'}]", "");
        ScriptPages.idleFor(100);
        // Runs on the page named main, after the load has been laid out.
        ScriptPages.find(activity.getWindow().getDecorView(), BaseView.class).getHost().getRenderConfig()
                .executeScript("$operator.execute('list', 'update', {index: 1, count: 1}, null, 'list-view');", "main", 0);
        ScriptPages.idleFor(100);
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "bound 1"));
    }

    /** In a horizontal list an item's itemWidth is its cell's width. */
    @Test
    public void itemWidthSizesTheCellsOfAHorizontalList() throws Exception {
        // scrollX makes the list horizontal, where the item's itemWidth of 80 becomes its cell's
        // width.
        Activity activity = list("{scrollX: true, style: 'height: 100px'}", "", "[{title: 'A', itemWidth: 80}]", "");
        ScriptPages.idleFor(100);
        View cell = (View) ScriptPages.findText(activity.getWindow().getDecorView(), "A").getParent();
        assertEquals(80, cell.getWidth());
    }
}
