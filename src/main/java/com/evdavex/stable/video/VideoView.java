/*
 * Wraps an Android MediaPlayer through BaseVideoView and registers itself for every player
 * callback. Those callbacks become a PlayerState plus a 0 or 1 speed factor, which are fanned out
 * to the state, rate, progress and metadata listener lists. Looping, mute and requested rate are
 * kept in fields. They are pushed to the current player at once if one exists, and again in
 * onPrepared, which captures the player instance. While playing, a Runnable posted on the view's
 * queue reports position about once a second and reschedules itself; pausing or releasing removes
 * it.
 */
package com.evdavex.stable.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.player.BaseVideoView;
import com.evdavex.stable.player.MediaController;
import com.evdavex.stable.style.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoView
  extends BaseVideoView
  implements
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnVideoSizeChangedListener
{
  /**
   * onProgress gets position, duration and a per-mille factor. onBuffer gets the buffering
   * percent, sent only when it changes.
   */
  public interface ProgressListener {
    void onProgress(int current, int total, int factor);
    void onBuffer(int bufferPercent);
  }

  public interface RateListener {
    void onRateChanged(int rate);
  }

  public interface MetadataListener {
    void onMetadata(int videoWidth, int videoHeight, int duration);
  }

  /**
   * Kept so they can be applied to a player that only arrives later in onPrepared.
   */
  private boolean autoStart = false;
  private boolean looping = false;
  private boolean muted = false;

  // Video size
  private int videoWidth = 0;
  private int videoHeight = 0;

  /**
   * Aligns each tick to the next whole second of playback: at 2350 ms the delay is 1000 - 350 =
   * 650 ms. Once isPlaying is false it stops rescheduling, so playback must call
   * startProgressTicker again.
   */
  private final Runnable progressTicker = new Runnable() {
    @Override
    public void run() {
      int pos = updateProgress();
      if (isPlaying()) {
        long delay = 1000 - (pos % 1000);
        postDelayed(progressTicker, delay);
      }
    }
  };

  private final List<PlayerStateListener> stateListeners
    = new ArrayList<PlayerStateListener>();
  private final List<RateListener> rateListeners
    = new ArrayList<RateListener>();
  private final List<ProgressListener> progressListeners
    = new ArrayList<ProgressListener>();
  private final List<MetadataListener> metadataListeners
    = new ArrayList<MetadataListener>();

  private PlayerState state;
  /**
   * Null until setRate is called; reapplied to each new player in onPrepared.
   */
  private Float requestedSpeed;
  private int bufferPercent;
  /**
   * A positive value is sought to by setSource after loading, which then resets it to 0.
   */
  private int pendingSeek;
  /**
   * Last factor passed to updateSpeed, which this class only ever sets to 0 or 1, not the
   * requested rate.
   */
  private float speed;

  /**
   * Written by suspend and read by resume, so resume restarts playback only if suspend found it
   * playing.
   */
  boolean wasPlaying;

  protected MediaPlayer mediaPlayer;

  /**
   * On API 23 and later, returns the subclass whose applySpeed sets real playback parameters; the
   * base applySpeed does nothing.
   */
  static VideoView create(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new VideoViewApi23(context);
    }
    return new VideoView(context);
  }

  public VideoView(Context context) {
    super(context);
    super.setInfoListener(this);
    super.setPreparedListener(this);
    super.setErrorListener(this);
    super.setCompletionListener(this);
    super.setVideoSizeChangedListener(this);
    super.setBufferingUpdateListener(this);
    state = PlayerState.EMPTY;
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    Rect rect = new Rect(0, 0, width, height);
    setClipBounds(rect);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // Playback reaching the end reports FINISH and a rate of 0.
    setState(PlayerState.FINISH);
    updateSpeed(0);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    setState(PlayerState.FAIL);
    updateSpeed(0);

    // Returning true marks the error as handled
    return true;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    // The first rendered frame switches the background from black to transparent.
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      setTransparent(true);
    }

    switch (what) {
    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
      // Rendering start and buffering end both resolve to PLAY or PAUSE from the player's real
      // running state. A running player while the state is PAUSE returns early, sending no state
      // or rate event.
      if (mp.isPlaying()) {
        if (PlayerState.PAUSE == state) {
          return true;
        }
        setState(PlayerState.PLAY);
        updateSpeed(1);
      } else {
        setState(PlayerState.PAUSE);
        updateSpeed(0);
      }
      break;
    // Buffering start reports STALE with a rate of 0, until buffering end resolves it again.
    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
      setState(PlayerState.STALE);
      updateSpeed(0);
      break;
    }

    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Acts only for a player it doesn't already hold; releaseMedia nulls the field, so the next
    // prepared player is handled afresh.
    if (mediaPlayer != mp) {
      mediaPlayer = mp;
      mediaPlayer.setLooping(looping);
      int width = mp.getVideoWidth();
      int height = mp.getVideoHeight();
      int duration = mp.getDuration();
      dispatchMetadata(width, height, duration);
      setState(PlayerState.READY);
      if (autoStart) {
        // Starts through the inherited start, which leaves the state at READY here; a later info
        // callback or applySpeed moves it on.
        start();
      }
      // Posted even without autoStart; the first tick reports position and stops if nothing is
      // playing.
      startProgressTicker();
      if (muted) {
        mediaPlayer.setVolume(0, 0);
      } else {
        mediaPlayer.setVolume(1, 1);
      }
      // Applied last, so on API 23 and later the PAUSE or PLAY set by applySpeed wins over READY.
      if (requestedSpeed != null) {
        applySpeed(requestedSpeed.floatValue());
      }
    }
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    // Updates when either width or height differs. The parent must be a View.
    if(videoWidth != width || videoHeight != height) {
      videoWidth = width;
      videoHeight = height;
      adjustLayout(((View)getParent()).getWidth(), ((View)getParent()).getHeight());
    }
  }

  /**
   * Lets the parent re-fit this view to a new size of its own; ignored until both video dimensions
   * are known.
   */
  public void onVideoSizeUpdate(int width, int height){
    if (videoWidth > 0 && videoHeight > 0) {
      adjustLayout(width, height);
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    // Only changes are forwarded, so repeated identical percentages produce no onBuffer calls.
    if (bufferPercent != percent) {
      bufferPercent = percent;
      notifyBuffer();
    }
  }

  public PlayerState getState() {
    return state;
  }

  public void suspend() {
    wasPlaying = isPlaying();
    if (wasPlaying) {
      pausePlayback(true);
    }
  }

  public void resume() {
    if (wasPlaying) {
      startPlayback(true);
    }
  }

  public void release() {
    // A tick that still runs after release finds mediaPlayer null and reports nothing.
    stopProgressTicker();
    releaseMedia();
  }

  @Override
  public void releaseMedia() {
    // A released player takes no more settings; the next one gets them in onPrepared.
    super.releaseMedia();
    mediaPlayer = null;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(looping);
    }
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
    if (mediaPlayer != null) {
      if (muted) {
        mediaPlayer.setVolume(0, 0);
      } else {
        mediaPlayer.setVolume(1, 1);
      }
    }
  }

  /**
   * Stores the request so onPrepared can reapply it to a later player, then applies it now.
   */
  public void setRate(Float newSpeed) {
    if (requestedSpeed != newSpeed) {
      requestedSpeed = newSpeed;
      applySpeed(newSpeed.floatValue());
    }
  }

  /**
   * Seeks at once when positive and also keeps the value, so the next setSource seeks to it again.
   */
  public void setPendingSeek(int pendingSeek){
    this.pendingSeek = pendingSeek;
    if(pendingSeek > 0) {
     seekTo(pendingSeek);
  }
 }

  protected void applySpeed(float newSpeed) {

  }

  public float getSpeed() {
    return speed;
  }

  public void addStateListener(PlayerStateListener listener) {
    stateListeners.add(listener);
  }

  public void addRateListener(RateListener listener) {
    rateListeners.add(listener);
  }

  public void addProgressListener(ProgressListener listener) {
    progressListeners.add(listener);
  }

  public void addMetadataListener(MetadataListener listener) {
    metadataListeners.add(listener);
  }

  public void setRenderTarget(MediaController view) {
    if (view != null) {
      super.setController(view);
    } else {
      super.setController(null);
    }
  }

  /**
   * A null source drops the held player reference and returns to EMPTY. Otherwise the state moves
   * to OPEN before loading, and a positive pending seek is applied once, then cleared.
   */
  public void setSource(Uri source, Map<String,String> headers) {
    if (source == null) {
      mediaPlayer = null;
      setState(PlayerState.EMPTY);
    } else {
      setState(PlayerState.OPEN);
      loadUri(source, headers);
      if (pendingSeek > 0) {
        seekTo(pendingSeek);
        pendingSeek = 0;
      }
    }
  }

  /**
   * With updateState false, the player pauses and the ticker stops without any state or rate
   * event.
   */
  public void pausePlayback(boolean updateState) {
    if (updateState) {
      setState(PlayerState.PAUSE);
      updateSpeed(0);
    }
    super.pause();
    stopProgressTicker();
  }

  /**
   * Rate 1 is reported before the state changes. Only PAUSE becomes PLAY and FINISH becomes OPEN;
   * other states wait for an info callback.
   */
  public void startPlayback(boolean updateState) {
    if (updateState) {
      updateSpeed(1);
      if (state == PlayerState.PAUSE) {
        setState(PlayerState.PLAY);
      } else if (state == PlayerState.FINISH) {
        setState(PlayerState.OPEN);
      }
    }
    super.start();
    startProgressTicker();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    // On API 28 and lower, changes to a non-visible window are not passed to BaseVideoView.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && visibility != View.VISIBLE) {
      return;
    }
    super.onWindowVisibilityChanged(visibility);
  }

  /**
   * Position 30000 with duration 120000 gives 1000 * 30000 / 120000 = 250. A duration of 0 or less
   * skips listeners but still returns the position.
   */
  private int updateProgress() {
    if (mediaPlayer == null) {
      return 0;
    }
    int position = getCurrentPosition();
    int duration = getDuration();
    if (duration > 0) {
      long pos = 1000L * position / duration;
      notifyProgress(position, duration, (int) pos);
    }
    return position;
  }

  // Fits the video to the parent's full width or full height, depending on the aspect ratios
  private void adjustLayout(int parentWidth, int parentHeight) {
    if (videoWidth > 0 && videoHeight > 0) {
      FlexContainer.FlexContainerParams params = (FlexContainer.FlexContainerParams) getLayoutParams();
      if (params == null) {
        return;
      }

      // Compares aspect ratios by cross-multiplying. A 1920x1080 video in a 1000x1000 parent gives
      // 1920000 against 1080000, so it takes full width with auto vertical margins. Equal ratios
      // leave the params unchanged but still reapply them and notify the parent.
      int leftValue = videoWidth * parentHeight;
      int rightValue = parentWidth * videoHeight;

      if (leftValue < rightValue) {
        params.setWidthValue("auto");
        params.setHeightValue("100%");
        params.setMarginLeftValue("auto");
        params.setMarginRightValue("auto");
      } else if (leftValue > rightValue) {
        params.setWidthValue("100%");
        params.setHeightValue("auto");
        params.setMarginTopValue("auto");
        params.setMarginBottomValue("auto");
      }

      setLayoutParams(params);
      ((BaseView)getParent()).onChildChanged(this);
    }
  }

  private void notifyProgress(int current, int duration, int factor) {
    for (int index = 0; index < progressListeners.size(); index++) {
      ProgressListener listener = progressListeners.get(index);
      listener.onProgress(current, duration, factor);
    }
  }

  private void notifyBuffer() {
    for (int index = 0; index < progressListeners.size(); index++) {
      ProgressListener listener = progressListeners.get(index);
      listener.onBuffer(bufferPercent);
    }
  }

  /**
   * Listeners are called only on an actual change, each receiving the new state.
   */
  protected void setState(PlayerState newState) {
    if (state != newState) {
      state = newState;
      for (int index = 0; index < stateListeners.size(); index++) {
        PlayerStateListener listener = stateListeners.get(index);
        listener.onStateChanged(state);
      }
    }
  }

  /**
   * Notifies rate listeners on every call, even when the factor is unchanged.
   */
  protected void updateSpeed(int factor) {
    speed = factor;
    for (int index = 0; index < rateListeners.size(); index++) {
      RateListener listener = rateListeners.get(index);
      listener.onRateChanged(factor);
    }
  }

  private void dispatchMetadata(int width, int height, int duration) {
    for (int index = 0; index < metadataListeners.size(); index++) {
      MetadataListener listener = metadataListeners.get(index);
      listener.onMetadata(width, height, duration);
    }
  }

  private void setTransparent(boolean value) {
    int color = value ? Color.TRANSPARENT : ColorUtils.BLACK;
    setBackgroundColor(color);
  }

  private void startProgressTicker() {
    // Clearing first keeps at most one tick queued.
    stopProgressTicker();
    post(progressTicker);
  }

  private void stopProgressTicker() {
    removeCallbacks(progressTicker);
  }

}
