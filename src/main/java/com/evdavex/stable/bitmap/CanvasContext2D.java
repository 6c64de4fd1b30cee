package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import com.evdavex.stable.codec.FontSpec;
import com.evdavex.stable.view.ViewColors;
import com.evdavex.stable.graphics.DrawingContext;
import com.evdavex.stable.graphics.PathListener;
import com.evdavex.stable.graphics.PathTracker;
import com.evdavex.stable.graphics.ShaderSource;
import com.evdavex.stable.graphics.ShadowSettings;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Implements a 2D drawing context on top of a CanvasView's Canvas. It keeps its own fill and
 * stroke colors, global alpha, line width, font family and a shared Paint beside the Canvas's own
 * matrix and clip. save and restore push and pop a SavedState alongside canvas.save and
 * canvas.restore, which keeps the two stacks in step. Paths are recorded in a TrackedPath bound to
 * the current PathListener, and setTransform and transform update both that listener and the
 * canvas matrix. initialize must run before any drawing, because it creates the paint, the state
 * stack, the shader cache, the transform and the path.
 */
final class CanvasContext2D implements DrawingContext {
  /**
   * Snapshot of the context's own fields, with a copy of the Paint, taken by save and reapplied by
   * restore.
   */
  private class SavedState {
    int fillColor;
    float globalAlpha;
    float lineWidth;
    Paint paint;
    int strokeColor;
    String fontFamily;
  }

  private final CanvasView canvasView;
  private int fillColor = Color.BLACK;
  private float globalAlpha = 1.0f;
  /**
   * Entries whose keys start with "obj-" are created on first lookup by getObject.
   */
  private HashMap<String, ShaderSource> objectCache;
  private Paint paint;
  private TrackedPath pathRecorder;
  private float lineWidth = 1;
  private PathListener transform;
  private int strokeColor = Color.BLACK;
  /**
   * Runs parallel to the Canvas save stack: each save pushes on both and each restore pops both.
   */
  private LinkedList<SavedState> stateStack;
  private ShadowSettings textMeasurer;

  private String fontFamily;

