package com.evdavex.stable.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.player.MediaController;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.PageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video page of the start command (start/video/main.js): the video plays on the device's
 * MediaPlayer (a 5 s clip), its events reach the script, and it goes full screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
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
        engine.start("file://" + new File("src/test/resources/start/video/main.js").getAbsolutePath());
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
        tap("Seek");
        tap("Play");
        idleFor(2500);
        assertTrue(log.toString(), log.get(1).startsWith("video play {}, state play, at "));
        assertTrue(log.get(2).startsWith("video pause {}, state pause, at "));
        // Played on from 3 s, the 5 s clip ends 2 s later.
        assertEquals("video play {}, state play, at 3000 of 5000", log.get(3));
        assertEquals("video ended null, state finish, at 5000 of 5000", log.get(4));
    }

    @Test
    public void fullScreenTakesTheVideoAndGivesItBack() {
        View video = find(root, VideoComponent2.class, null);
        int width = video.getWidth();
        find(root, MediaController.class, null).clickFullscreenButton();
        idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getWindow().getDecorView().getWidth(), video.getWidth());
        find(dialog.getWindow().getDecorView(), MediaController.class, null).clickFullscreenButton();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertTrue(video.isAttachedToWindow());
        assertEquals(width, video.getWidth());
    }
}
