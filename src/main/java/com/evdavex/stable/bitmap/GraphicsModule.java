/*
 * A script module named "$graphics" that binds CanvasContext2D instances to canvas views.
 * createContext finds the parent CanvasView, and invoke dispatches five operations: measureText,
 * flush (replays a recorded action list through the ActionRenderer), init (sizes the context and
 * view), and getImageData and putImageData, which move pixels as RGBA bytes. The renderer is built
 * once in the constructor, and releaseContext clears a context's caches.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evdavex.stable.codec.FontSpec;
import com.evdavex.stable.codec.ListReader;
import com.evdavex.stable.events.PropertyMap;
import com.evdavex.stable.graphics.ActionRenderer;
import com.evdavex.stable.graphics.ActionRenderers;
import com.evdavex.stable.module.JsModule;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.utils.TypedArray;

import java.util.List;

/** Graphics feature bridge for canvas drawing and pixel operations. */
public class GraphicsModule extends JsModule<CanvasContext2D> {

  /**
   * When this is null, flush only invalidates the view.
   */
  private ActionRenderer renderer;

  @Override
  public String getName() {
    return "$graphics";
  }

  @Override
  public Object invoke(final CanvasContext2D target, final String methodName,
      final com.evdavex.stable.config.JsonMap parameters,
      final com.evdavex.stable.event.CallbackHandle jsCallbackDetails) {

    switch (methodName) {
      case "measureText":
        return measureText(target, parameters);
      case "flush":
        applyActions(target, parameters);
        break;
      case "init":
        // A missing width or height reads as 0, and zero sizes make the view release its buffer.
        target.initialize(readInt(parameters, "width"), readInt(parameters, "height"));
        break;
      case "getImageData":
        return getImageData(target, parameters);
      case "putImageData":
        putImageData(target, parameters);
        break;
    }
    return null;
  }

  @Override
  public CanvasContext2D createContext(final String parameters,
      final com.evdavex.stable.config.JsonMap options) {

    CanvasView canvasView = null;
    canvasView = resolveView(options.getString("parent"), CanvasView.class);

    // The parent must resolve to a CanvasView, otherwise no context is created.
    if (canvasView == null) {
      throw new IllegalStateException("GraphicalContext parent is not a Canvas");
    }
    return new CanvasContext2D(canvasView);
  }

  private Object getImageData(final CanvasContext2D context, final com.evdavex.stable.config.JsonMap parameters) {
    return readPixels(context, parameters.getInteger("x"), parameters.getInteger("y"),
        parameters.getInteger("width"), parameters.getInteger("height"));
  }

  private V8ArrayBuffer readPixels(final CanvasContext2D context, final int x, final int y,
      final int width, final int height) {
    // Negative sizes, and byte counts above Integer.MAX_VALUE, are rejected; for example,
    // 30000x30000x4 is 3.6 billion and fails. A zero size gives an empty buffer.
    if (width < 0 || height < 0 || (long) width * height * 4 > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Invalid image data size: " + width + "x" + height);
    }
    V8ArrayBuffer data = getHost().getBufferFactory().allocate(width * height * 4);
    Bitmap bitmap = context.getView().getBitmap();
    for (int dy = 0; dy < height; dy++) {
      // Coordinates are computed in long so that x+dx cannot overflow.
      final long row = (long) y + dy;
      for (int dx = 0; dx < width; dx++) {
        final long col = (long) x + dx;
        int pixel = Color.TRANSPARENT;
        // Pixels outside the bitmap read as transparent and produce four zero bytes; for example,
        // x=-1 yields one transparent pixel first.
        if (col >= 0 && row >= 0 && col < bitmap.getWidth() && row < bitmap.getHeight()) {
          pixel = bitmap.getPixel((int) col, (int) row);
        }
        // Bytes are written in R, G, B, A order, and channel values above 127 are stored as
        // negative bytes with the same bits.
        data.put((byte) Color.red(pixel));
        data.put((byte) Color.green(pixel));
        data.put((byte) Color.blue(pixel));
        data.put((byte) Color.alpha(pixel));
      }
    }
    return data;
  }

