/*
 * Wraps a single VideoPlayerView, and most methods are one-line forwards, so layout, child views
 * and playback calls all land on the player. Fullscreen moves this whole view into a
 * FullscreenDialog, driven by the player's fullscreen callback. releaseOnDetach marks that move,
 * so the window detach it causes does not release the player. Player events reach script
 * subscribers through one lazily created PlayerEventDispatcher.
 */
package com.evdavex.stable.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.evdavex.stable.image.ActivityResultListener;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.player.FullscreenDialog;
import com.evdavex.stable.player.PlaybackCallback;
import com.evdavex.stable.util.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flex layout around one VideoPlayerView. Added and removed children go into the player, and the
 * whole view can move into a fullscreen dialog.
 */
public class VideoContainerView extends FlexContainer implements PlaybackCallback, ActivityResultListener {

  /**
   * Source of the context, of the event sender used when the dialog is dismissed, and of the
   * registry behind the event dispatcher.
   */
  private RefererListener host;
  private VideoPlayerView player;
  /**
   * Created by the first showFullscreen and kept for reuse, even after hideDialog.
   */
  private FullscreenDialog dialog;
  private PlayerEventDispatcher eventDispatcher;
  /**
   * False by default, so a plain detach releases the player; it is true only between
   * showFullscreen and hideDialog.
   */
  private boolean releaseOnDetach;

  public VideoContainerView(RefererListener host) {
    super(host.getContext());
    this.host = host;
    this.player = new VideoPlayerView(host);
    // The player fills this layout.
    super.addView(player, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The player reports fullscreen requests back through onFullscreenChanged.
    player.setFullscreenListener(this);
  }

  @Override
  public void addView(View child, int index) {
    // Children go into the player, which stays the only direct child.
    player.addView(child, index);
  }

  // implements PlaybackCallback
  @Override
  public void onPlay() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onFullscreenChanged(boolean enable) {
    if (enable) {
      // VideoPlayerView.surfaceType is read at the moment of the change and passed to the dialog.
      showFullscreen(VideoPlayerView.surfaceType);
    } else {
      hideDialog();
    }
  }

  @Override
  public void onNoMedia() {
    // When the player reports no media, playback is started through startPlaying.
    startPlaying();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Releases the player unless releaseOnDetach is set. showFullscreen sets the flag before
    // attaching to the dialog, so that detach keeps the player.
    if (!isReleaseOnDetach()) {
      releasePlayer();
    }
  }

  @Override
  public void removeView(View child) {
    // Removal, like adding, acts on the player's children, not on this layout's.
    player.removeView(child);
  }

  @Override
  public void removeViewAt(int index) {
    player.removeViewAt(index);
  }

  @Override
  public String toString() {
    return "[video]";
  }

  boolean isReleaseOnDetach() {
    return releaseOnDetach;
  }

  public int getCurrentPosition() {
    return player.getCurrentPosition();
  }

  public final int getDuration() {
    return player.getDuration();
  }

  public final float getSpeed() {
    return player.getPlaybackRate();
  }

  public final PlayerState getState() {
    return player.getState();
  }

  public final boolean isPlaying() {
    return player.isPlaying();
  }

  public final void startPlaying() {
    player.startPlaying();
  }

  public final void setAutoplay(boolean autoplay) {
    player.setAutoplay(autoplay);
  }

  public final void setLoop(boolean looping) {
    player.setLoop(looping);
  }

  /**
   * Calls player.releaseResources, while destroy calls player.releasePlayer; these are two
   * different player methods.
   */
  public final void releasePlayer() {
    player.releaseResources();
  }

  /**
   * Forwards the flag to player.setPlaying. Both fullscreen paths post it with true to resume
   * playback that was running before the move.
   */
  public void setFullscreen(boolean  full) {
    player.setPlaying(full);
  }

  public final void setControlsVisible(boolean value) {
    player.setControlsVisible(value);
  }

  public final void setMuted(boolean value) {
    player.setMuted(value);
  }

  public final void setPlayerOption(boolean value) {
    player.setControls(value);
  }

  public final void destroy() {
    player.releasePlayer();
  }

  public final void setInitialTime(int initialTime) {
    player.setInitialTime(initialTime);
  }

  public final void seekTo(int timeInMilliseconds) {
    player.seekTo(timeInMilliseconds);
  }

  public final void setCurrentTime(int currentTime) {
    player.setCurrentTime(currentTime);
  }

  public final void setPlaybackRate(float playbackRate) {
    player.setPlaybackRate(playbackRate);
  }

  public final void setSource(Uri source) {
    player.setSource(source);
  }

  public final void showFullscreen(int surfaceType) {
    // Whether playback is running is read before the move. If it is, playback is unmuted and
    // setFullscreen(true) is posted to run after the dialog shows.
    boolean playing = isPlaying();
    if (playing) {
      setMuted(false);
    }
    // The dialog is created once and reused on later calls.
    if (dialog == null) {
      // The dialog needs the Activity behind this view's context.
      final Activity activity = ActivityUtils.getActivity(getContext());
      dialog = new FullscreenDialog(activity);
      dialog.setDismissListener(new FullscreenDialog.DismissListener() {
        @Override
        public void onDismiss() {
          if (player != null) {
            // If the controls are hidden, dismissing sends a back-key event to the script.
            // Otherwise it resets the controls.
            if (!player.isControlsVisible()) {
              // The event carries keyCode KEYCODE_BACK and longPress false, built by
              // buildKeyEvent.
              host.getEventSender().sendEvent("keyback", buildKeyEvent(), true);
            } else {
              player.resetControls();
            }
          }
        }
      });
    }
    // Must be set before attachView detaches this view.
    setReleasePlayer(true);
    dialog.attachView(this, surfaceType);
    dialog.show();
    if (playing) {
      post(new Runnable() {
        @Override
        public void run() {
          setFullscreen(true);
        }
      });
    }
  }

  public final void hideDialog() {
    // Does nothing if fullscreen was never shown.
    if (dialog == null) {
      return;
    }
    final boolean playing = isPlaying();
    if (playing) {
      setMuted(false);
    }
    // The view leaves the dialog before the dialog is dismissed, and the dialog object is kept for
    // the next showFullscreen.
    dialog.detachView();
    dialog.dismiss();
    // Cleared after detaching, so a later window detach releases the player again.
    setReleasePlayer(false);

    if (!playing) {
      return;
    }

    // As in showFullscreen, running playback is resumed through a posted setFullscreen(true) once
    // the move is done.
    post(new Runnable() {
      @Override
      public void run() {
        setFullscreen(true);
      }
    });
  }

  void setReleasePlayer(boolean releasePlayer) {
    this.releaseOnDetach = releasePlayer;
  }

  /**
   * Every event flag setter first makes sure the shared dispatcher exists and is installed on the
   * player. The flags can therefore be set in any order and before any playback.
   */
  public void setEndedEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setEndedEnabled(enabled);
  }

