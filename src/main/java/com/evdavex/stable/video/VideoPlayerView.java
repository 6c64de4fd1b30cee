/*
 * Hosts one video surface together with a poster image and a control panel, creating the VideoView
 * lazily on the first startPlaying call. Setters for loop, autoplay, controls, rate and initial
 * time store their value in a field and push it to the player only when it exists; initPlayer
 * later copies those stored values in, so settings made before creation are kept. The player
 * reports state and progress back through this view, which hides the poster on play and turns each
 * change into a PlayerEventDispatcher notification. Fullscreen and no-media callbacks go to an
 * optional PlaybackCallback.
 */
package com.evdavex.stable.video;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.image.EmptyDrawableTarget;
import com.evdavex.stable.player.MediaController;
import com.evdavex.stable.player.PlaybackCallback;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.image3.ScaledImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放器视图。
 */
class VideoPlayerView extends BaseView implements PlaybackCallback,
    VideoView.ProgressListener, PlayerStateListener {

  // 全屏时默认使用的屏幕方向
  public static final int surfaceType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
      ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
      : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

  /**
   * Starts hidden; loadPoster shows it when an image arrives, and onStateChanged hides it again on
   * PLAY.
   */
  private ScaledImageView poster;
  private Uri sourceUri;
  private boolean autoplay = false;
  /**
   * Handed to the player as a pending seek, both in initPlayer and in setInitialTime when the
   * player already exists.
   */
  private int initialTime;
  private int currentTime;
  private boolean controls = false;
  private boolean loop = false;
  /**
   * Set true by initPlayer and not cleared by any method here; together with a non-null player it
   * lets setSource load media directly instead of leaving it for initPlayer.
   */
  private boolean prepared;
  // 播放器组件
  private VideoView player;
  // 控制面板视图(和 player 绑定)
  private MediaController controlsView;
  // 控制面板是否可见
  private boolean controlsVisible = true;
  private float playbackRate = 1.0f;
  // 全屏回调
  private PlaybackCallback fullscreenListener;
  // 事件监听
  private PlayerEventDispatcher eventListener;

  /**
   * 加载视频封面
   */
  private void loadPoster(String url) {
    ImageRequest request = ImageRequest.of(url);
    // The target only overrides onResourceReady, so a failed load leaves the poster's visibility
    // unchanged.
    getHost().getImageLoader().load(request,new EmptyDrawableTarget(){
      @Override
      public void onResourceReady(Drawable resource) {
        poster.applyDrawable(resource);
        poster.setVisibility(VISIBLE);
      }
    });
  }

  @Override
  public void onNoMedia() {
    // With a fullscreen listener set, the callback is passed on; otherwise the view starts
    // playback, which builds the player if needed.
    if(fullscreenListener!=null){
      fullscreenListener.onNoMedia();
    }else{
      startPlaying();
    }
  }

  @Override
  public void onBuffer(int p) {
    if (eventListener != null) {
      eventListener.notifyProgress(p);
    }
  }

  @Override
  public void onPause() {
    onStateChanged(PlayerState.PAUSE);
  }

  @Override
  public void onPlay() {
    onStateChanged(PlayerState.PLAY);
  }

  public final void setMuted(boolean muted) {
    if (player != null) {
      player.setMuted(muted);
    }
  }

  public final void setControls(boolean enabled) {
    controls = enabled;
    if (player != null) {
      player.setEnabled(enabled);
    }
  }

  public final void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }

  @Override
  public void onProgress(int current, int total, int factor) {
    // Position and duration in ms, the third value in thousandths of the duration.
    onTimeChanged(current, total, factor);
  }

  public void onTimeChanged(int current, int total, int factor) {
    if (eventListener != null) {
      // Both values are integer-divided by 1000, so 65400 and 180999 are reported as 65 and 180;
      // the factor is dropped.
      eventListener.notifyTimeUpdate(current / 1000, total / 1000);
    }
  }

  @Override
  public void onStateChanged(PlayerState state) {
    // The poster is hidden on PLAY even when no event listener is set; isShown limits the change
    // to a poster that is currently visible.
    if (state == PlayerState.PLAY && poster.isShown()) {
      poster.setVisibility(GONE);
    }
    if (eventListener == null) {
      return;
    }
    // States not listed here, such as EMPTY, produce no notification.
    switch (state) {
      case PLAY:
        eventListener.notifyPlay();
        break;
      case PAUSE:
        eventListener.notifyPause();
        break;
      case STALE:
        eventListener.notifyWaiting();
        break;
      case FINISH:
        eventListener.notifyEnded();
        break;
      case FAIL:
        eventListener.notifyError();
        break;

    }
  }

  public final void setSource(Uri uri) {
    if (uri == null) {
      return;
    }
    // Setting the same URI again does nothing. Before initPlayer has run the URI is only stored
    // and initPlayer loads it; with autoplay on, startPlaying then creates or starts the player.
    if (!uri.equals(sourceUri)) {
      sourceUri = uri;
      if (prepared && player != null) {
        loadMedia(sourceUri);
      }
      if (autoplay) {
        startPlaying();
      }
    }
  }

  @Override
  public void onFullscreenChanged(boolean fullscreen) {
    if (fullscreenListener != null) {
      fullscreenListener.onFullscreenChanged(fullscreen);
    }
  }

  public final void setFullscreenListener(PlaybackCallback listener) {
    fullscreenListener = listener;
  }

  /**
   * Set the event listener of player.
   */
  public final void setEventListener(PlayerEventDispatcher callback) {
    eventListener = callback;
  }

  /**
   * Set the cover of video.
   */
  public final void setPoster(Uri cover) {
    // A null cover leaves the current poster in place.
    if (cover == null) {
      return;
    }
    loadPoster(cover.toString());
  }

  public VideoPlayerView(RefererListener config) {
    super(config);
    initPosterView();
  }

  private void initPosterView() {
    poster = new ScaledImageView(getHost());
    poster.setScaleType(ImageView.ScaleType.FIT_CENTER);

    FlexContainer.FlexContainerParams params = new FlexContainer.FlexContainerParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    params.setPositionType(2);
    // The 100% width and height size the poster to the whole view; it stays GONE until an image
    // loads.
    params.setWidthValue("100%");
    params.setHeightValue("100%");
    poster.setLayoutParams(params);
    poster.setVisibility(GONE);
    addView(poster);
  }

  private void initPlayer() {
    // Guarded by prepared so repeated startPlaying calls reuse the existing player instead of
    // building another.
    if (prepared) {
      return;
    }
    prepared = true;
    player = VideoView.create(getContext());
    // Stored settings are copied in here, so values set before the player existed take effect on
    // creation.
    player.setEnabled(controls);
    player.setLooping(loop);
    player.setPendingSeek(initialTime);
    player.setRate(playbackRate);
    player.setAutoStart(autoplay);
    player.addStateListener(this);
    player.addProgressListener(this);
    player.setZOrderOnTop(true);
    player.setZOrderMediaOverlay(true);
    FlexContainer.FlexContainerParams params = new FlexContainer.FlexContainerParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    params.setDisplay(2);
    params.setWidthValue("100%");
    params.setHeightValue("auto");
    params.setMarginLeftValue("auto");
    params.setMarginTopValue("auto");
    player.setLayoutParams(params);
    // Index 0 inserts the player before the poster and any control panel in child order.
    addView(player, 0);
    // Re-applies the stored visibility so the panel becomes the render target of the newly created
    // player.
    updateControls(controlsVisible);

    // A source set before creation is loaded here.
    if (sourceUri != null) {
      loadMedia(sourceUri);
    }

  }

  private void loadMedia(Uri uri) {
    Map<String, String> tokenMap = new HashMap<>();
    // The map's "referer" entry is the media URI's own string form; player.setSource receives both
    // the URI and this map.
    tokenMap.put("referer", uri.toString());
    player.setSource(uri, tokenMap);
  }

  private void updateControls(boolean show) {
    // The panel is built once, 44 units high through StyleManager.roundToPx, and reused for every
    // later show and hide.
    if (controlsView == null) {
      controlsView = new MediaController(getContext());
      FlexContainer.FlexContainerParams params = new FlexContainer.FlexContainerParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT);
      params.setWidthValue("100%");
      params.setHeight(StyleManager.roundToPx(44));
      params.setPositionType(2);
      params.setFlexGrow(0.0f);
      params.setFlexShrink(0.0f);
      controlsView.setLayoutParams(params);
    }
    // Hiding detaches the panel and clears the player's render target; showing adds it only when
    // it has no parent, so repeated calls never add it twice, then makes it the render target.
    // Without a player only the panel is changed.
    if (!show) {
      removeView(controlsView);
      if (player == null) {
        return;
      }
      player.setRenderTarget(null);
    } else {
      if (controlsView.getParent() == null) {
        addView(controlsView);
        controlsView.setPlaybackCallback(this);
      }
      if (player == null) {
        return;
      }
      player.setRenderTarget(controlsView);
    }
  }

  public final boolean isControlsVisible() {
    return controlsVisible;
  }

  public final void releasePlayer() {
    if (player != null) {
      // After release and removal the getters return their fallbacks: position 0, duration -1,
      // rate 1.0 and state EMPTY.
      player.release();
      removeView(player);
      player = null;
    }
  }

  public final int getCurrentPosition() {
    return player == null ? 0 : player.getCurrentPosition();
  }

  public final int getDuration() {
    return player == null ? -1 : player.getDuration();
  }

  public final float getPlaybackRate() {
    return player == null ? 1.0f : player.getSpeed();
  }

  public final PlayerState getState() {
    return player == null ? PlayerState.EMPTY : player.getState();
  }

  public final boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  public final void resume() {
    if (player != null) {
      player.resume();
    }
  }

  public final void suspend() {
    if (player != null) {
      player.suspend();
    }
  }

  public final void resetControls() {
    if (controlsView != null) {
      controlsView.hideControls();
    }
  }

  public final void startPlaying() {
    if (prepared) {
      setPlaying(true);
    } else {
      initPlayer();
      setPlaying(true);
    }
  }

  public final void releaseResources() {
    // Unlike releasePlayer, this keeps the player field and its view in place.
    if (player != null) {
      player.release();
    }
  }

  public final void setAutoplay(boolean enabled) {
    autoplay = enabled;
    if (player != null) {
      player.setAutoStart(autoplay);
    }
    // Turning autoplay on starts playback at once, creating the player if needed; turning it off
    // only updates the flag and the player.
    if (autoplay) {
      startPlaying();
    }
  }

  public final void setControlsVisible(boolean visible) {
    controlsVisible = visible;
    updateControls(visible);
  }

  public final void setLoop(boolean looping) {
    loop = looping;
    if (player != null) {
      player.setLooping(looping);
    }
  }

  public void setPlaying(boolean playing) {
    if (player != null) {
      if (playing) {
        player.startPlayback(true);
      } else {
        player.pausePlayback(true);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Posted so the panel update runs on a later pass of the message queue, after attachment has
    // finished.
    post(new Runnable() {
      @Override
      public void run() {
        updateControls(controlsVisible);
      }
    });
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (player != null) {
      player.onVideoSizeUpdate(w, h);
    }
  }

  public final void setPlaybackRate(float rate) {
    // Equal rates are skipped; a new rate is stored for initPlayer and applied at once when a
    // player exists.
    if (playbackRate != rate) {
      playbackRate = rate;
      if (player != null) {
        player.setRate(rate);
      }
    }
  }

  public final void setCurrentTime(int time) {
    currentTime = time;
    // Only a positive time with a live player seeks; 0, negative values or a time set before
    // creation are stored but not sent, since initPlayer does not read currentTime.
    if (currentTime > 0 && player != null) {
      seekTo(currentTime);
    }
  }

  public final void setInitialTime(int time) {
    initialTime = time;
    // Applied as a pending seek, as in initPlayer, rather than as an immediate seek.
    if (player != null) {
      player.setPendingSeek(initialTime);
    }

  }
}
