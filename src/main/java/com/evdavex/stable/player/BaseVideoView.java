package com.evdavex.stable.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.Map;

/**
 * The platform's surface video view with its MediaPlayer callbacks passed on by name, and this
 * runtime's MediaController as its control bar.
 */
public class BaseVideoView extends android.widget.VideoView implements MediaController.Player {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaController controller;

    public BaseVideoView(Context context) {
        super(context);
        // The size and buffering listeners belong to the MediaPlayer, which exists only once
        // prepared, so they are set on it here.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(videoSizeChangedListener);
                mp.setOnBufferingUpdateListener(bufferingUpdateListener);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (controller != null) {
                    controller.setEnabled(true);
                    controller.showTemporarily();
                }
            }
        });
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setInfoListener(MediaPlayer.OnInfoListener listener) {
        setOnInfoListener(listener);
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        setOnErrorListener(listener);
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(listener);
    }

    public void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    public void loadUri(Uri uri, Map<String, String> headers) {
        setVideoURI(uri, headers);
    }

    public void releaseMedia() {
        stopPlayback();
    }

    /**
     * The controller drives this view; null unbinds the one bound before.
     */
    public void setController(MediaController controller) {
        if (this.controller != null && this.controller != controller) {
            this.controller.setPlayer(null);
        }
        this.controller = controller;
        if (controller != null) {
            controller.setPlayer(this);
        }
    }
}
