/*
 * Drives one MediaPlayer at a time to play audio from http URLs, assets or local files, and
 * reports events through an AudioEventListener. load() discards any previous player and picks a
 * data source. It then installs the error, completion, buffering and info callbacks, prepares the
 * player (synchronously for local sources, asynchronously for streams) and starts it through
 * startPlayback. An integer state shared by all methods gates the queries, so getters and seekTo
 * touch the player only once it is prepared. Looping, mute, speed and a pending seek are stored
 * first and applied each time playback starts, and release() frees the player together with the
 * file handle opened for it.
 */
package com.evdavex.stable.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer {
    private int bufferPercent;
    /**
     * Static, so it applies to every instance; when false, http paths take the local-file branch
     * instead of streaming.
     */
    static boolean allowNetwork = true;
    private AudioEventListener listener;
    private Context context;
    private MediaPlayer player;
    /**
     * Owns the descriptor handed to the player and must stay open while the player reads it;
     * release() closes it.
     */
    private Closeable resource;
    private String dataSource;
    private Uri uri;
    private boolean paused;
    /**
     * Lifecycle code as set in this class: 0 idle, 1 data source set, 2 prepared, 3 started, 4
     * paused, 5 completed, -1 error.
     */
    private int state = 0;
    /**
     * Seek in milliseconds requested before the player was ready; startPlayback applies it and
     * seekTo clears it back to 0.
     */
    private int seekPosition;
    private boolean looping;
    private boolean muted;
    /**
     * Null keeps the player's default speed; otherwise it is applied through PlaybackParams at
     * each start.
     */
    private Float speed;

    public final int getBufferPercent() {
        return this.bufferPercent;
    }

    public final int getCurrentPosition() {
        if (isReady()) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Network path: prepareAsync returns at once, and the prepared callback sets state 2 before
     * startPlayback so the pending seek passes isReady.
     */
    private void startPreparing(MediaPlayer player) {
        player.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        AudioPlayer.this.state = 2;
                        AudioPlayer.this.startPlayback(player);
                    }
                });
        player.prepareAsync();
    }

    /**
     * When ready the seek runs now and the pending value becomes 0; otherwise it is stored, e.g.
     * seekTo(5000) before prepare makes startPlayback seek to 5000 later.
     */
    public final void seekTo(int to) {
        if (isReady()) {
            this.player.seekTo(to);
            to = 0;
        }
        this.seekPosition = to;
    }

    public final boolean load(String path) {
        // Resume path: a paused player restarts in place, without reloading, when the path is
        // empty or equals the current source.
        if (this.player != null
                && this.paused
                && (StringUtils.isEmpty(path) || isSameSource(path))) {
            startPlayback(this.player);
            this.paused = false;
            return true;
        }
        // Every other call frees the old player and its file handle before building a new one.
        release();
        this.bufferPercent = 0;
        this.state = 0;
        this.player = new MediaPlayer();
        try {
            boolean useStreaming = allowNetwork && path.startsWith("http");
            if (useStreaming) {
                this.player.setDataSource(path);
            } else {
                if (!PathUtils.isLocalFile(path)) {
                    path = PathUtils.resolvePath(path);
                }
                // Opens an asset or file descriptor; its owning handle goes into resource because
                // the player keeps reading from it until release.
                AudioSourceOpener.AudioSource openSource = AudioSourceOpener.openSource(this.context, path);
                FileDescriptor fileDescriptor = null;
                long offset = 0;
                long length = 0;
                if (openSource != null) {
                    fileDescriptor = openSource.descriptor;
                    offset = openSource.offset;
                    length = openSource.length;
                    this.resource = openSource.closeable;
                }
                // A failed open is reported with extra MEDIA_ERROR_IO and what -1, giving the
                // message 'UNKNOWN > MEDIA_ERROR_IO. File[path]Not Found. '.
                if (fileDescriptor == null) {
                    notifyError(-1, -1004, "File[" + path + "]Not Found. ");
                    return false;
                }
                this.player.setDataSource(fileDescriptor, offset, length);
            }
            // Callbacks are registered before preparing so that prepareAsync failures reach them;
            // error and completion both release the player before telling the listener.
            this.player.setOnErrorListener(
                    new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            AudioPlayer.this.state = -1;
                            AudioPlayer.this.release();
                            AudioPlayer.this.notifyError(what, extra, null);
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also invoke the completion callback.
                            return true;
                        }
                    });
            this.player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // release() below resets state to 0, so after completion the player
                            // reads as idle, not 5.
                            AudioPlayer.this.state = 5;
                            AudioPlayer.this.release();
                            AudioPlayer.this.notifyCompletion();
                        }
                    });
            this.player.setOnBufferingUpdateListener(
                    new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                            AudioPlayer.this.bufferPercent = percent;
                            AudioPlayer.this.notifyBuffering(percent);
                        }
                    });
            this.player.setOnInfoListener(
                    new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // The listener's answer tells MediaPlayer whether the info was
                            // handled; notifyInfo gives false when no listener is set.
                            return AudioPlayer.this.notifyInfo(what, extra);
                        }
                    });
            this.state = 1;
            // Stores the path after any PathUtils resolution, and that is the value isSameSource
            // compares against on resume.
            this.dataSource = path;
            this.paused = false;

            // Local descriptors prepare on the calling thread; streams use prepareAsync, so load
            // returns before playback starts and prepare errors arrive via the error callback.
            if(!useStreaming){
                prepareAndStart(this.player);
            } else {
                startPreparing(this.player);
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            this.state = -1;
            release();
            notifyError(-1, 0, "Catch Exception: " + e.getMessage());
            return false;
        }
    }

    private void prepareAndStart(MediaPlayer player) throws IllegalStateException, IOException {
        player.prepare();
        this.state = 2;
        startPlayback(player);
    }

    private void notifyBuffering(int percent) {
        AudioEventListener audioEventListener = this.listener;
        if (audioEventListener != null) {
            audioEventListener.onBufferingUpdate(percent);
        }
    }

    private void notifyCompletion() {
        AudioEventListener audioEventListener = this.listener;
        if (audioEventListener != null) {
            audioEventListener.onCompletion();
        }
    }

    /**
     * Builds 'WHAT > EXTRA' and appends detail after '. '; a what other than UNKNOWN or
     * SERVER_DIED prints 'UNKNOWN', and an unrecognized extra prints MEDIA_ERROR_IO. Example: what
     * 100, extra -110 gives 'MEDIA_ERROR_SERVER_DIED > MEDIA_ERROR_TIMED_OUT'. Nothing is built
     * without a listener.
     */
    private void notifyError(int what, int extra, String detail) {
        if (this.listener != null) {
            String errorName;
            StringBuilder sb = new StringBuilder();
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                errorName = "MEDIA_ERROR_UNKNOWN";
            } else if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                errorName = "UNKNOWN";
            } else {
                errorName = "MEDIA_ERROR_SERVER_DIED";
            }
            sb.append(errorName);
            if (extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                if (extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    if (extra != MediaPlayer.MEDIA_ERROR_IO) {
                        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            sb.append(" > MEDIA_ERROR_TIMED_OUT");
                        } else {
                            sb.append(" > MEDIA_ERROR_IO");
                        }
                    } else {
                        sb.append(" > MEDIA_ERROR_IO");
                    }
                } else {
                    sb.append(" > MEDIA_ERROR_MALFORMED");
                }
            } else {
                sb.append(" > MEDIA_ERROR_UNSUPPORTED");
            }
            String message = sb.toString();
            if (detail != null) {
                message = message + ". " + detail;
            }
            this.listener.onError(message);
        }
    }

    private boolean notifyInfo(int what, int extra) {
        AudioEventListener audioEventListener = this.listener;
        if (audioEventListener != null) {
            return audioEventListener.onInfo(what, extra);
        }
        return false;
    }

    /**
     * Used both for the first start and for resume, so stored options are reapplied each time:
     * pending seek, looping, volume 0 or 1 on both channels, then speed.
     */
    private void startPlayback(MediaPlayer player) {
        int position = this.seekPosition;
        if (position != 0) {
            // The public seekTo requires isReady(); every caller has already set state 2 or 4, so
            // the seek runs and seekPosition is cleared.
            seekTo(position);
        }
        player.setLooping(this.looping);
        player.setVolume(this.muted ? 0 : 1, this.muted ? 0 : 1);
        if (this.speed != null) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(this.speed));
        }
        player.start();
        this.state = 3;
        notifyStarted();
    }

    /**
     * Exact string match; a null current source never matches.
     */
    private boolean isSameSource(String path) {
        String current = this.dataSource;
        return current != null && current.equals(path);
    }

    public final void setListener(AudioEventListener audioEventListener) {
        this.listener = audioEventListener;
    }

    /**
     * Looping, muting and speed are applied to the player each time playback starts.
     */
    public final void setPlayOptions(boolean looping, boolean muted, Float speed) {
        this.looping = looping;
        this.muted = muted;
        this.speed = speed;
    }

    /**
     * Stored only for reload(); it also drops any pending seek, so the new source starts from 0
     * unless seekTo is called again.
     */
    public final void setUri(Uri uri) {
        this.uri = uri;
        this.seekPosition = 0;
    }

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Excludes state 1 because getDuration, getCurrentPosition and seekTo are not valid on an
     * unprepared MediaPlayer.
     */
    private boolean isReady() {
        return (this.player == null || this.state == -1 || this.state == 0 || this.state == 1) ? false : true;
    }

    /**
     * Pausing is reported through the listener's onPrepared callback, since the listener has no
     * pause method.
     */
    private void notifyPaused() {
        AudioEventListener audioEventListener = this.listener;
        if (audioEventListener != null) {
            audioEventListener.onPrepared();
        }
    }

    private void notifyStarted() {
        AudioEventListener audioEventListener = this.listener;
        if (audioEventListener != null) {
            audioEventListener.onStart();
        }
    }

    /**
     * -1 means no prepared player exists.
     */
    public final int getDuration() {
        if (isReady()) {
            return this.player.getDuration();
        }
        return -1;
    }

    public final boolean isPlaying() {
        return isReady() && this.player.isPlaying();
    }

    /**
     * Only a playing player is paused; paused=true lets a later load() with the same or an empty
     * path resume instead of reloading.
     */
    public void pause() {
        if (isReady() && this.player.isPlaying()) {
            this.player.pause();
            this.state = 4;
            this.paused = true;
            notifyPaused();
        }
    }

    /**
     * Goes through load(), so a paused player on the same source resumes rather than restarting;
     * does nothing when no Uri is set.
     */
    public final void reload() {
        if (this.uri != null) {
            load(this.uri.toString());
        }
    }

    /**
     * If MediaPlayer.release throws, the fields keep their values but the handle is still closed;
     * with no player, nothing is done, resource included.
     */
    public void release() {
        if (this.player != null) {
            try {
                this.player.release();
                this.player = null;
                this.paused = false;
                this.state = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileUtils.closeQuietly(this.resource);
        }
    }
}
