/*
 * Starts EntranceActivity, waits for the app's root window, and takes the ApiModule that the root
 * page's WebView exposes under the script provider's module name. RecordingWebView records the
 * scripts the page evaluates. callback() takes them and returns the last one, and answer() builds
 * the exact script expected for callback id 1.
 */
package com.evdavex.stable.module3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppCore;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The started app's root page as its script sees it: its bridge and the callbacks it receives
 * (the views shown: ScriptPages.findText).
 */
class ApiPage {
    final EntranceActivity activity;
    final ApiModule api;

    ApiPage() throws InterruptedException {
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Polls up to 300 rounds, 10 ms apart (about 3 s), running the main looper each round,
        // because the root window is not there right after setup.
        for (int i = 0; i < 300 && AppCore.from(activity).getRootWindow() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        SimpleWebView page = (SimpleWebView) AppCore.from(activity).getRootWindow().getPage();
        api = (ApiModule) shadowOf(page.getWebView()).getJavascriptInterface(ScriptProvider.getModuleName());
        // Takes the scripts recorded during startup, so that later callback() calls see only
        // scripts caused by the test.
        RecordingWebView.takeScripts();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last callback script the page received, null when none. */
    static String callback() {
        idle();
        List<String> scripts = RecordingWebView.takeScripts();
        // Only the last script taken counts, so an earlier script from the same step is ignored.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /** The script that answers callback "1" with the result. */
    static String answer(String json) {
        return "api.callback(\"1\"," + json + ",null,true);";
    }
}
