/*
 * Starts script pages in Robolectric activities and drives their views as a finger would. `start`
 * writes name and script pairs into a new temp folder and starts AppCore on that folder's main.js
 * while the activity is only created. It then runs the rest of the lifecycle and advances the main
 * looper 100 ms. `startPage` instead runs a resource folder's main.js through an ActivityReferer
 * in a fresh FrameLayout and logs event names. The finders walk the view tree depth-first. Tap and
 * drag build on them and idle the shared main looper after each step, so work the page posts runs
 * before the caller asserts.
 */
package com.evdavex.stable.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.PageEvent;
import com.uzmap.pkg.uzcore.AppCore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Script pages started as the app starts them (AppCore, a window, its script page) from files in
 * a folder: main.js is the start page, the others are pages it names; or a page of the start
 * command run alone in the script runtime. Views found, tapped and dragged as a finger does.
 */
public final class ScriptPages {

    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private ScriptPages() {
    }

    /** Starts main.js of the pages given as name, script, name, script, ... */
    public static Activity start(String... pages) throws Exception {
        // Only create runs here; start, resume and visible are left to the overload so AppCore
        // starts while the activity is merely created.
        return start(Robolectric.buildActivity(Activity.class).create(), pages);
    }

    /**
     * As start, in that created activity: the start page is built while the activity is created,
     * as the app's activity builds it, and then shows.
     */
    public static Activity start(ActivityController<Activity> created, String... pages) throws Exception {
        Activity activity = created.get();
        // Each call gets its own new folder, so pages written by earlier calls never mix in.
        File dir = Files.createTempDirectory("pages").toFile();
        // Pages come in pairs: pages[i] is the file name and pages[i + 1] its script. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pages.length; i += 2) {
            // Files land straight in the folder; a name with a subfolder fails, as Files.write
            // creates no parent folders.
            Files.write(new File(dir, pages[i]).toPath(), pages[i + 1].getBytes("UTF-8"));
        }
        // The start URL is always main.js in that folder, so one pair must be named main.js; the
        // other files are reached only through it.
        AppCore.from(activity).start(AppSettings.forUrl("file://" + dir.getAbsolutePath() + "/main.js"));
        // The lifecycle moves on only after AppCore has started, the same created-then-started
        // order as a real activity.
        created.start().resume().visible();
        // With Robolectric's paused looper nothing posted runs until idled; 100 ms of looper time
        // lets the page build and show.
        idleFor(100);
        return activity;
    }

    /**
     * Runs src/test/resources/start/NAME/main.js in the script runtime as a WebViewContainer runs
     * it, in the content view of a new activity; the names of the events the page reports go to log.
     */
    public static FrameLayout startPage(String name, final List<String> log) {
        // setup() takes the activity through create, start, resume and visible before the engine
        // exists.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context and its ConfigLoader host are set up before the engine is made.
        AppContext.initialize(activity.getApplicationContext()).setHost(new ConfigLoader(activity));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ActivityReferer engine = ActivityReferer.create(root);
        engine.setEventListener(new ClientHandler() {
            @Override
            public void onTask(PageEvent event) {
                // Only the event's name is kept, appended to the caller's list in arrival order.
                log.add(event.getName());
            }
        });
        // The path is relative to the working directory, so the test must run from the folder
        // holding src/test/resources.
        engine.start("file://" + new File("src/test/resources/start/" + name + "/main.js").getAbsolutePath());
        // Zero runs what is already due on the main looper without moving its clock.
        idleFor(0);
        return root;
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown view with that text, null when none. */
    public static TextView findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there instead of
        // descending.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters of any CharSequence, so styled text still matches a
        // plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first match returns at once, so an
            // earlier branch wins over a later one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that type in the tree, null when none. */
    public static <T> T find(View view, Class<T> type) {
        // The root is tested first, so passing a view of the type returns that view.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view a click on the shown text reaches: its own, or the nearest clickable one holding it. */
    public static View clickable(View root, String text) {
        // The text must be shown: a null from findText makes the loop below throw
        // NullPointerException.
        View view = findText(root, text);
        // The climb stops at a clickable view or when the parent is no longer a View, at the top
        // of the tree. In that case the top view is returned even though it is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the shown text and lets the page answer. */
    public static void tap(View root, String text) {
        // performClick calls the click handling directly, with no touch events.
        clickable(root, text).performClick();
        idleFor(0);
    }

    /** Presses on the middle of the view, moves by dx, dy in ten steps and lets go. */
    public static void drag(Activity activity, View view, float dx, float dy) {
        int[] at = new int[2];
        // The location is in window coordinates, the same space as events given to the decor view.
        view.getLocationInWindow(at);
        // the window's decor view hands its touches to the activity
        drag(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f, dx, dy);
    }

    /**
     * As drag, given to that view alone (past the window's own pull, which takes drags of a page
     * that bounces).
     */
    public static void drag(View view, float dx, float dy) {
        // Coordinates here are local to the view, so its middle is half its width and height.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
    }

    private static void drag(View target, float x, float y, float dx, float dy) {
        // Every event carries this same down time, which ties them into one gesture.
        long down = SystemClock.uptimeMillis();
        touch(target, down, MotionEvent.ACTION_DOWN, x, y);
        // Move i lands at i tenths of the offset: with dx 100 the moves reach x+10, x+20 and so on
        // up to x+100, and the UP repeats that last point.
        for (int i = 1; i <= 10; i++) {
            touch(target, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(target, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View target, long down, int action, float x, float y) {
        // Each touch idles 10 ms first, so later events carry later times and a ten-step drag
        // spans about 110 ms of clock.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched and must not be touched again.
        event.recycle();
        idleFor(10);
    }
}
