package com.evdavex.stable.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.identity.AppSettings;
import com.uzmap.pkg.uzcore.AppCore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Script pages started as the app starts them (AppCore, a window, its script page) from files in
 * a folder: main.js is the start page, the others are pages it names.
 */
public final class ScriptPages {

    private ScriptPages() {
    }

    /** Starts main.js of the pages given as name, script, name, script, ... */
    public static Activity start(String... pages) throws Exception {
        return start(Robolectric.buildActivity(Activity.class).create(), pages);
    }

    /**
     * As start, in that created activity: the start page is built while the activity is created,
     * as the app's activity builds it, and then shows.
     */
    public static Activity start(ActivityController<Activity> created, String... pages) throws Exception {
        Activity activity = created.get();
        File dir = Files.createTempDirectory("pages").toFile();
        for (int i = 0; i < pages.length; i += 2) {
            Files.write(new File(dir, pages[i]).toPath(), pages[i + 1].getBytes("UTF-8"));
        }
        AppCore.from(activity).start(AppSettings.forUrl("file://" + dir.getAbsolutePath() + "/main.js"));
        created.start().resume().visible();
        idleFor(100);
        return activity;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown view with that text, null when none. */
    public static TextView findText(View view, String text) {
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

    /** Presses on the middle of the view, moves by dx, dy in ten steps and lets go. */
    public static void drag(Activity activity, View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(activity, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(activity, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idleFor(10);
    }
}
