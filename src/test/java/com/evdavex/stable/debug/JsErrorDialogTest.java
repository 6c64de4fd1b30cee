/*
 * Checks that AppCore.reportConsoleError opens a JsErrorDialog only while the widget's debug flag
 * is on. Later errors join the dialog already open instead of opening another. error builds a
 * ConsoleErrorInfo whose fallback message is the text searched for. text flattens every TextView
 * under a view into one string.
 */
package com.evdavex.stable.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A page's script errors open the JS error dialog in debug mode only. */
@RunWith(RobolectricTestRunner.class)
public class JsErrorDialogTest {

    private static ConsoleErrorInfo error(String message) {
        ConsoleErrorInfo info = new ConsoleErrorInfo("index.html");
        info.setLineNumber(3);
        info.setFallbackMessage(message);
        info.setLevel(6);
        return info;
    }

    /**
     * Texts are joined in child order with no separator, enough for contains checks.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void debugModeShowsAndCollectsErrors() {
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        AppCore core = AppCore.from(activity);
        // Debug is off for the first report.
        core.getWidgetInfo().debug = false;
        core.reportConsoleError(error("first"));
        // Not even another kind of dialog opened.
        assertNull(ShadowDialog.getLatestDialog());

        core.getWidgetInfo().debug = true;
        core.reportConsoleError(error("second"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JsErrorDialog);
        core.reportConsoleError(error("third"));
        // The third error goes into the dialog already showing.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        String shown = text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("second") && shown.contains("third"));
        // The error reported while debug was off is not kept and shown later.
        assertFalse(shown.contains("first"));
    }
}
