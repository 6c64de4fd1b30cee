/*
 * Drives the running app from a script of text commands. It builds the entrance activity after
 * installing the fake devices, waits for a root window, a dialog or finishing, and prints the
 * start state. Each input line is then dispatched to a handler that calls the page's api module,
 * simulates taps, typing, touches, drags or keys on real views, or moves the clock. After every
 * command the main looper is idled, the showing dialog's texts are printed, then the scripts the
 * page received, then the device report. Output is tagged "> " for the echoed command, "= " for a
 * return value, "! " for an error and "callback " for a received script.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.evdavex.stable.config.ScriptPages;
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
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * The start command: starts the app (EntranceActivity) under Robolectric and plays the part of
 * the page's JavaScript, reading one command a line from -Dinput=FILE (or "-" for stdin):
 * <pre>
 * A code                      attribute, e.g. A 3
 * G code {json}               action code with its arguments
 * E module method {json}      native module method
 * ES module method            native module method without arguments
 * tap TEXT                    clicks the shown dialog button or view with that text
 *                             (or the item of a shown drop-down list); an input it hits takes focus;
 *                             else touches TEXT inside a longer text (a link in rich text)
 * type TEXT                   types TEXT, key by key, into the focused input (else the first shown)
 * touch X Y                   touches the dialog (if one shows) or window at X, Y, pixels of a shot
 * drag TEXT DX DY             drags the view showing TEXT by DX, DY pixels
 * js CODE                     runs a line of script in the top window's script page
 * jsi NAME METHOD [ARG]       calls METHOD of the page's JavaScript interface NAME, as its script would
 * back                        presses the back key
 * shot FILE                   saves a PNG of the activity's window
 * wait MS                     lets the app run for a while
 * answer, device ...          the device's part: see {@link Device} (it prints the intents the
 *                             app starts and the notifications it posts)
 * clock MS                    moves the clock on by MS (media play on, timers fire)
 * frames MS                   moves the clock on by MS drawing the window every 16 ms, as the screen does
 * media MS                    the media the device plays from now on lasts MS (default 5000)
 * # ...                       a comment
 * </pre>
 * A call's arguments get a callback id ("cbId") when they have none, as the page's script gives
 * them; every result and every callback the page receives is printed.
 * Run: mvn -q -B test -Dtest=Start -Dwidget=DIR -Dinput=FILE
 */