  public final void setErrorEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setErrorEnabled(enabled);
  }

  public final void setMetadataEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setMetadataEnabled(enabled);
  }

  public final void setPauseEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setPauseEnabled(enabled);
  }

  public final void setPlayEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setPlayEnabled(enabled);
  }

  public final void setProgressEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setProgressEnabled(enabled);
  }

  public final void setTimeUpdateEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setTimeUpdateEnabled(enabled);
  }

  public final void setWaitingEnabled(boolean enabled) {
    ensureEventDispatcher();
    eventDispatcher.setWaitingEnabled(enabled);
  }

  public final void setPoster(Uri uri) {
    player.setPoster(uri);
  }

  private final void setEventDispatcher(PlayerEventDispatcher eventDispatcher) {
    // Installs the dispatcher as the player's event listener, using the parameter rather than the
    // field.
    player.setEventListener(eventDispatcher);
  }

  private void ensureEventDispatcher() {
    // The dispatcher is created on the first enable call and shared by all event flags. It is
    // bound to one script object for this view.
    if (eventDispatcher == null) {
      eventDispatcher = new PlayerEventDispatcher(host.getRegistry().getSubscriptionsOf(this));
      setEventDispatcher(eventDispatcher);
    }
  }

  private JSONObject buildKeyEvent() {
    JSONObject data = new JSONObject();
    // If a put fails, the trace is printed and the partly filled object is still returned.
    try {
      data.put("keyCode", KeyEvent.KEYCODE_BACK);
      data.put("longPress", false);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return data;
  }

  @Override
  public void onResult(int requestCode, Intent data) {
    // Request code 1 resumes and 2 suspends. Other codes are ignored.
    switch(requestCode) {
      case 1:
        player.resume();
        break;
      case 2:
        player.suspend();
        break;
    }
  }
}
