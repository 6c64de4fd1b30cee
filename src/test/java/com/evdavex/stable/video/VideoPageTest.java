/*
 * Starts the video script page with the shadow media player set to a 5 s clip. It drives the page
 * through its buttons and through the media controller's full-screen button. The log list gets the
 * script's event lines, and the first test checks them by index. The other two tests check that
 * full screen moves the video view into a dialog and back without losing its width or pausing
 * playback.
 */
package com.evdavex.stable.video;

import static com.evdavex.stable.config.ScriptPages.find;
import static com.evdavex.stable.config.ScriptPages.idleFor;
import static com.evdavex.stable.config.ScriptPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.player.MediaController;
import com.uzmap.pkg.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The video page of the start command (start/video/main.js): the video plays on the device's
 * MediaPlayer (a 5 s clip), its events reach the script, and it goes full screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    /**
     * Filled by the page in order. The tests read the first play event at index 1.
     */
    private final List<String> log = new ArrayList<>();
    private FrameLayout root;

    @Before
    public void startPage() {
        // Runs before the page starts, so the players the page creates get the 5000 ms duration.
        Device.media(5000);
        root = ScriptPages.startPage("video", log);
    }

    @Test
    public void playsPausesSeeksAndEnds() {
        tap(root, "Play");
        idleFor(1000);
        tap(root, "Pause");
        tap(root, "Seek");
        tap(root, "Play");
        // The 2500 ms idle is more than the 2000 ms left after the seek to 3 s, so the ended event
        // has fired by the checks.
        idleFor(2500);
        // The first play and pause positions depend on timing, so only their prefixes are checked.
        assertTrue(log.toString(), log.get(1).startsWith("video play {}, state play, at "));
        assertTrue(log.get(2).startsWith("video pause {}, state pause, at "));
        // Played on from 3 s, the 5 s clip ends 2 s later.
        assertEquals("video play {}, state play, at 3000 of 5000", log.get(3));
        assertEquals("video ended null, state finish, at 5000 of 5000", log.get(4));
    }

    @Test
    public void fullScreenTakesTheVideoAndGivesItBack() {
        View video = find(root, VideoContainerView.class);
        // The inline width, which must be back after full screen ends.
        int width = video.getWidth();
        find(root, MediaController.class).clickFullscreenButton();
        // Runs the posted work that opens the full-screen dialog.
        idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The same view is shown in the dialog, at the dialog's full width.
        assertEquals(dialog.getWindow().getDecorView().getWidth(), video.getWidth());
        find(dialog.getWindow().getDecorView(), MediaController.class).clickFullscreenButton();
        idleFor(0);
        assertFalse(dialog.isShowing());
        // The view is back in the page's window, at its first width.
        assertTrue(video.isAttachedToWindow());
        assertEquals(width, video.getWidth());
    }

    @Test
    public void aPlayingVideoPlaysOnInFullScreenAndBack() {
        tap(root, "Play");
        idleFor(1000);
        VideoContainerView video = find(root, VideoContainerView.class);
        find(root, MediaController.class).clickFullscreenButton();
        // Half a second in full screen. The video must still report playing, and no pause event
        // may appear in the log.
        idleFor(500);
        assertTrue(log.toString(), video.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), MediaController.class).clickFullscreenButton();
        idleFor(500);
        assertTrue(log.toString(), video.isPlaying());
        assertFalse(log.toString(), log.toString().contains("video pause"));
    }
}
