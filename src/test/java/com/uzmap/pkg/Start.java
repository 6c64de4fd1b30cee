package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The start command: starts the app (EntranceActivity) under Robolectric and plays the part of
 * the page's JavaScript, reading one command a line from -Dinput=FILE (or "-" for stdin):
 * <pre>
 * A code                      attribute, e.g. A 3
 * G code {json}               action code with its arguments
 * E module method {json}      native module method
 * ES module method            native module method without arguments
 * tap TEXT                    clicks the shown dialog button or view with that text
 * back                        presses the back key
 * shot FILE                   saves a PNG of the activity's window
 * wait MS                     lets the app run for a while
 * # ...                       a comment
 * </pre>
 * A call's arguments get a callback id ("cbId") when they have none, as the page's script gives
 * them; every result and every callback the page receives is printed.
 * Run: mvn -q -B test -Dtest=Start -Dwidget=DIR -Dinput=FILE
 */
@RunWith(StartRunner.class)
@Config(shadows = {RecordingWebView.class, PrintingConsole.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final PrintStream out = System.out;
    private Activity activity;
    private int nextCallback = 1;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("input");
        Assume.assumeTrue("no -Dinput given", input != null && !input.isEmpty());
        ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        activity = controller.get();
        waitForStart();
        report();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                "-".equals(input) ? System.in : new FileInputStream(input), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                out.println("! " + e);
            }
            idle();
            printCallbacks();
        }
        reader.close();
        controller.pause().stop().destroy();
    }

    /** Runs the main thread until the root window or a dialog shows (the config is read on a thread). */
    private void waitForStart() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            AppCore core = AppCore.from(activity);
            if ((core != null && core.getRootWindow() != null) || ShadowDialog.getLatestDialog() != null
                    || activity.isFinishing()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report() {
        AppCore core = AppCore.from(activity);
        c root = core != null ? core.getRootWindow() : null;
        if (root != null && root.getPage() instanceof SimpleWebView) {
            WebView webView = ((SimpleWebView) root.getPage()).getWebView();
            out.println("window " + root.getName() + ": " + shadowOf(webView).getLastLoadedUrl());
        } else if (root != null) {
            out.println("window " + root.getName() + ": " + root.getCurrentUrl());
        } else {
            out.println("no window");
        }
        printDialog();
    }

    private void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), text);
        out.println("dialog:" + text);
    }

    private void collectTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                text.append(view instanceof Button ? " [" + t + "]" : " " + t);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), text);
            }
        }
    }

    /** The api module the top window's page registered as its JavaScript interface. */
    private ApiModule api() {
        AppCore core = AppCore.from(activity);
        c window = core != null ? core.getTopWindow() : null;
        if (window == null || !(window.getPage() instanceof SimpleWebView)) {
            throw new IllegalStateException("no page");
        }
        WebView webView = ((SimpleWebView) window.getPage()).getWebView();
        Object api = shadowOf(webView).getJavascriptInterface(ScriptProvider.getModuleName());
        if (!(api instanceof ApiModule)) {
            throw new IllegalStateException("the page has no " + ScriptProvider.getModuleName());
        }
        return (ApiModule) api;
    }

    private String withCallback(String json) throws Exception {
        JSONObject args = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        if (!args.has("cbId")) {
            args.put("cbId", String.valueOf(nextCallback++));
        }
        return args.toString();
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String cmd = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        if ("A".equals(cmd)) {
            out.println("= " + api().A(Integer.parseInt(rest.trim())));
        } else if ("G".equals(cmd)) {
            String[] p = rest.split("\\s+", 2);
            out.println("= " + api().G(Integer.parseInt(p[0]), withCallback(p.length > 1 ? p[1] : null)));
        } else if ("E".equals(cmd)) {
            String[] p = rest.split("\\s+", 3);
            out.println("= " + api().E(p[0], p[1], withCallback(p.length > 2 ? p[2] : null)));
        } else if ("ES".equals(cmd)) {
            String[] p = rest.split("\\s+", 2);
            out.println("= " + api().ES(p[0], p[1]));
        } else if ("tap".equals(cmd)) {
            tap(rest);
        } else if ("back".equals(cmd)) {
            back();
        } else if ("shot".equals(cmd)) {
            shot(new File(rest));
        } else if ("wait".equals(cmd)) {
            long end = System.currentTimeMillis() + Long.parseLong(rest.trim());
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(10);
            }
        } else {
            out.println("! unknown command");
        }
        idle();
        printDialog();
    }

    private void printCallbacks() {
        for (String script : RecordingWebView.takeScripts()) {
            out.println("callback " + script);
        }
    }

    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && clickText(dialog.getWindow().getDecorView(), text)) {
            return;
        }
        if (!clickText(activity.getWindow().getDecorView(), text)) {
            out.println("! nothing shows " + text);
        }
    }

    private boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target != null && target.isClickable() ? target : view).performClick();
            out.println("tapped " + text);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            out.println("back: dialog");
            return;
        }
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        out.println("back: " + (down ? "taken" : "not taken") + (activity.isFinishing() ? ", finishing" : ""));
    }

    private void shot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        out.println("saved " + file + " " + width + "x" + height);
    }
}
