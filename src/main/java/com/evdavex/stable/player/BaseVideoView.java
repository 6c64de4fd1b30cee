/*
 * Keeps one MediaPlayer per loaded uri and a prepared flag that every player query checks first,
 * since a MediaPlayer gives durations and positions only after preparation. Starts and seeks asked
 * for early are stored and replayed in onPrepared after the outside listener has run. The surface
 * holder is tracked through the SurfaceHolder callback and given to the player whenever both
 * exist, whichever comes first. releaseMedia resets the state before each new load, and
 * setController binds this view and the controller both ways.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;

/**
 * A surface that plays one video on its own MediaPlayer: the player is opened as soon as a uri is
 * loaded and shows its picture on the surface once the surface exists. Its MediaPlayer callbacks
 * are passed on by name, and this runtime's MediaController is its control bar.
 */
public class BaseVideoView extends SurfaceView implements MediaController.Player, SurfaceHolder.Callback {
    private MediaPlayer player;
    /**
     * True from onPrepared until an error or release.
     */
    private boolean prepared;
    // A start or seek asked for before the player is prepared runs once it is.
    private boolean startWhenPrepared;
    /**
     * 0 means no pending seek, so a seek to position 0 before preparation is not stored.
     */
    private int seekWhenPrepared;
    /**
     * Last percent from the buffering callback; back to 0 after release.
     */
    private int bufferPercent;
    /**
     * Null while no surface exists; a player made then gets its display in surfaceCreated.
     */
    private SurfaceHolder surface;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaController controller;

    public BaseVideoView(Context context) {
        super(context);
        // Registers for surface created and destroyed calls so the display can be attached and
        // detached.
        getHolder().addCallback(this);
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    /**
     * Opens the uri on a new player, preparing it in the background; a source that cannot be
     * opened is reported to the error listener.
     */
    public void loadUri(Uri uri, Map<String, String> headers) {
        // Any earlier player is reset and released first, so one view never holds two players.
        releaseMedia();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The outside listener hears of preparation before any stored seek or start runs.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // The seek runs before the start, so playback begins at the asked position.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
                // The controller is enabled only now, when duration and position are real.
                if (controller != null) {
                    controller.setEnabled(true);
                    controller.showTemporarily();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing prepared makes getDuration give -1 and getCurrentPosition 0; when no
                // listener handles the error, false is returned and MediaPlayer then calls the
                // completion listener.
                prepared = false;
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            // An app asset is read from the package through its descriptor.
            AssetFileDescriptor asset = MediaAssets.openAssetDescriptor(getContext(), uri);
            if (asset != null) {
                // The descriptor with its start offset and length points at the asset's slice of
                // the package file.
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                try {
                    asset.close();
                } catch (Exception e) {
                    // The player keeps its own copy of the descriptor and plays on.
                }
            } else {
                // Other uris go through the context, with the headers for network sources.
                player.setDataSource(getContext(), uri, headers);
            }
            // Attached now only if the surface already exists; otherwise surfaceCreated does it.
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; preparation finishes in the onPrepared callback above.
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) {
                // A failure while opening is reported with the codes of an unknown IO error, and
                // prepared stays false.
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void releaseMedia() {
        if (player != null) {
            // Reset stops the old player before release frees it; null marks that no player
            // exists.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
        bufferPercent = 0;
    }

    /**
     * The controller drives this view; null unbinds the one bound before.
     */
    public void setController(MediaController controller) {
        // The old controller is unbound only when it is a different one, so setting the same
        // controller again keeps it bound.
        if (this.controller != null && this.controller != controller) {
            this.controller.setPlayer(null);
        }
        this.controller = controller;
        if (controller != null) {
            controller.setPlayer(this);
        }
    }

    @Override
    public void start() {
        // Before preparation the start is only remembered and runs in onPrepared.
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Also cancels a start still waiting for preparation.
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        // -1 before preparation, when no duration is known.
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player may already exist, since loadUri can run before the surface is created.
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached as the surface goes away, so the player no longer draws to it.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
