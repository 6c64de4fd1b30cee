/*
 * Tests the entrance activity under Robolectric. Each test starts the activity and pumps the main
 * looper until the app core has a root window. It then inspects that window's page through
 * Robolectric's WebView shadow. The checks cover the start URL and the exit confirmation on back,
 * the values the page's JavaScript interface returns for several attribute codes, and the WebView
 * settings and JVM-wide authenticator that the start leaves behind.
 */
package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.network.CredentialAuthenticator;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

import java.net.Authenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

    /**
     * Setup returns before the root window necessarily exists, so this polls up to 300 rounds of
     * idling the main looper and sleeping 10 ms, about three seconds at most. On timeout it still
     * returns the activity, and the callers' not-null checks then fail the test.
     */
    private EntranceActivity start() throws InterruptedException {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        for (int i = 0; i < 300 && AppCore.from(activity).getRootWindow() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    /**
     * Fails with "no root window" when the app core has none. Otherwise it casts the root's page
     * to SimpleWebView, so a root holding another kind of page throws ClassCastException instead
     * of failing an assertion.
     */
    private ShadowWebView page(EntranceActivity activity) {
        c root = AppCore.from(activity).getRootWindow();
        assertNotNull("no root window", root);
        return shadowOf(((SimpleWebView) root.getPage()).getWebView());
    }

    /** Job 1: the start page of the bundled widget shows in the root window; back asks before exit. */
    @Test
    public void startsWithStartPageAndAsksBeforeExit() throws Exception {
        EntranceActivity activity = start();
        assertEquals("file:///android_asset/widget/index.html", page(activity).getLastLoadedUrl());

        // Only a key-down is sent, so the confirmation dialog must appear from the down alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(UiStrings.exitConfirmMessage, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click runs the work the click queued on the main thread before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Job 2: device and app info through the page's JavaScript interface. */
    @Test
    public void answersDeviceAndAppInfo() throws Exception {
        // start() runs inside the argument, so this test gets its own freshly started activity
        // like the others.
        ApiModule api = (ApiModule) page(start()).getJavascriptInterface(ScriptProvider.getModuleName());
        // The engine version the app server is told too (manifest meta-data uz_version, by default 1.2.0).
        assertEquals("1.2.0", api.A(0));
        assertEquals("android", api.A(1));
        assertEquals("A0000001", api.A(17));
        assertEquals("Start", api.A(18));
        assertEquals("1.0.0", api.A(20));
    }

    /** The start sets up the page's WebView (WebViewConfigurator) and the network layer's authenticator. */
    @Test
    public void setsUpPageWebViewAndNetwork() throws Exception {
        EntranceActivity activity = start();
        WebSettings settings = ((SimpleWebView) AppCore.from(activity).getRootWindow().getPage()).getWebView().getSettings();
        assertTrue(settings.getUseWideViewPort());
        assertEquals(100, settings.getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        // The default is JVM-wide, set by whichever sandbox's start ran: its class is compared by name.
        assertEquals(CredentialAuthenticator.class.getName(), Authenticator.getDefault().getClass().getName());
    }
}