  @Override
  public void releaseContext(final CanvasContext2D ctx) {
    ctx.clearCaches();
  }

  /**
   * Apply a batch of recorded actions to a canvas.
   */

  private void applyActions(final CanvasContext2D target, final com.evdavex.stable.config.JsonMap parameters) {
    final List<Object> actions = parameters.getList("actionlist", Object.class);
    // With no action list, nothing is rendered and the view is not invalidated.
    if (actions != null) {
      if (renderer != null)
        renderer.render(target, new ListReader(actions));
      // The view is invalidated even when no renderer is set.
      target.invalidate();
    }
  }

  private int readInt(final com.evdavex.stable.config.JsonMap options, final String name) {
    Integer value = options.getInteger(name);
    return value != null ? value.intValue() : 0;
  }

  /**
   * Initialize the renderer.
   */

  private void init(final com.evdavex.stable.config.RefererListener runtime) {
    renderer = ActionRenderers.create(runtime);
  }

  private Bitmap toBitmap(final int w, final int h, final V8TypedArray pix) {
    try {
      // Requires a positive size and at least w*h*4 entries, and extra entries are ignored. The
      // typed array is closed in finally whether conversion succeeds or throws.
      if (w <= 0 || h <= 0 || (long) w * h * 4 > pix.length()) {
        throw new IllegalArgumentException("Image data does not match size: " + w + "x" + h);
      }
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      int index = 0;
      for (int y = 0; y < h; ++y) {
        for (int x = 0; x < w; ++x) {
          int r = pix.getInteger(index);
          int g = pix.getInteger(index + 1);
          int b = pix.getInteger(index + 2);
          int a = pix.getInteger(index + 3);
          // The RGBA input becomes an ARGB int; for example, r=255, g=0, b=0, a=128 gives
          // half-transparent red.
          bitmap.setPixel(x, y, Color.argb(a, r, g, b));
          index += 4;
        }
      }
      return bitmap;
    } finally {
      pix.close();
    }
  }

  public GraphicsModule(final com.evdavex.stable.config.RefererListener runtime) {
    super(runtime);

    init(runtime);
  }

  private Object measureText(final CanvasContext2D context, final com.evdavex.stable.config.JsonMap options) {
    final String text = options.getString("text");
    final String fontFamily = options.getString("font");
    // The font string is parsed into size and typeface, which are applied only during the
    // measurement.
    float width = context.measureText(text, FontSpec.parseSpec(getHost(), fontFamily));
    PropertyMap map = new PropertyMap();
    map.put("width", width);
    return map;
  }

  private void putImageData(final CanvasContext2D context, final com.evdavex.stable.config.JsonMap args) {
    final int width = args.getInteger("width");
    final int height = args.getInteger("height");
    final int x = args.getInteger("x");
    final int y = args.getInteger("y");
    final int dirtyX = args.getInteger("dirtyX");
    final int dirtyY = args.getInteger("dirtyY");
    final int dirtyWidth = args.getInteger("dirtyWidth");
    final int dirtyHeight = args.getInteger("dirtyHeight");
    final Rect srcRect = new Rect(x, y, width, height);
    // The destination runs from the dirty origin to origin plus size; for example, dirtyX=10 and
    // dirtyWidth=20 span 10 to 30.
    final RectF dstRect = new RectF(dirtyX, dirtyY, dirtyX + dirtyWidth, dirtyY + dirtyHeight);
    TypedArray data = (TypedArray) args.getValue("data");
    Bitmap bitmap = toBitmap(width, height, data.getV8TypedArray());
    // The bitmap is drawn scaled into the destination using the context's current paint.
    context.drawImageRect(bitmap, srcRect, dstRect);
  }
}
