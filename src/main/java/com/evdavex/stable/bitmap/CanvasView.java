/*
 * A view that owns an offscreen ARGB bitmap and Canvas, which a drawing context renders into.
 * onDraw stretches the bitmap to the view's bounds. resize clears and reuses the buffer when the
 * size is unchanged and otherwise recreates it. The logical width and height, 300 by 150 by
 * default, serve only as an aspect ratio in onMeasure when one measured dimension is zero. Auto
 * flush runs through a lazily created FlushScheduler, and release recycles the bitmap and stops
 * that scheduler.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.evdavex.stable.base.BitmapSource;
import com.evdavex.stable.layout.LayoutNodes;
import com.evdavex.stable.base2.BaseView;

/** Bitmap-backed drawing surface used by the canvas module. */
public class CanvasView extends BaseView implements BitmapSource {
  private Bitmap bitmap;
  private Canvas canvas;
  private Rect dstRect;
  /**
   * Its CLEAR transfer mode makes drawPaint wipe the buffer to transparent.
   */
  private final Paint paint;
  private FlushScheduler flushScheduler;
  private float width = 300f;
  private float height = 150f;

  public CanvasView(final com.evdavex.stable.config.RefererListener listener) {
    super(listener);
    setWillNotDraw(false);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    dstRect = new Rect();
  }

  /**
   * compute the required height
   */
  private int computeContentHeight() {
    return Math.round(getBorder(1) + getBorder(3) + getPaddingTop() + getPaddingBottom());
  }

  private void createBuffer(final int width, final int height) {
    // For a non-positive size the buffer is released, which also stops auto flush. An unbacked
    // Canvas is then installed so getCanvas does not return null.
    if (width > 0 && height > 0) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
      // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    } else {
      release();
      canvas = new Canvas();
    }
  }

  public void release() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
      this.canvas = null;
    }
    // stop the autoFlush execution
    if (flushScheduler != null)
      flushScheduler.stop();

  }

  @Override
  public final Bitmap getBitmap() {
    return bitmap;
  }

  public final Canvas getCanvas() {
    return canvas;
  }

  public final float getCanvasHeight() {
    return height;
  }

  public final float getCanvasWidth() {
    return width;
  }

  public final void resize(final int width, final int height) {
    // A zero-by-zero request skips reuse and goes to createBuffer, which releases the buffer. For
    // example, with a 300x150 buffer, resize(300,150) clears it, while resize(400,150) recycles it
    // and builds a new one.
    if (bitmap != null && (width != 0 || height != 0)) {
      if (width != canvas.getWidth() || height != canvas.getHeight()) {
        bitmap.recycle();
        bitmap = null;
      } else {
        canvas.drawPaint(paint);
        // Resetting the matrix keeps transforms from the previous use out of the reused buffer.
        canvas.setMatrix(new Matrix());
        return;
      }
    }
    createBuffer(width, height);
  }

  /**
   * enable the auto flush feature
   *
   * @param autoFlush
   */

  public final void setAutoFlush(final boolean autoFlush) {
    if (autoFlush) {
      // The scheduler is made once, and start stops any earlier task before posting a new one.
      if (flushScheduler == null)
        flushScheduler = new FlushScheduler(getHost(), this);
      flushScheduler.start();
    } else if (!autoFlush && flushScheduler != null) {
      flushScheduler.stop();
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    if (bitmap != null) {
      try {
        // The bitmap is stretched to the view's size, so the buffer and on-screen sizes may
        // differ. (The canvas given here is the whole window's when drawn in software.)
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();
        // A null source rectangle draws the whole bitmap, scaled into dstRect.
        canvas.drawBitmap(bitmap, null, dstRect, null);
      } catch (final Exception e) {
      }
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    int mw = MeasureSpec.getSize(widthMeasureSpec);
    int ma = computeContentHeight();
    int mh = MeasureSpec.getSize(heightMeasureSpec);
    // A height equal to borders plus padding alone counts as zero.
    if (mh == ma)
      mh -= ma;
    if (mw == 0 || mh == 0) {

      // The missing side follows the logical aspect ratio; for example, with 300x150, mw=600 gives
      // mh=300, and mh=150 gives mw=300.
      if (mw != 0 && mh == 0)
        mh = (int) (mw * (height / width));
      else if (mw == 0 && mh != 0)
        mw = (int) (mh * width / height);
      setMeasuredDimension(mw, mh);
      // The computed size is also written to the layout node, and a posted requestLayout runs
      // layout again with it.
      LayoutNodes.nodeOf(this).setWidth(mw);
      LayoutNodes.nodeOf(this).setHeight(mh);

      post(new Runnable() {
        @Override
        public void run() {
          requestLayout();
        }
      });


      return;
    }
    // When both dimensions are known, the default measurement applies.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public final void setCanvasHeight(final float height) {
    this.height = height;
  }

  public final void setCanvasWidth(final float width) {
    this.width = width;
  }
}
