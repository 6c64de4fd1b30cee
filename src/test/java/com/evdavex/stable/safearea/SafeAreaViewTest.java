/*
 * Checks that a safe-area component at the top of the window places its content just below the
 * status bar. The activity is only created, its action bar is hidden, and then the script is
 * started on that controller, so the body begins at the window's top edge. The text's position in
 * the window must equal ScreenBars' status bar height.
 */
package com.evdavex.stable.safearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.device.ScreenBars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaViewTest {

    /** A safe-area at the top of the window keeps its content below the status bar. */
    @Test
    public void safeAreaAtTheWindowTopMakesRoomForTheStatusBar() throws Exception {
        // Only create runs here, so the action bar can be hidden before ScriptPages.start goes on
        // with the controller.
        ActivityController<Activity> created = Robolectric.buildActivity(Activity.class).create();
        // Without the action bar, any offset of the text comes from the safe-area alone.
        created.get().getActionBar().hide();
        Activity activity = ScriptPages.start(created, "main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('s', 'safe-area', {parent: 'b'});\n"
                + "$operator.create('t', 'text', {parent: 's'});\n"
                + "$operator.write('t', {content: 'Safe'}, 'text');\n");
        int statusBar = ScreenBars.getStatusBarHeight(activity);
        // A height of 0 would make the final comparison prove nothing.
        assertTrue(statusBar > 0);
        View text = ScriptPages.findText(activity.getWindow().getDecorView(), "Safe");
        // at holds the text's window x and y, and at[1] is the top.
        int[] at = new int[2];
        text.getLocationInWindow(at);
        assertEquals(statusBar, at[1]);
    }
}
