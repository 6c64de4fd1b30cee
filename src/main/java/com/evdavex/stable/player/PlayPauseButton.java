/*
 * A toggle button drawn with one PlayPauseDrawable: checked calls showPlayIcon and unchecked calls
 * showPauseIcon, both without animation. The drawable starts on showPauseIcon to match the
 * button's initial unchecked state.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.graphics.drawable.Drawable;

class PlayPauseButton extends StateImageButton {
   private final PlayPauseDrawable playPauseDrawable;

   public PlayPauseButton(Context context) {
      super(context);
      this.setBackground((Drawable)null);
      this.playPauseDrawable = new PlayPauseDrawable();
      this.playPauseDrawable.showPauseIcon();
      this.setImageDrawable(this.playPauseDrawable);
   }

   protected void onStateChanged(boolean checked) {
      if (checked) {
         this.playPauseDrawable.showPlayIcon();
      } else {
         this.playPauseDrawable.showPauseIcon();
      }

   }
}
