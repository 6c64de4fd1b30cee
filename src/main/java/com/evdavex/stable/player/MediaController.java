/*
 * Drives a Player from a translucent overlay that holds a ControlBar. Taps, slider drags and key
 * events start, pause or seek the player and report to the PlaybackCallback. Meanwhile a Handler
 * refreshes the time labels and seek bar about once a second and hides the overlay after a
 * timeout. The flags controlsVisible, seeking and keepShowing decide which Handler messages get
 * queued: what 1 hides, what 2 refreshes. The player may be null; most paths then do nothing, and
 * a play/pause tap reports no media. Showing and hiding act on anchorView, which is the controller
 * itself, with 200 ms fades.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public class MediaController extends FrameLayout {
   private Player player;
   private PlaybackCallback controlListener;
   private View anchorView;
   /**
    * True between showControls and hideControls; the progress tick reschedules itself only while
    * this holds.
    */
   private boolean controlsVisible;
   /**
    * Set by lockShowing; while it is true, showControls schedules no automatic hide.
    */
   private boolean keepShowing;
   /**
    * True during a slider drag. updateProgress then changes nothing and returns 0, so the drag is
    * not overwritten.
    */
   private boolean seeking;
   /**
    * Kept here and flipped by the fullscreen button; the callback is told, but this class moves no
    * views.
    */
   private boolean fullscreen;
   private TextView durationView;
   private TextView positionView;
   private StringBuilder formatBuilder;
   /**
    * Writes into formatBuilder. formatTime empties the builder before each use, so one pair serves
    * both labels.
    */
   private Formatter formatter;
   private StateImageButton playPauseButton;
   private StateImageButton fullscreenButton;
   private ProgressBar progressBar;
   private AlphaAnimation fadeInAnimation;
   private AlphaAnimation fadeOutAnimation;
   /**
    * Created on the constructing thread's Looper. Message 1 hides the controls; message 2
    * refreshes progress and may queue the next refresh.
    */
   private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         switch(msg.what) {
         case 1:
            hideControls();
            break;
         case 2:
            int pos = updateProgress();
            if (!seeking && controlsVisible && isPlaying()) {
               msg = obtainMessage(2);
               // Aligns the next refresh to the next whole second of playback: at position 12345
               // the delay is 1000 - 345 = 655 ms, which lands at 13000.
               sendMessageDelayed(msg, 1000 - pos % 1000);
            }

         default:
         }
      }
   };
   View.OnTouchListener touchListener = new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
         // Returning false lets the touch reach other handlers.
         if (event.getAction() == MotionEvent.ACTION_DOWN && controlsVisible) {
            hideControls();
         }

         return false;
      }
   };
   private android.view.View.OnClickListener clickListener = new OnClickListener() {
      public void onClick(View view) {
         // Toggling and then showing for 3 seconds restarts the hide timer after each tap.
         togglePlayback();
         showControls(3000);
      }
   };
   private android.view.View.OnClickListener fullscreenClickListener = new OnClickListener() {
      public void onClick(View view) {
         toggleFullscreen();
         if (player != null) {
            showControls(3000);
         }

      }
   };
   private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
         // Only user drags seek; progress set by updateProgress also fires this callback, but with
         // fromUser false.
         if (fromUser) {
            if (player == null) {
               return;
            }

            long newPosition = player.getDuration();
            // The bar runs from 0 to 1000, so the position is duration times progress over 1000:
            // 200000 ms at 250 gives 50000 ms. The product is a long because, for example, 3000000
            // ms times 1000 exceeds the int range.
            newPosition = newPosition * progress / 1000L;
            player.seekTo((int)newPosition);
            if (positionView != null) {
               positionView.setText(formatTime((int)newPosition));
            }
         }

      }

      public void onStartTrackingTouch(SeekBar bar) {
         // An hour's timeout keeps the controls up through the drag, and removing the tick keeps
         // it from moving the thumb meanwhile.
         showControls(3600000);
         seeking = true;
         handler.removeMessages(2);
      }

      public void onStopTrackingTouch(SeekBar bar) {
         seeking = false;
         if (player == null) {
            return;
         }

         // Clearing seeking first lets updateProgress run again; then the tick restarts and the
         // normal 3 second hide timer resumes.
         updateProgress();
         updatePlayPauseIcon();
         showControls(3000);
         handler.sendEmptyMessage(2);
      }
   };

   /**
    * Only the flag, the callback and the icon change; moving the view to full screen is left to
    * the callback.
    */
   private void toggleFullscreen() {
      this.fullscreen = !this.fullscreen;
      this.notifyFullscreen(this.fullscreen);
      this.updateFullscreenIcon();
   }

   private void togglePlayback() {
      if (this.player == null) {
         this.notifyNoMedia();
      } else {
         if (this.isPlaying()) {
            this.player.pause();
            this.notifyPaused();
         } else {
            this.player.start();
            this.notifyPlaying();
         }

         this.updatePlayPauseIcon();
      }
   }

   /**
    * Both animations are built once and replayed on every show and hide.
    */
   private void createAnimations() {
      LinearInterpolator interpolator = new LinearInterpolator();
      this.fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      this.fadeInAnimation.setDuration(200L);
      this.fadeInAnimation.setInterpolator(interpolator);
      this.fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
      this.fadeOutAnimation.setDuration(200L);
      this.fadeOutAnimation.setInterpolator(interpolator);
   }

   private boolean isPlaying() {
      return this.player != null && this.player.isPlaying();
   }

   private void initViews() {
      // The bar fills the controller. bindControlBar must run before anything formats time,
      // because it creates the formatter.
      ControlBar controlBar = new ControlBar(this.getContext());
      this.addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      this.bindControlBar(controlBar);
      this.createAnimations();
   }

   private void notifyPaused() {
      if (this.controlListener != null) {
         this.controlListener.onPause();
      }

   }

   private void notifyPlaying() {
      if (this.controlListener != null) {
         this.controlListener.onPlay();
      }

   }

   public void hideControls() {
      if (this.controlsVisible) {
         try {
            this.handler.removeMessages(2);
            if (View.INVISIBLE != this.anchorView.getVisibility()) {
               this.anchorView.setVisibility(View.INVISIBLE);
               this.anchorView.startAnimation(this.fadeOutAnimation);
            }
         } catch (IllegalArgumentException e) {
            Log.w("MediaController", "already removed");
         }

         this.controlsVisible = false;
      }

   }

   public boolean isShowing() {
      return this.controlsVisible;
   }

   private String formatTime(int msec) {
      // Splits milliseconds into whole hours, minutes and seconds, showing hours only when
      // non-zero: 3725000 gives 1:02:05 and 65000 gives 01:05. Fractions of a second are dropped.
      int duration = msec / 1000;
      int seconds = duration % 60;
      int minuets = duration / 60 % 60;
      int hours = duration / 3600;
      this.formatBuilder.setLength(0);
      return (hours > 0 ? this.formatter.format("%d:%02d:%02d", hours, minuets, seconds) : this.formatter.format("%02d:%02d", minuets, seconds)).toString();
   }

   private void updatePlayButtonState() {
      try {
         // This method only disables play/pause when the player cannot pause; setEnabled is what
         // enables it again.
         if (this.playPauseButton != null && this.player != null && !this.player.canPause()) {
            this.playPauseButton.setEnabled(false);
         }
      } catch (IncompatibleClassChangeError e) {
      }

   }

   private void bindControlBar(ControlBar controlBar) {
      this.playPauseButton = controlBar.getPlayPauseButton();
      if (this.playPauseButton != null) {
         this.playPauseButton.setOnClickListener(this.clickListener);
      }

      this.fullscreenButton = controlBar.getFullscreenButton();
      if (this.fullscreenButton != null) {
         this.fullscreenButton.setOnClickListener(this.fullscreenClickListener);
      }

      this.progressBar = controlBar.getSeekBar();
      if (this.progressBar != null) {
         if (this.progressBar instanceof SeekBar) {
            ((SeekBar)this.progressBar).setOnSeekBarChangeListener(this.seekListener);
         }

         // A range of 0 to 1000 is the scale used by both the seek listener and updateProgress.
         this.progressBar.setMax(1000);
      }

      this.durationView = controlBar.getDurationText();
      this.positionView = controlBar.getPositionText();
      this.formatBuilder = new StringBuilder();
      this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
      this.durationView.setText(this.formatTime(0));
      this.positionView.setText(this.formatTime(0));
   }

   private void notifyFullscreen(boolean fullscreen) {
      if (this.controlListener != null) {
         this.controlListener.onFullscreenChanged(fullscreen);
      }

   }

   public void setPlaybackCallback(PlaybackCallback listener) {
      this.controlListener = listener;
   }

   public void setPlayer(Player player) {
      // Syncs the icon to the new player; with null the icon keeps its last state.
      this.player = player;
      this.updatePlayPauseIcon();
   }

   public void showControls(int timeout) {
      // The first show refreshes progress and the play button before fading in; later calls only
      // refresh the icon and timers.
      if (!this.controlsVisible) {
         this.updateProgress();
         this.updatePlayButtonState();
         if (this.anchorView.getVisibility() != View.VISIBLE) {
            this.anchorView.setVisibility(View.VISIBLE);
            this.anchorView.startAnimation(this.fadeInAnimation);
         }

         this.controlsVisible = true;
      }

      this.updatePlayPauseIcon();
      this.handler.sendEmptyMessage(2);
      Message msg = this.handler.obtainMessage(1);
      // A zero timeout or keepShowing schedules no hide and leaves any hide already queued in
      // place. Otherwise the pending hide is replaced by one after timeout milliseconds.
      if (timeout != 0 && !this.keepShowing) {
         this.handler.removeMessages(1);
         this.handler.sendMessageDelayed(msg, timeout);
      }

   }

   public MediaController(Context context) {
      super(context);
      this.setBackgroundColor(0x66323232);
      this.initViews();
      // Set after initViews, so nothing during view setup may show or hide the controls.
      this.anchorView = this;
   }

   private void notifyNoMedia() {
      if (this.controlListener != null) {
         this.controlListener.onNoMedia();
      }

   }

   private int updateProgress() {
      // For example, position 50000 of 200000 ms gives progress 250. A duration of 0 or less
      // leaves the bar as it is but still updates the labels.
      if (this.player != null && !this.seeking) {
         int pos = this.player.getCurrentPosition();
         int duration = this.player.getDuration();
         if (this.progressBar != null) {
            int progress;
            if (duration > 0) {
               progress = (int)(pos * 1000L / duration);
               this.progressBar.setProgress(progress);
            }

            progress = this.player.getBufferPercentage();
            // The buffer percentage, 0 to 100, is scaled by 10 onto the same 0 to 1000 range, so
            // 40 becomes 400.
            this.progressBar.setSecondaryProgress(progress * 10);
         }

         if (this.durationView != null) {
            this.durationView.setText(this.formatTime(duration));
         }

         if (this.positionView != null) {
            this.positionView.setText(this.formatTime(pos));
         }

         return pos;
      } else {
         return 0;
      }
   }

   private void updatePlayPauseIcon() {
      if (this.player == null) {
         return;
      }
      if (this.playPauseButton == null) {
         return;
      }
      this.playPauseButton.setChecked(this.isPlaying());

   }

   private void updateFullscreenIcon() {
      if (this.fullscreenButton == null) {
         return;
      }
      this.fullscreenButton.setChecked(this.fullscreen);

   }

   public boolean dispatchKeyEvent(KeyEvent event) {
      // Only the first down of a key counts as an action; repeats and up events of handled keys
      // are still consumed.
      boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
      int keyCode = event.getKeyCode();
      // Headset hook, media play/pause and space all toggle playback.
      if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_SPACE) {
         if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
               // Volume, mute and camera keys pass through without showing the controls.
               if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_CAMERA) {
                  // Back and menu hide the controls and are consumed; any other key shows the
                  // controls for 3 seconds and is passed on.
                  if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                     this.showControls(3000);
                     return super.dispatchKeyEvent(event);
                  } else {
                     if (uniqueDown) {
                        this.hideControls();
                     }

                     return true;
                  }
               } else {
                  return super.dispatchKeyEvent(event);
               }
            } else {
               // Media stop and media pause act only while playing, and both just pause.
               if (uniqueDown && this.isPlaying()) {
                  this.player.pause();
                  this.updatePlayPauseIcon();
                  this.showControls(3000);
               }

               return true;
            }
         } else {
            // Media play starts playback only when a player exists and is not already playing.
            if (uniqueDown && !this.isPlaying() && this.player != null) {
               this.player.start();
               this.updatePlayPauseIcon();
               this.showControls(3000);
            }

            return true;
         }
      } else {
         if (uniqueDown) {
            this.togglePlayback();
            this.showControls(3000);
         }

         return true;
      }
   }

   /**
    * Runs the fullscreen click listener just as a tap would; the button must already be bound.
    */
   public void clickFullscreenButton() {
      this.fullscreenButton.performClick();
   }

   public void lockShowing() {
      this.keepShowing = true;
   }

   public void hideFullscreenButton() {
      if (this.fullscreenButton != null) {
         // GONE rather than INVISIBLE, so the button frees its space.
         this.fullscreenButton.setVisibility(View.GONE);
      }

   }

   /**
    * Returning false leaves the trackball event to other handlers.
    */
   public boolean onTrackballEvent(MotionEvent ev) {
      this.showControls(3000);
      return false;
   }

   public void showTemporarily() {
      this.showControls(3000);
   }

   /**
    * Enabling all controls can still leave play/pause disabled when the player cannot pause.
    */
   public void setEnabled(boolean enabled) {
      if (this.playPauseButton != null) {
         this.playPauseButton.setEnabled(enabled);
      }

      if (this.fullscreenButton != null) {
         this.fullscreenButton.setEnabled(enabled);
      }

      if (this.progressBar != null) {
         this.progressBar.setEnabled(enabled);
      }

      this.updatePlayButtonState();
      super.setEnabled(enabled);
   }

   /**
    * formatTime reads positions and durations as milliseconds, and the buffer percentage is read
    * as 0 to 100.
    */
   public interface Player {
      void start();

      void pause();

      int getDuration();

      int getCurrentPosition();

      void seekTo(int position);

      boolean isPlaying();

      int getBufferPercentage();

      boolean canPause();
   }
}
