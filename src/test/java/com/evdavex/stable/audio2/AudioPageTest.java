package com.evdavex.stable.audio2;

import static com.evdavex.stable.config.ScriptPages.idleFor;
import static com.evdavex.stable.config.ScriptPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.ScriptPages;
import com.uzmap.pkg.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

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
        Device.media(5000);
        root = ScriptPages.startPage("audio", log);
    }

    @Test
    public void playsPausesSeeksAndEnds() {
        tap(root, "Play");
        idleFor(1000);
        tap(root, "Pause");
        // Seek writes currentTime 3 (seconds).
        tap(root, "Seek");
        tap(root, "Play");
        idleFor(2500);
        assertTrue(log.toString(), log.get(1).startsWith("audio play {}, at "));
        assertTrue(log.get(2).startsWith("audio pause {}, at "));
        assertTrue(log.get(3).startsWith("audio play {}, at 3 of "));
        // The player is let go at the end.
        assertEquals("audio ended {}, at 0 of -1", log.get(4));
    }

    /** Loop, muted and playbackRate written before play reach the player; speed reads the rate. */
    @Test
    public void loopMutedAndRateReachThePlayer() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ScriptPages.find(root, BaseView.class).getHost().getRenderConfig().executeScript(
                "$operator.write('a', {loop: true, muted: true, playbackRate: 0.5}, 'audio');\n"
                        + "console.log('speed ' + $operator.read('a', 'speed', 'audio'));", "audio", 0);
        tap(root, "Play");
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(log.toString(), log.contains("speed 0.5"));
    }
}
