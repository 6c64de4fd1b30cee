/*
 * Runs a script page under Robolectric that builds a dialog holding an OK button and opens it
 * modally. The test then clicks OK and checks two things: the dialog window closed, and the
 * script's close handler wrote the dialog's return value into the page.
 */
package com.evdavex.stable.dialog2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogModuleTest {

    /** showModal shows the dialog's content in a window; close shuts it and tells its return value. */
    @Test
    public void dialogShowsAndClosesWithItsReturnValue() throws Exception {
        // The handler objects ok and d carry the element ids, and update wires their click and
        // close functions. The click closes 'd' with js_parameters 'yes', and the close handler
        // copies returnValue into 'out'. showModal comes last, after both handlers are set.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('out', 'text', {parent: 'b'});\n"
                + "$operator.create('d', 'dialog', {parent: 'b'});\n"
                + "$operator.create('ok', 'button', {parent: 'd'});\n"
                + "$operator.write('ok', {content: 'OK'}, 'button');\n"
                + "var ok = {click: function () { $operator.execute('d', 'close', {js_parameters: 'yes'}, null, 'dialog'); }};\n"
                + "var d = {close: function () {\n"
                + "  $operator.write('out', {content: 'closed ' + $operator.read('d', 'returnValue', 'dialog')}, 'text'); }};\n"
                + "$operator.update('ok', 'click', true, 'button');\n"
                + "$operator.update('d', 'close', true, 'dialog');\n"
                + "$operator.execute('d', 'showModal', {}, null, 'dialog');\n");
        // Robolectric's ShadowDialog returns the most recently shown Dialog, so this is the window
        // that showModal opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogWindow && dialog.isShowing());
        View ok = ScriptPages.findText(dialog.getWindow().getDecorView(), "OK");
        ok.performClick();
        // idleFor lets the queued close and the close handler's write run before the checks.
        ScriptPages.idleFor(100);
        assertFalse(dialog.isShowing());
        // 'closed yes' is found in the activity rather than the dialog, which proves the handler
        // ran after close and read the value passed as js_parameters.
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "closed yes"));
    }
}
