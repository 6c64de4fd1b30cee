package com.evdavex.stable.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.PageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio page of the start command (start/audio/main.js): song.wav plays on the device's
 * MediaPlayer (5 s long there), and play, pause, seek and its end reach the script.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {
    private final List<String> log = new ArrayList<>();
    private FrameLayout root;

    @Before
    public void startPage() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
                info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return info;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.initialize(activity.getApplicationContext()).setHost(new ConfigLoader(activity));
        root = new FrameLayout(activity);
        activity.setContentView(root);
        ActivityReferer engine = ActivityReferer.create(root);
        engine.setEventListener(new ClientHandler() {
            @Override
            public void onTask(PageEvent event) {
                log.add(event.getName());
            }
        });
        engine.start("file://" + new File("src/test/resources/start/audio/main.js").getAbsolutePath());
        idleFor(0);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(String text) {
        View view = find(root, TextView.class, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleFor(0);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsPausesSeeksAndEnds() {
        tap("Play");
        idleFor(1000);
        tap("Pause");
        // Seek writes currentTime 3 (seconds).
        tap("Seek");
        tap("Play");
        idleFor(2500);
        assertTrue(log.toString(), log.get(1).startsWith("audio play {}, at "));
        assertTrue(log.get(2).startsWith("audio pause {}, at "));
        assertTrue(log.get(3).startsWith("audio play {}, at 30"));
        // The player is let go at the end.
        assertEquals("audio ended {}, at 0 of -1", log.get(4));
    }
}
