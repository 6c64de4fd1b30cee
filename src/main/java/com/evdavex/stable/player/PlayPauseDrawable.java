/*
 * Draws a white icon from two filled four-point paths. As progress goes from 0 to 1 they morph
 * from two vertical bars into one triangle while the canvas turns 90 degrees. The morph methods
 * either set progress and playing at once, or start a 200 ms ObjectAnimator through PROGRESS that
 * flips playing only when it ends. Each progress change invalidates the drawable, so draw rebuilds
 * both paths.
 */
package com.evdavex.stable.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;

class PlayPauseDrawable extends Drawable {
   /**
    * Lets ObjectAnimator read and write the private progress value.
    */
   private static final Property<PlayPauseDrawable, Float> PROGRESS = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
      public Float get(PlayPauseDrawable drawable) {
         return drawable.getProgress();
      }

      public void set(PlayPauseDrawable drawable, Float value) {
         drawable.setProgress(value);
      }
   };
   private float progress;
   private boolean playing;
   private Animator animator;
   private final Path leftPath = new Path();
   private final Path rightPath = new Path();
   private final Paint paint = new Paint();

   public void showPlayIcon() {
      this.morphToPlay(false);
   }

   public void morphToPause(boolean animate) {
      if (!this.playing) {
         if (animate) {
            this.animateToggle();
         } else {
            this.playing = true;
            this.setProgress(1.0F);
         }
      }

   }

   private float getProgress() {
      return this.progress;
   }

   private void setProgress(float progress) {
      this.progress = progress;
      this.invalidateSelf();
   }

   public void morphToPlay(boolean animate) {
      if (this.playing) {
         if (animate) {
            this.animateToggle();
         } else {
            this.playing = false;
            this.setProgress(0.0F);
         }
      }

   }

   public PlayPauseDrawable() {
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(Color.WHITE);
   }

   private static float lerp(float a, float b, float t) {
      return a + t * (b - a);
   }

   private void animateToggle() {
      if (this.animator != null) {
         this.animator.cancel();
      }

      Property property = PROGRESS;
      float[] values = new float[2];
      // The animation runs from the current state's value to the other one: 1 to 0 when playing is
      // true, 0 to 1 when it is false.
      boolean playing = this.playing;
      values[0] = playing ? 1.0F : 0.0F;
      values[1] = playing ? 0.0F : 1.0F;
      this.animator = ObjectAnimator.ofFloat(this, property, values);
      this.animator.addListener(new AnimatorListenerAdapter() {
         public void onAnimationEnd(Animator animation) {
            // playing changes only here, so during the animation draw still picks its rotation
            // from the old value.
            PlayPauseDrawable.this.playing = !PlayPauseDrawable.this.playing;
         }
      });
      this.animator.setInterpolator(new DecelerateInterpolator());
      this.animator.setDuration(200L);
      this.animator.start();
   }

   public void showPauseIcon() {
      this.morphToPause(false);
   }

   public void draw(Canvas canvas) {
      this.leftPath.rewind();
      this.rightPath.rewind();
      // Sizes scale with the bounds height. For a height of 120 the inset is 70, the gap between
      // the bars (the value named pauseBarHeight) about 19.4, each bar about 23.3 wide, and the
      // triangle half-width 40.
      float pauseButtonInset = this.getBounds().height() * (7.0F / 12.0F);
      float pauseBarHeight = pauseButtonInset / 3.6F;
      float pauseBarWidth = pauseButtonInset / 3.0F;
      float pauseGap = pauseButtonInset / 1.75F;
      float topGap = lerp(pauseBarHeight, 0.0F, this.progress);
      float triangleHalfWidth = lerp(pauseBarWidth, pauseGap, this.progress);
      float pauseCenterGap = lerp(0.0F, triangleHalfWidth, this.progress);
      // y3 is the total width of the shape and triangleX is the left edge of the right path. At
      // progress 0 the right path is a second bar after the gap; at 1 both paths meet on the
      // centre line and form one upward triangle.
      float y3 = topGap + triangleHalfWidth * 2.0F;
      float triangleX = topGap + triangleHalfWidth;
      float mCrossBottom = lerp(y3, topGap + triangleHalfWidth, this.progress);
      this.leftPath.moveTo(0.0F, 0.0F);
      this.leftPath.lineTo(pauseCenterGap, -pauseButtonInset);
      this.leftPath.lineTo(triangleHalfWidth, -pauseButtonInset);
      this.leftPath.lineTo(triangleHalfWidth, 0.0F);
      this.leftPath.close();
      this.rightPath.moveTo(triangleX, 0.0F);
      this.rightPath.lineTo(triangleX, -pauseButtonInset);
      this.rightPath.lineTo(mCrossBottom, -pauseButtonInset);
      this.rightPath.lineTo(y3, 0.0F);
      this.rightPath.close();
      canvas.save();
      // A shift of up to one eighth of the inset moves the shape right as progress grows.
      canvas.translate(lerp(0.0F, pauseButtonInset / 8.0F, this.progress), 0.0F);
      float rotation;
      // When not playing, the angle is 0 for bars and 90 for the triangle. When playing it goes
      // from 90 at progress 1 to 180 at progress 0, so the icon keeps turning the same way, and
      // the bars look the same after a half turn.
      if (this.playing) {
         rotation = 1.0F - this.progress;
      } else {
         rotation = this.progress;
      }

      float start;
      if (this.playing) {
         start = 90.0F;
      } else {
         start = 0.0F;
      }

      float end = start + 90.0F;
      canvas.rotate(lerp(start, end, rotation), this.getBounds().width() / 2.0F, this.getBounds().height() / 2.0F);
      // Centres the shape, which spans y3 across and the inset upward from its origin.
      canvas.translate(this.getBounds().width() / 2.0F - y3 / 2.0F, this.getBounds().height() / 2.0F + pauseButtonInset / 2.0F);
      canvas.drawPath(this.leftPath, this.paint);
      canvas.drawPath(this.rightPath, this.paint);
      canvas.restore();
   }

   public void setAlpha(int i) {
      this.paint.setAlpha(i);
      this.invalidateSelf();
   }

   public void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   /**
    * Stops any animation and snaps progress to the value that matches playing.
    */
   public void jumpToCurrentState() {
      if (this.animator != null) {
         this.animator.cancel();
      }

      this.setProgress(this.playing ? 1.0F : 0.0F);
   }
}