  @Override
  public final void clearRect(final float x, final float y, final float width, final float height) {
    final Canvas canvas = getCanvas();
    // The current clip is kept so it can be put back after the REPLACE clip below.
    Rect clipRect = canvas.getClipBounds();
    // Before API 26 clipping with REPLACE is allowed; later it is not, so the canvas is saved, the
    // area intersected and the canvas restored.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
      // CLEAR mode turns the clipped pixels transparent instead of painting a color over them.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      canvas.clipRect(clipRect, Region.Op.REPLACE);
    } else {
      canvas.save();
      canvas.clipRect(x, y, width + x, height + y);
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      canvas.restore();
    }

  }

  @Override
  public void clip() {
    Canvas canvas = getCanvas();
    // The clip stays in effect until a canvas restore undoes it.
    canvas.clipPath(pathRecorder);

  }

  @Override
  public final void close() {
    // Closes the current subpath of the recorded path.
    pathRecorder.close();
  }

  public final void clearCaches() {
    objectCache.clear();
    stateStack.clear();
  }

  @Override
  public final void drawImage(final Bitmap image, final float x, final float y) {
    Canvas canvas = getCanvas();
    // The canvas is null after the view released its buffer, and in that case drawing is skipped.
    if (canvas != null) {
      canvas.drawBitmap(image, x, y, getPaint());
    }
  }

  @Override
  public final void drawImageRect(final Bitmap image, final Rect src, final RectF rect) {
    Canvas canvas = getCanvas();
    if (canvas != null) {
      canvas.drawBitmap(image, src, rect, getPaint());
    }
  }

  @Override
  public final void fill() {
    Canvas canvas = canvasView.getCanvas();

    if (canvas != null) {
      // After drawing, the shader is removed from the shared paint so a gradient or pattern set
      // for this fill does not carry into later draws.
      pathRecorder.draw(canvas, paint);
      if (paint.getShader() != null)
        paint.setShader(null);
    }
  }

  @Override
  public final void fillRect(final float x, final float y, final float width, final float height) {
    Canvas canvas = getCanvas();
    if (canvas != null) {
      canvas.drawRect(x, y, width, height, getPaint());
    }
  }

  public final CanvasView getView() {
    return canvasView;
  }

  @Override
  public final int getFillColor() {
    // The stored color stays untouched and only the returned value is scaled; for example, alpha
    // 200 with globalAlpha 0.5 gives round(100.0) = 100.
    int aa = Math.round(Color.alpha(fillColor) * globalAlpha);
    return ViewColors.withAlpha(fillColor, aa);
  }

  @Override
  public final String getFontFamily() {
    return fontFamily;
  }

  @Override
  public final float getLineWidth() {
    return lineWidth;
  }

  @Override
  public final PathListener getTransform() {
    return transform;
  }

  @Override
  public final ShaderSource getObject(final String key) {
    ShaderSource shaderSource = objectCache.get(key);
    // A key without the "obj-" prefix is only looked up, so an unknown one returns null, and a
    // null key also returns null.
    if (key != null && key.startsWith("obj-") && shaderSource == null) {
      shaderSource = new ShaderBuilder(canvasView.getHost());
      this.objectCache.put(key, shaderSource);
    }
    return shaderSource;
  }

  @Override
  public final Paint getPaint() {
    return paint;
  }

  @Override
  public final Canvas getCanvas() {
    return canvasView.getCanvas();
  }

  public final void initialize(final int width, final int height) {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Text defaults are 10.5 and FontSpec.DEFAULT_TYPEFACE.
    paint.setAntiAlias(true);

    paint.setTextSize(10.5f);
    paint.setTypeface(FontSpec.DEFAULT_TYPEFACE);
    stateStack = new LinkedList<SavedState>();
    objectCache = new HashMap<>();
    // The transform must be reset before the path, because resetPath binds the new path to the
    // current transform.
    this.resetTransform();
    this.resetPath();
    // Resizing either reuses and clears the buffer or recreates it.
    canvasView.resize(width, height);
  }

  @Override
  public final void invalidate() {
    canvasView.invalidate();
  }

  public float measureText(final String text, final FontSpec font) {
    // The size and typeface are set on the shared paint only while measuring, then restored so
    // drawing state is unchanged.
    float prevTextSize = paint.getTextSize();
    Typeface prevTypeface = paint.getTypeface();
    paint.setTextSize(font.getSize());
    paint.setTypeface(font.getTypeface());
    float measuredWidth = paint.measureText(text);
    paint.setTextSize(prevTextSize);
    paint.setTypeface(prevTypeface);
    return measuredWidth;
  }

  public final void resetTransform() {
    // Only the field is replaced: the canvas matrix and the current path's listener stay as they
    // were until resetPath or a transform call.
    transform = new PathListener();
  }

  @Override
  public final void restore() {
    try {
      // The canvas is restored first, so if the state stack is empty its restore has already
      // happened before removeLast throws. Either failure is rethrown as IllegalStateException.
      getCanvas().restore();
      SavedState state = stateStack.removeLast();
      // The saved values are copied into the existing Paint object, so references to it, such as
      // the text metrics helper, stay valid.
      paint.set(state.paint);
      fillColor = state.fillColor;
      strokeColor = state.strokeColor;
      globalAlpha = state.globalAlpha;
      lineWidth = state.lineWidth;
      fontFamily = state.fontFamily;
    } catch (Exception e) {
      throw new IllegalStateException(
          "Can not restore canvas state. There are no stored states in the GraphicalContext2D",
          e);
    }
  }

  @Override
  public final void resetPath() {
    // A fresh path replaces the old one and uses the current transform.
    pathRecorder = new TrackedPath(transform);
  }

  @Override
  public final void rotate(final float radians) {
    // Radians are converted to degrees for the Canvas API; for example, π/2 becomes 90.
    getCanvas().rotate((float) Math.toDegrees(radians));
  }

  @Override
  public final void save() {
    getCanvas().save();
    SavedState state = new SavedState();
    // The copy keeps the snapshot independent of later changes to the live paint.
    state.paint = new Paint(paint);
    state.fillColor = fillColor;
    state.strokeColor = strokeColor;
    state.lineWidth = lineWidth;
    state.globalAlpha = globalAlpha;
    state.fontFamily = fontFamily;
    stateStack.addLast(state);
    // Saving stores a copy, so changes until restore leave the saved Paint untouched.
  }

  @Override
  public final void scale(final float sw, final float sh) {
    getCanvas().scale(sw, sh);
  }

  @Override
  public final void setFillColor(final int color) {
    fillColor = color;
  }

  @Override
  public final void setFontFamily(final String fontFamily) {
    this.fontFamily = fontFamily;
  }

  @Override
  public final void setGlobalAlpha(final float alpha) {
    globalAlpha = alpha;
  }

  @Override
  public final void setLineWidth(final float lineWidth) {
    this.lineWidth = lineWidth;
  }

  @Override
  public final void setStrokeColor(final int color) {
    strokeColor = color;
  }

  @Override
  public final void setTransform(final float a, final float b, final float c, final float d,
                                 final float e, final float f) {
    applyTransform(new PathListener(a, b, c, d, e, f), true);
  }

  /**
   * A true flag replaces the canvas matrix, false concatenates; identity transforms leave the
   * canvas untouched when concatenating.
   */
  private final void applyTransform(
          final PathListener updatesListener, final boolean replaceTransform) {
    // The stored transform becomes the new factor alone, not a product with the previous one.
    transform = updatesListener;
    pathRecorder.setListener(updatesListener);
    // A null listener skips the canvas. For example, transform(1,0,0,1,0,0) is identity and leaves
    // the canvas matrix alone, while setTransform always sets the matrix.
    if (transform != null && (replaceTransform || !transform.isIdentity())) {
      Canvas canvas = getCanvas();
      if (replaceTransform) {
        canvas.setMatrix(transform.getMatrix());
      } else {
        canvas.concat(transform.getMatrix());
      }
    }
  }

  @Override
  public final void transform(final float a, final float b, final float c, final float d, final float e,
                              final float f) {
    applyTransform(new PathListener(a, b, c, d, e, f), false);
  }

  @Override
  public final void translate(final float tw, final float th) {
    getCanvas().translate(tw, th);
  }

  @Override
  public ShadowSettings getTextMetrics() {
    if (textMeasurer == null) {
      // Built lazily against the current paint, which save and restore keep as the same object.
      textMeasurer = new ShadowPaintSetter(paint);
    }
    return textMeasurer;
  }

  @Override
  public final int getStrokeColor() {
    // Scales the stroke alpha by globalAlpha in the same way as getFillColor.
    return ViewColors.withAlpha(strokeColor,
            Math.round(Color.alpha(strokeColor) * globalAlpha));
  }

  /**
   * Until initialize runs, the paint, stack, cache, transform and path are all null.
   */
  CanvasContext2D(final CanvasView canvas) {
    this.canvasView = canvas;
  }

  @Override
  public final PathTracker getPath() {
    return pathRecorder;
  }
}