@RunWith(StartRunner.class)
@Config(shadows = {RecordingWebView.class, PrintingConsole.class, Device.KeyboardInput.class, Device.CameraSession.class, ShadowImageReader.class, Device.CameraImage.class, Microphone.class, Speaker.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    // Captured once at construction, so all output goes to one stream.
    private final PrintStream out = System.out;
    private Activity activity;
    // Next cbId to hand out: it starts at 1 and grows by one for each call that arrives without a
    // cbId, across the whole run.
    private int nextCallback = 1;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("input");
        // Without -Dinput the test is skipped rather than failed, so an ordinary test run passes
        // over it.
        Assume.assumeTrue("no -Dinput given", input != null && !input.isEmpty());
        // A spinner tells its listener of a new selection once, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The media length, microphone source and device hooks are set before the activity is
        // built, so its start already meets them.
        Device.media(5000);
        Microphone.setUp();
        Device.setUp(out);
        ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        activity = controller.get();
        waitForStart();
        report();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                "-".equals(input) ? System.in : new FileInputStream(input), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Blank lines and "#" comments are skipped before echoing. Every other line is echoed,
            // and a command's exception is printed as "! ..." without ending the loop.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                out.println("! " + e);
            }
            // Runs after every command, including failed ones: first idle, then the received
            // scripts, then the device report.
            idle();
            printCallbacks();
            Device.report(activity, out);
        }
        reader.close();
        // Takes the activity through its remaining lifecycle before the device hooks are torn
        // down.
        controller.pause().stop().destroy();
        Device.tearDown();
    }

    /** Runs the main thread until the root window or a dialog shows (the config is read on a thread). */
    private void waitForStart() throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms, about five seconds. On timeout it returns silently,
        // and report() then prints whatever state exists, possibly "no window".
        for (int i = 0; i < 500; i++) {
            idle();
            AppCore core = AppCore.from(activity);
            // AppCore.from can give null this early, so it is checked before asking for the root
            // window.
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
        // For a SimpleWebView page the URL comes from the WebView shadow's last load; any other
        // page gives the window's own current URL.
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
        // Only the latest dialog is considered, and only while it is showing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), text);
        out.println("dialog:" + text);
    }

    // Depth-first over visible views, skipping hidden subtrees. A message "Exit?" with buttons OK
    // and Cancel prints "dialog: Exit? [OK] [Cancel]". Button is checked inside the TextView case,
    // since a button is a TextView.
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
        Object api = shadowOf(page()).getJavascriptInterface(ScriptProvider.getModuleName());
        // The instanceof check also rejects null, the result when no interface by that name is
        // registered.
        if (!(api instanceof ApiModule)) {
            throw new IllegalStateException("the page has no " + ScriptProvider.getModuleName());
        }
        return (ApiModule) api;
    }

    /** The WebView of the top window's page. */
    private WebView page() {
        AppCore core = AppCore.from(activity);
        c window = core != null ? core.getTopWindow() : null;
        // Uses the top window, not the root, so api calls, js and jsi reach whichever window is
        // currently on top.
        if (window == null || !(window.getPage() instanceof SimpleWebView)) {
            throw new IllegalStateException("no page");
        }
        return ((SimpleWebView) window.getPage()).getWebView();
    }

    private String withCallback(String json) throws Exception {
        // Null, blank or absent JSON becomes an empty object, and an existing cbId is kept. With
        // the counter at 3, {"x":1} is sent with x and cbId "3", and the counter moves to 4.
        JSONObject args = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        if (!args.has("cbId")) {
            args.put("cbId", String.valueOf(nextCallback++));
        }
        return args.toString();
    }

    private void command(String line) throws Exception {
        // The limit of 2 splits off only the command word, so "tap Save file" taps the text "Save
        // file".
        String[] parts = line.split("\\s+", 2);
        String cmd = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        if ("A".equals(cmd)) {
            out.println("= " + api().A(Integer.parseInt(rest.trim())));
        } else if ("G".equals(cmd)) {
            String[] p = rest.split("\\s+", 2);
            // The code is the first token and the rest is JSON that may contain spaces; with no
            // JSON the call carries only a cbId.
            out.println("= " + api().G(Integer.parseInt(p[0]), withCallback(p.length > 1 ? p[1] : null)));
        } else if ("E".equals(cmd)) {
            String[] p = rest.split("\\s+", 3);
            // The limit of 3 keeps the JSON whole after the module and method names.
            out.println("= " + api().E(p[0], p[1], withCallback(p.length > 2 ? p[2] : null)));
        } else if ("ES".equals(cmd)) {
            String[] p = rest.split("\\s+", 2);
            out.println("= " + api().ES(p[0], p[1]));
        } else if ("tap".equals(cmd)) {
            tap(rest);
        } else if ("type".equals(cmd)) {
            type(rest);
        } else if ("touch".equals(cmd)) {
            String[] p = rest.trim().split("\\s+");
            touchAt(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
        } else if ("drag".equals(cmd)) {
            // Splits only before the last two tokens, so the text may contain spaces: "drag Slide
            // me 10 -20" gives "Slide me", "10" and "-20".
            String[] p = rest.trim().split("\\s+(?=\\S+\\s+\\S+$)|\\s+(?=\\S+$)");
            drag(p[0], Float.parseFloat(p[1]), Float.parseFloat(p[2]));
        } else if ("js".equals(cmd)) {
            AppCore core = AppCore.from(activity);
            // Runs with no result callback, so any effect shows only through recorded callbacks or
            // console output.
            core.getTopWindow().getPage().a(rest, (ValueCallback) null);
        } else if ("jsi".equals(cmd)) {
            String[] p = rest.split("\\s+", 3);
            Object target = shadowOf(page()).getJavascriptInterface(p[0]);
            Object[] args = p.length > 2 ? new Object[] {p[2]} : new Object[0];
            // Calls every public @JavascriptInterface method with this name and argument count,
            // passing the optional argument as one String. Each matching overload runs and prints;
            // with no match nothing is printed.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(p[1]) && m.getParameterCount() == args.length
                        && m.isAnnotationPresent(JavascriptInterface.class)) {
                    out.println("= " + m.invoke(target, args));
                }
            }
        } else if ("back".equals(cmd)) {
            back();
        } else if ("shot".equals(cmd)) {
            shot(new File(rest));
        } else if ("answer".equals(cmd)) {
            Device.answer(activity, "grant".equals(rest.trim()), out);
        } else if ("device".equals(cmd)) {
            Device.command(activity, rest, out);
        } else if ("wait".equals(cmd)) {
            // Waits in real time, running the main thread's due tasks every 10 ms; clock and
            // frames advance time through ScriptPages.idleFor instead.
            long end = System.currentTimeMillis() + Long.parseLong(rest.trim());
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(10);
            }
        } else if ("frames".equals(cmd)) {
            View decor = activity.getWindow().getDecorView();
            // The canvas is at least 1x1, since Bitmap.createBitmap rejects zero sizes before
            // layout.
            Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
            // Steps of 16 ms with a shorter last step: frames 40 advances 16, 16 and 8, drawing
            // the window after each.
            for (long ms = Long.parseLong(rest.trim()); ms > 0; ms -= 16) {
                ScriptPages.idleFor(Math.min(16, ms));
                decor.draw(frame);
            }
        } else if ("clock".equals(cmd)) {
            ScriptPages.idleFor(Long.parseLong(rest.trim()));
        } else if ("media".equals(cmd)) {
            Device.media(Integer.parseInt(rest.trim()));
        } else {
            out.println("! unknown command");
        }
        // Every command ends this way, so a dialog the command opened is printed right after it.
        idle();
        printDialog();
    }

    private void printCallbacks() {
        for (String script : RecordingWebView.takeScripts()) {
            out.println("callback " + script);
        }
    }

    private void tap(String text) {
        // Order of search: an item of a showing drop-down list, then a showing dialog, then the
        // activity window, and finally the text inside a longer text.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        if (popup != null && popup.isShowing() && popup.getListView() != null) {
            ListAdapter items = popup.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                // Items match by their String.valueOf form, so an adapter of plain strings matches
                // exactly.
                if (text.equals(String.valueOf(items.getItem(i)))) {
                    popup.performItemClick(i);
                    out.println("tapped " + text);
                    return;
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && clickText(dialog.getWindow().getDecorView(), text)) {
            return;
        }
        if (!clickText(activity.getWindow().getDecorView(), text)
                && !touchInText(activity.getWindow().getDecorView(), text)) {
            out.println("! nothing shows " + text);
        }
    }

    /** Touches the middle of TEXT inside a longer text (a link in rich text). */
    private boolean touchInText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only TextViews already laid out are tried, since the touch point comes from their
        // Layout.
        if (view instanceof TextView && ((TextView) view).getLayout() != null) {
            TextView textView = (TextView) view;
            int at = textView.getText().toString().indexOf(text);
            if (at >= 0) {
                Layout layout = textView.getLayout();
                // For "terms" at offset 10, the middle is offset 12. x is that character's
                // horizontal position plus the left padding, and y is the middle of its line plus
                // the top padding, both in the TextView's own coordinates.
                int middle = at + text.length() / 2;
                int line = layout.getLineForOffset(middle);
                float x = layout.getPrimaryHorizontal(middle) + textView.getTotalPaddingLeft();
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + textView.getTotalPaddingTop();
                long now = SystemClock.uptimeMillis();
                textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up follows the down by 50 ms at the same point, so it reads as a tap rather
                // than a long press.
                textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                out.println("tapped " + text + " in text");
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (touchInText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean clickText(View root, String text) {
        // A missing text returns false, so tap() can go on to look elsewhere.
        if (ScriptPages.findText(root, text) == null) {
            return false;
        }
        View target = ScriptPages.clickable(root, text);
        // Touch-focusable views such as inputs take focus, so a following type command reaches the
        // input that was tapped.
        if (target.isFocusableInTouchMode()) {
            target.requestFocus();
        }
        target.performClick();
        out.println("tapped " + text);
        return true;
    }

    /** Presses on the middle of the view showing the text, moves by dx, dy in ten steps and lets go. */
    private void drag(String text, float dx, float dy) {
        // Searches only the activity's window, not a showing dialog.
        View view = ScriptPages.findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            out.println("! nothing shows " + text);
            return;
        }
        ScriptPages.drag(activity, view, dx, dy);
        out.println("dragged " + text);
    }

    /** Types the text key by key at the cursor of the focused input, else of the first shown one. */
    private void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes precedence over the activity's window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        View focused = root.findFocus();
        EditText edit = focused instanceof EditText ? (EditText) focused : findEditText(root);
        if (edit == null) {
            out.println("! no input shows");
            return;
        }
        edit.requestFocus();
        for (int i = 0; i < text.length(); i++) {
            // Each key replaces the current selection, or inserts at the cursor when nothing is
            // selected. A reversed selection is ordered by min and max, and a cursor of -1 clamps
            // to 0, so a field without a cursor gets the text at its start.
            int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
            int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
            edit.getText().replace(start, end, text.substring(i, i + 1));
            // Idling after each key lets text watchers and posted work run per character.
            idle();
        }
        out.println("typed " + text);
    }

    private EditText findEditText(View view) {
        // Returns the first visible EditText found depth-first, skipping hidden subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Touches X, Y (pixels of a shot: a shown dialog stands in its middle) and lets go at once,
     * then lets the screen draw its frames for half a second, as a device does.
     */
    private void touchAt(float x, float y) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        // The printed label keeps the coordinates as given, before the dialog offset is applied.
        String at = (int) x + "," + (int) y;
        View decor = activity.getWindow().getDecorView();
        View target = inDialog ? dialog.getWindow().getDecorView() : decor;
        if (inDialog) {
            // The dialog is taken as centred in the window. On a 1080x1920 window with an 800x600
            // dialog, 540,960 becomes 400,300 inside the dialog.
            x -= (decor.getWidth() - target.getWidth()) / 2f;
            y -= (decor.getHeight() - target.getHeight()) / 2f;
        }
        long down = SystemClock.uptimeMillis();
        // Down and up share one event time, so the release follows at once.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, x, y, 0);
            if (inDialog) {
                dialog.dispatchTouchEvent(event);
            } else {
                activity.dispatchTouchEvent(event);
            }
            event.recycle();
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(target.getWidth(), 1), Math.max(target.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // 50 rounds of running due tasks, redrawing the target into a throwaway bitmap and
        // sleeping 10 ms; ScriptPages.idleFor(500) then advances the looper clock as well.
        for (int i = 0; i < 50; i++) {
            idle();
            target.draw(new Canvas(frame));
            Thread.sleep(10);
        }
        ScriptPages.idleFor(500);
        out.println("touched " + at + (inDialog ? " in the dialog" : ""));
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The key goes to the dialog's window as the device sends it; a plain dialog cancels.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // " (kept)" marks a dialog that took the back key but stayed open.
            out.println("back: dialog" + (dialog.isShowing() ? " (kept)" : ""));
            return;
        }
        // The down event's return value tells whether the activity consumed the key.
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
        // The screen stamps a frame with its time; unstamped (0), a window's slide-in draws at its start, off screen.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // Draws a showing dialog centred over the window, the same placement touchAt assumes,
            // so pixels of a shot line up with touch coordinates.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // Creates missing parent directories; a bare file name has no parent and is written in the
        // working directory.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream stream = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        out.println("saved " + file + " " + width + "x" + height);
    }
}
