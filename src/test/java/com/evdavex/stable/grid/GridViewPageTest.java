/*
 * Runs grid-view scripts whose cell callback creates a cell with a text child and registers a
 * function under the cell's id that writes an item's title into it. The first test loads seven
 * items in three columns and checks positions of the first four tiles: the first three share a
 * row, and the fourth wraps under the first. The second test checks that a zero column width still
 * shows a cell.
 */
package com.evdavex.stable.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewPageTest {

    /** Seven cells in three columns: a row of three side by side, the fourth under the first. */
    @Test
    public void cellsFillColumnsThenRows() throws Exception {
        // Each cell call makes a new id (c0, c1, …) from made, sets a 60px height and adds g[id],
        // which copies item.title into that cell's text.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('g', 'grid-view', {parent: 'b'});\n"
                + "$operator.write('g', {style: 'height: 400px', 'column-count': 3}, 'grid-view');\n"
                + "var made = 0, g = {\n"
                + "  cell: function (item) { var id = 'c' + made++;\n"
                + "    $operator.create(id, 'cell', {}); $operator.write(id, {style: 'height: 60px'}, 'cell');\n"
                + "    $operator.create(id + 't', 'text', {parent: id});\n"
                + "    g[id] = function (type, item) { $operator.write(id + 't', {text: item.title}, 'text'); };\n"
                + "    return id; } };\n"
                + "var items = []; for (var i = 0; i < 7; i++) { items.push({title: 'Tile ' + i}); }\n"
                + "$operator.execute('g', 'load', {data: items}, null, 'grid-view');\n");
        View decor = activity.getWindow().getDecorView();
        // Only four tiles are needed: with three columns, index 3 is the first on the second row.
        // Each tile is taken as the parent of its title text.
        View[] tiles = new View[4];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = (View) ScriptPages.findText(decor, "Tile " + i).getParent();
        }
        // Tile 2 shares tile 0's top, so three fit one row. Tile 3 returns to tile 0's left at or
        // below tile 0's bottom, so it starts the next row.
        assertEquals(tiles[0].getTop(), tiles[2].getTop());
        assertTrue(tiles[0].getLeft() < tiles[1].getLeft() && tiles[1].getLeft() < tiles[2].getLeft());
        assertEquals(tiles[0].getLeft(), tiles[3].getLeft());
        assertTrue(tiles[3].getTop() >= tiles[0].getBottom());
    }

    /** A column width of 0 leaves the column count as it is; the cells show. */
    @Test
    public void showsCellsWithAZeroColumnWidth() throws Exception {
        // A single cell id 'c' with binder g.c. The test only checks that the title is shown.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('g', 'grid-view', {parent: 'b'});\n"
                + "$operator.write('g', {style: 'height: 400px', 'column-width': 0}, 'grid-view');\n"
                + "var g = {cell: function (item) { $operator.create('c', 'cell', {});\n"
                + "    $operator.create('t', 'text', {parent: 'c'});\n"
                + "    g.c = function (type, item) { $operator.write('t', {text: item.title}, 'text'); };\n"
                + "    return 'c'; } };\n"
                + "$operator.execute('g', 'load', {data: [{title: 'Tile'}]}, null, 'grid-view');\n");
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "Tile"));
    }
}
