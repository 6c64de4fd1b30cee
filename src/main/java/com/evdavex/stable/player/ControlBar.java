/*
 * Lays out a horizontal media control strip: a play/pause button on the left, a progress row that
 * takes the remaining width, and a fullscreen button on the right. The row holds white position
 * text, a Slider and white duration text. The bar only builds views, and its getters hand the
 * buttons, slider and labels to a caller that wires them. The constructor runs initLayout first,
 * so the row and buttons exist before any getter is used.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavex.stable.slider.Slider;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.TextStyler;

class ControlBar extends LinearLayout {
   private StateImageButton playPauseButton;
   private StateImageButton fullscreenButton;
   private ProgressRow progressRow;

   public TextView getPositionText() {
      return this.progressRow.positionText;
   }

   private void initLayout(Context context) {
      this.setOrientation(LinearLayout.HORIZONTAL);
      this.playPauseButton = new PlayPauseButton(context);
      // The button is as wide as its icon and as tall as the bar.
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      // Margins go through StyleManager.roundToPx before they are set, because layout params take
      // pixel values.
      params.leftMargin = StyleManager.roundToPx(8);
      params.rightMargin = StyleManager.roundToPx(5);
      this.playPauseButton.setLayoutParams(params);
      this.addView(this.playPauseButton);
      this.progressRow = new ControlBar.ProgressRow(context);
      // Zero width with weight 1 gives the row all the width left over after the two wrap-content
      // buttons and their margins.
      params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
      params.weight = 1.0F;
      this.progressRow.setLayoutParams(params);
      this.addView(this.progressRow);
      this.fullscreenButton = new FullscreenButton(context);
      params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      this.fullscreenButton.setLayoutParams(params);
      this.addView(this.fullscreenButton);
   }

   public ControlBar(Context context) {
      super(context);
      this.initLayout(context);
   }

   public TextView getDurationText() {
      return this.progressRow.durationText;
   }

   public StateImageButton getPlayPauseButton() {
      return this.playPauseButton;
   }

   /**
    * Returned as a ProgressBar; MediaController installs its seek listener only when the object is
    * also a SeekBar.
    */
   public ProgressBar getSeekBar() {
      return this.progressRow.seekBar;
   }

   public StateImageButton getFullscreenButton() {
      return this.fullscreenButton;
   }

   /**
    * A non-static inner row. Its three fields are package-visible so ControlBar's getters can read
    * them directly.
    */
   private class ProgressRow extends LinearLayout {
      TextView positionText;
      Slider seekBar;
      TextView durationText;

      public ProgressRow(Context context) {
         super(context);
         this.setOrientation(LinearLayout.HORIZONTAL);
         // One padding value, used on every side of both time labels.
         int padding = StyleManager.roundToPx(4);
         this.positionText = new TextView(context);
         this.positionText.setGravity(Gravity.CENTER);
         this.positionText.setPadding(padding, padding, padding, padding);
         this.positionText.setTextColor(Color.WHITE);
         TextStyler.setTextSize(this.positionText, 14.0F, false);
         LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
         params.gravity = Gravity.CENTER_HORIZONTAL;
         this.positionText.setLayoutParams(params);
         this.addView(this.positionText);
         this.seekBar = new Slider(context);
         this.seekBar.setThumbSize(StyleManager.roundToPx(12));
         this.seekBar.setTrackColor(-5394771);
         this.seekBar.setProgressColor(-1907484);
         this.seekBar.setSecondaryColor(-6710887);
         // Same zero-width, weight-1 rule as the row itself, so the slider fills the width between
         // the two time labels.
         params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
         params.weight = 1.0F;
         params.gravity = Gravity.CENTER_HORIZONTAL;
         this.seekBar.setLayoutParams(params);
         this.addView(this.seekBar);
         this.durationText = new TextView(context);
         this.durationText.setGravity(Gravity.CENTER);
         this.durationText.setPadding(padding, padding, padding, padding);
         this.durationText.setTextColor(Color.WHITE);
         TextStyler.setTextSize(this.durationText, 14.0F, false);
         params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
         params.gravity = Gravity.CENTER_HORIZONTAL;
         this.durationText.setLayoutParams(params);
         this.addView(this.durationText);
      }
   }
}
