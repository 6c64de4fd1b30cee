/*
 * Adapts an AudioPlayer to MediaController.Player and holds the playback options until the player
 * exists. The loop, mute and rate setters only store fields. start passes those fields to the
 * player through setPlayOptions before every reload. prepare creates the AudioPlayer on the first
 * start and applies the stored source and any seek requested earlier. AudioPlayer callbacks become
 * AudioEventSender calls, and while audio plays a Handler ticker posts time updates lined up to
 * whole seconds. Position, duration, buffer and playing queries return 0 or false until the player
 * exists.
 */
package com.evdavex.stable.audio2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.audio.AudioEventListener;
import com.evdavex.stable.audio.AudioPlayer;
import com.evdavex.stable.player.MediaController;

class PlayerController implements MediaController.Player {

    private final Context context;
    private MediaController videoView;
    private AudioPlayer player;
    private Uri source;
    boolean autoPlay = true;
    boolean loop;
    Float playbackRate;
    boolean muted;
    private AudioEventSender listener;
    private int seekPosition;
    private Handler handler;
    /**
     * Never cleared, so prepare builds the AudioPlayer at most once for each controller, even
     * after stop has released it.
     */
    private boolean initialized;

    // Reports the position and reschedules itself at the next whole second while playing.
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            int position = reportProgress();
            // The ticker stops once playback is no longer running, and the next start posts it
            // again.
            if (isPlaying()) {
                // Delays until the next whole second. At 3,250 ms the delay is 750, so the next
                // tick lands at 4,000. At exactly 4,000 ms the delay is a full 1,000.
                scheduleProgress(1000 - (position % 1000));
            }
        }
    };

    private AudioEventListener playerListener = new AudioEventListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            if (listener != null) {
                listener.sendProgress(percent);
            }

        }

        @Override
        public void onCompletion() {
            if (listener != null) {
                listener.sendEnded();
            }
        }

        @Override
        public void onError(String message) {
            if (listener != null) {
                listener.sendError(message);
            }
        }

        @Override
        public boolean onInfo(int what, int extra) {
            // Returns false for every info code.
            return false;
        }

        @Override
        public void onPrepared() {
            // A prepared player is reported to the script as a pause event.
            if (listener != null) {
                listener.sendPause();
            }
        }

        @Override
        public void onStart() {
            // Links the bar to this player and shows it once playback actually begins.
            attachVideoView();
            if (listener != null) {
                listener.sendPlay();
            }
        }
    };

    private void attachVideoView() {
        if (videoView != null) {
            videoView.setPlayer(this);
            videoView.setEnabled(true);
            videoView.showControls(0);
        }
    }

    private int reportProgress() {
        if (player == null) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        if (duration > 0) {
            // Converts both values to whole seconds. No time update is sent while the duration is
            // still 0 or less.
            notifyTime(position / 1000, duration / 1000);
        }
        return position;
    }

    private void scheduleProgress(long delay) {
        if (handler == null) {
            // The Handler is bound to the looper of the thread that first schedules a tick.
            handler = new Handler(Looper.myLooper());
        }
        handler.postDelayed(progressTicker, delay);
    }

    private void notifyTime(int currentTime, int duration) {
        if (listener != null) {
            listener.sendTimeUpdate(currentTime, duration);
        }
    }

    PlayerController(Context context) {
        this.context = context;
    }

    public final void release() {
        stop();
    }

    public final void setLoop(boolean loop) {
        this.loop = loop;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void setVideoView(MediaController view) {
        if (view != null) {
            replaceVideoView(view);
        } else {
            replaceVideoView(null);
        }
    }

    public void replaceVideoView(MediaController newView) {
        if (videoView != null) {
            // Unlinks the old bar from this player before switching to the new one.
            videoView.setPlayer(null);
        }
        videoView = newView;
        attachVideoView();
    }

    public final void setListener(AudioEventSender listener) {
        this.listener = listener;
    }

    public final void setPlaybackRate(Float rate) {
        this.playbackRate = rate;
    }

    public final void setSource(Uri source) {
        this.source = source;
        // Before the player exists the source is only stored, and prepare applies it later.
        if (player != null) {
            player.setUri(source);
        }
    }

    public final void setVolume(float volume) {

    }

    private void cancelProgress() {
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
    }

    private void prepare() {
        if (initialized) {
            return;
        }
        initialized = true;
        player = new AudioPlayer(context);
        player.setListener(playerListener);
        if (source != null) {
            player.setUri(source);
        }
        // A pending seek of 0 is the same as no pending seek, which is harmless because both start
        // from the beginning.
        if (seekPosition != 0) {
            player.seekTo(seekPosition);
            seekPosition = 0;
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    public final float getVolume() {
        return 1f;
    }

    public final void stop() {
        if (player != null) {
            // Releases the player but keeps the reference, then cancels any pending tick.
            player.release();
        }
        cancelProgress();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferPercent() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        } else {
            // Before the player exists only the most recent requested position is kept.
            seekPosition = position;
        }
    }

    @Override
    public void start() {
        // prepare must run first because the player may still be null. Options are applied on
        // every start, so changes made since the last start take effect at reload. A zero delay
        // runs the first tick on the next looper pass.
        prepare();
        player.setPlayOptions(loop, muted, playbackRate);
        player.reload();
        scheduleProgress(0);
    }
}
