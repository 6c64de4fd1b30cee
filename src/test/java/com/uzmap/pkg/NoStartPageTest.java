/*
 * Starts the entrance activity, through a custom runner, against an app config that names no start
 * page. It waits for a dialog rather than a root window, clicks the view labelled with the OK
 * text, and checks that both the dialog and the activity close.
 */
package com.uzmap.pkg;

import static com.evdavex.stable.config.ScriptPages.clickable;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evdavex.stable.appcontext.UiStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An app whose config names no start page (src/test/resources/start/nostart) says why it cannot
 * start, and its only button closes it.
 */
@RunWith(NoStartPageTest.NoStartApp.class)
// A sandbox of its own: the app's singletons keep the config of the first app a sandbox starts.
@Config(instrumentedPackages = "com.uzmap.pkg.nostart")
public class NoStartPageTest {

    /** The start command's runner with the app of start/nostart. */
    public static class NoStartApp extends StartRunner {
        public NoStartApp(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Gives the base runner the directory of this test's app in place of its default.
         */
        @Override
        protected String widget() {
            return "src/test/resources/start/nostart";
        }
    }

    @Test
    public void errorDialogButtonClosesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Up to 300 rounds of idle plus 10 ms; if no dialog ever appears, getLatestDialog stays
        // null and the following lines fail.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button is found by the OK label taken from UiStrings, so the test follows any change
        // to that string.
        clickable(dialog.getWindow().getDecorView(), UiStrings.okAction).performClick();
        // Runs the queued dismissal and finish before both are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
