package com.evdavex.stable.module3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppCore;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/**
 * The started app's root page as its script sees it: its bridge, the callbacks it receives and
 * the views shown.
 */
class ApiPage {
    final EntranceActivity activity;
    final ApiModule api;

    ApiPage() throws InterruptedException {
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        for (int i = 0; i < 300 && AppCore.from(activity).getRootWindow() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        SimpleWebView page = (SimpleWebView) AppCore.from(activity).getRootWindow().getPage();
        api = (ApiModule) shadowOf(page.getWebView()).getJavascriptInterface(ScriptProvider.getModuleName());
        RecordingWebView.takeScripts();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last callback script the page received, null when none. */
    static String callback() {
        idle();
        List<String> scripts = RecordingWebView.takeScripts();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /** The script that answers callback "1" with the result. */
    static String answer(String json) {
        return "api.callback(\"1\"," + json + ",null,true);";
    }

    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
