/*
 * Builds the canvas ActionRenderer, which replays a list of named 2D-context actions onto a
 * DrawingContext. render first turns a buffer-encoded list into a reader tree, then sends each
 * action by name to Paint, PathTracker, Canvas or DrawingContext calls. Plain colours live in the
 * context. Gradient and pattern styles are kept as "obj-" keys per context and become a Shader
 * only when a fill or stroke paint is built. Stroke, rect, text and image draws clear the paint's
 * shader afterwards or before. Unknown actions, bad colours, missing images and a negative arc
 * radius throw IllegalArgumentException, which stops the rest of the list.
 */
package com.evdavex.stable.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.evdavex.stable.base.BitmapSource;
import com.evdavex.stable.codec.BackedReader;
import com.evdavex.stable.codec.FontSpec;
import com.evdavex.stable.codec.Reader;
import com.evdavex.stable.codec.ReaderView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.css.ColorParser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The action renderer of the canvas.
 *
 * <p>The action list is a list of actions, each a list whose first value is the action's name
 * (the 2D context's member) and the rest its arguments, e.g. {@code ["fillRect", 0, 0, 10, 10]}.
 * It comes either as that tree, or as the typed buffers that ActionListCodec.decodeActionList
 * reads: the type characters of the tree (as ints), its doubles, booleans, strings and ints, and
 * the count of type characters. Gradients and patterns are named by an "obj-" key, created by
 * createLinearGradient, createRadialGradient or createPattern and then used as a fill or stroke
 * style.
 */
public final class ActionRenderers {

  private ActionRenderers() {
  }

  public static ActionRenderer create(RefererListener runtime) {
    return new CanvasActionRenderer(runtime);
  }

  /**
   * Returns the tree the list stands for: the list itself, or a reader over the decoded buffers.
   */
  static Reader toTree(Reader actions) {
    // Six values with no List first mark the buffer form: type codes, doubles, booleans, strings,
    // ints, then the count. A tree of six actions has a List at index 0, so it is returned as is.
    if (actions.size() == 6 && !(actions.get(0) instanceof List<?>)) {
      int count = ((Number) actions.get(5)).intValue();
      int[] typeCodes = (int[]) actions.get(0);
      // Only the first count codes become type characters, so the codes array may be longer; with
      // count 3, just the first three ints are read.
      char[] types = new char[count];
      for (int i = 0; i < count; i++) {
        types[i] = (char) typeCodes[i];
      }
      BackedReader.ValueStore store = ReaderView.ValueStoreFactory.create((double[]) actions.get(1),
          (boolean[]) actions.get(2), (String[]) actions.get(3), (int[]) actions.get(4));
      return ReaderView.ViewFactory.wrap(store)
          .attach(ReaderView.TypeTableFactory.parseTypes(types), null);
    }
    return actions;
  }

  private static final class CanvasActionRenderer implements ActionRenderer {
    private final RefererListener runtime;

    /** The "obj-" keys of the fill and stroke styles of each context; null for a plain colour. */
    private final Map<DrawingContext, String[]> styleKeys = new WeakHashMap<>();

    /** The style keys saved by each context's save, restored by its restore. */
    private final Map<DrawingContext, Deque<String[]>> savedKeys = new WeakHashMap<>();

    CanvasActionRenderer(RefererListener runtime) {
      this.runtime = runtime;
    }

    @Override
    public void render(DrawingContext context, Reader actions) {
      Reader tree = toTree(actions);
      // Actions run in list order, each naming itself at index 0.
      for (int i = 0; i < tree.size(); i++) {
        Reader action = tree.getList(i);
        apply(context, action.getString(0), action);
      }
    }

    private String[] keysOf(DrawingContext context) {
      String[] keys = styleKeys.get(context);
      // On first use a context gets two null slots, slot 0 for fill and slot 1 for stroke, meaning
      // plain colours.
      if (keys == null) {
        keys = new String[2];
        styleKeys.put(context, keys);
      }
      return keys;
    }

    private Deque<String[]> savedKeysOf(DrawingContext context) {
      Deque<String[]> stack = savedKeys.get(context);
      if (stack == null) {
        stack = new ArrayDeque<>();
        savedKeys.put(context, stack);
      }
      return stack;
    }

    private void apply(DrawingContext ctx, String name, Reader a) {
      Paint paint = ctx.getPaint();
      PathTracker path = ctx.getPath();
      switch (name) {
        case "fillStyle":
          setStyle(ctx, a.getString(1), 0);
          break;
        case "strokeStyle":
          setStyle(ctx, a.getString(1), 1);
          break;
        case "lineWidth":
          ctx.setLineWidth(a.getFloat(1));
          break;
        case "lineCap":
          // A canvas value such as "round" is upper-cased to the Paint enum constant ROUND; a
          // value with no matching constant makes valueOf throw IllegalArgumentException.
          paint.setStrokeCap(Paint.Cap.valueOf(a.getString(1).toUpperCase(Locale.ROOT)));
          break;
        case "lineJoin":
          paint.setStrokeJoin(Paint.Join.valueOf(a.getString(1).toUpperCase(Locale.ROOT)));
          break;
        case "miterLimit":
          paint.setStrokeMiter(a.getFloat(1));
          break;
        case "globalAlpha":
          ctx.setGlobalAlpha(a.getFloat(1));
          break;
        case "globalCompositeOperation":
          // Only "copy" maps to SRC; any other operation removes the xfermode and restores normal
          // blending.
          paint.setXfermode("copy".equals(a.getString(1))
              ? new PorterDuffXfermode(PorterDuff.Mode.SRC) : null);
          break;
        case "font":
          ctx.setFontFamily(a.getString(1));
          break;
        case "textAlign":
          String align = a.getString(1);
          // Example: "end" and "right" map to RIGHT, while "start", "left" or an unknown value map
          // to LEFT.
          paint.setTextAlign("center".equals(align) ? Paint.Align.CENTER
              : "right".equals(align) || "end".equals(align) ? Paint.Align.RIGHT : Paint.Align.LEFT);
          break;
        case "shadowColor":
          ctx.getTextMetrics().setShadowColor(parseColor(a.getString(1)));
          break;
        case "shadowBlur":
          ctx.getTextMetrics().setShadowRadius(a.getFloat(1));
          break;
        case "shadowOffsetX":
          ctx.getTextMetrics().setShadowDx(a.getFloat(1));
          break;
        case "shadowOffsetY":
          ctx.getTextMetrics().setShadowDy(a.getFloat(1));
          break;
        case "beginPath":
          ctx.resetPath();
          break;
        case "closePath":
          ctx.close();
          break;
        case "moveTo":
          path.moveTo(a.getFloat(1), a.getFloat(2));
          break;
        case "lineTo":
          path.lineTo(a.getFloat(1), a.getFloat(2));
          break;
        case "bezierCurveTo":
          path.cubicTo(a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4), a.getFloat(5),
              a.getFloat(6));
          break;
        case "quadraticCurveTo":
          path.quadTo(a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4));
          break;
        case "arc":
          // The anticlockwise flag is optional; with only five arguments it is false.
          arc(path, a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4), a.getFloat(5),
              a.size() > 6 && a.getBoolean(6));
          break;
        case "rect":
          // Canvas x, y, width, height become left, top, right, bottom; [rect, 10, 20, 30, 40]
          // gives 10, 20, 40, 60.
          path.addRect(a.getFloat(1), a.getFloat(2), a.getFloat(1) + a.getFloat(3),
              a.getFloat(2) + a.getFloat(4), Path.Direction.CW);
          break;
        case "fill":
          fillPaint(ctx);
          ctx.fill();
          break;
        case "stroke":
          strokePaint(ctx);
          // The tracked path is drawn straight onto the canvas with the stroke paint.
          path.draw(ctx.getCanvas(), paint);
          paint.setShader(null);
          break;
        case "clip":
          ctx.clip();
          break;
        case "fillRect":
          fillPaint(ctx);
          ctx.fillRect(a.getFloat(1), a.getFloat(2), a.getFloat(1) + a.getFloat(3),
              a.getFloat(2) + a.getFloat(4));
          paint.setShader(null);
          break;
        case "strokeRect":
          strokePaint(ctx);
          ctx.getCanvas().drawRect(a.getFloat(1), a.getFloat(2), a.getFloat(1) + a.getFloat(3),
              a.getFloat(2) + a.getFloat(4), paint);
          paint.setShader(null);
          break;
        case "clearRect":
          // clearRect takes its four arguments as given, not converted to right and bottom.
          ctx.clearRect(a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4));
          break;
        case "fillText":
          fillPaint(ctx);
          drawText(ctx, a);
          break;
        case "strokeText":
          strokePaint(ctx);
          drawText(ctx, a);
          break;
        case "drawImage":
          drawImage(ctx, a);
          break;
        case "save":
          ctx.save();
          // The keys are cloned, so style changes after save do not alter the saved copy.
          savedKeysOf(ctx).push(keysOf(ctx).clone());
          break;
        case "restore":
          ctx.restore();
          // poll returns null on an empty stack, so a restore without a matching save still calls
          // ctx.restore but leaves the keys unchanged.
          String[] saved = savedKeysOf(ctx).poll();
          if (saved != null) {
            System.arraycopy(saved, 0, keysOf(ctx), 0, saved.length);
          }
          break;
        case "translate":
          ctx.translate(a.getFloat(1), a.getFloat(2));
          break;
        case "rotate":
          ctx.rotate(a.getFloat(1));
          break;
        case "scale":
          ctx.scale(a.getFloat(1), a.getFloat(2));
          break;
        case "transform":
          ctx.transform(a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4), a.getFloat(5),
              a.getFloat(6));
          break;
        case "setTransform":
          ctx.setTransform(a.getFloat(1), a.getFloat(2), a.getFloat(3), a.getFloat(4),
              a.getFloat(5), a.getFloat(6));
          break;
        case "resetTransform":
          // Both the context's transform and the canvas matrix are reset to identity.
          ctx.setTransform(1, 0, 0, 1, 0, 0);
          ctx.getCanvas().setMatrix(null);
          break;
        case "createLinearGradient":
          // A linear gradient is stored as two points with zero radii: (x0, y0, 0, x1, y1, 0).
          ctx.getObject(a.getString(1)).setGeometry(a.getFloat(2), a.getFloat(3), 0, a.getFloat(4),
              a.getFloat(5), 0);
          break;
        case "createRadialGradient":
          ctx.getObject(a.getString(1)).setGeometry(a.getFloat(2), a.getFloat(3), a.getFloat(4),
              a.getFloat(5), a.getFloat(6), a.getFloat(7));
          break;
        case "addColorStop":
          ctx.getObject(a.getString(1)).addStop(
              new ShaderSource.ColorStop(a.getFloat(2), parseColor(a.getString(3))));
          break;
        case "createPattern":
          // Both string arguments are stored on the object; ShaderSource turns them into a shader
          // later.
          ctx.getObject(a.getString(1)).setImage(a.getString(2), a.getString(3));
          break;
        default:
          throw new IllegalArgumentException("Unknown canvas action: " + name);
      }
    }

    /** which: 0 for the fill style, 1 for the stroke style. */
    private void setStyle(DrawingContext ctx, String value, int which) {
      String[] keys = keysOf(ctx);
      // An "obj-" value only records the key and leaves the context's colour as it was.
      if (value != null && value.startsWith("obj-")) {
        keys[which] = value;
        return;
      }
      // A plain colour clears the key, so shaderOf later returns null for this slot.
      keys[which] = null;
      int color = parseColor(value);
      if (which == 0) {
        ctx.setFillColor(color);
      } else {
        ctx.setStrokeColor(color);
      }
    }

    private void fillPaint(DrawingContext ctx) {
      Paint paint = ctx.getPaint();
      paint.setStyle(Paint.Style.FILL);
      // The colour is set even when a shader is set; the shader is what paints the fill.
      paint.setColor(ctx.getFillColor());
      paint.setShader(shaderOf(ctx, keysOf(ctx)[0]));
    }

    private void strokePaint(DrawingContext ctx) {
      Paint paint = ctx.getPaint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(ctx.getLineWidth());
      paint.setColor(ctx.getStrokeColor());
      paint.setShader(shaderOf(ctx, keysOf(ctx)[1]));
    }

    private Shader shaderOf(DrawingContext ctx, String key) {
      if (key == null) {
        return null;
      }
      ShaderSource source = ctx.getObject(key);
      // A key whose object was never created gives no shader, so the plain colour is drawn.
      return source != null ? source.getShader() : null;
    }

    private void drawText(DrawingContext ctx, Reader a) {
      Paint paint = ctx.getPaint();
      // With no font set, the paint keeps its current size and typeface.
      if (ctx.getFontFamily() != null) {
        FontSpec font = FontSpec.parseSpec(runtime, ctx.getFontFamily());
        paint.setTextSize(font.getSize());
        paint.setTypeface(font.getTypeface());
      }
      ctx.getCanvas().drawText(a.getString(1), a.getFloat(2), a.getFloat(3), paint);
      paint.setShader(null);
    }

    private void drawImage(DrawingContext ctx, Reader a) {
      Object found = runtime.getPacker().find(a.getString(1));
      // The name must find a BitmapSource that already holds a bitmap; anything else throws.
      if (!(found instanceof BitmapSource) || ((BitmapSource) found).getBitmap() == null) {
        throw new IllegalArgumentException("No image named " + a.getString(1));
      }
      Bitmap image = ((BitmapSource) found).getBitmap();
      Paint paint = ctx.getPaint();
      paint.setShader(null);
      // The size includes the name and image. Example: ["drawImage", "img", 0, 0, 50, 20] has size
      // 6 and draws into RectF(0, 0, 50, 20); with size 10, the source rect is rounded to whole
      // pixels.
      switch (a.size()) {
        case 4:
          ctx.drawImage(image, a.getFloat(2), a.getFloat(3));
          break;
        case 6:
          ctx.drawImageRect(image, null, new RectF(a.getFloat(2), a.getFloat(3),
              a.getFloat(2) + a.getFloat(4), a.getFloat(3) + a.getFloat(5)));
          break;
        case 10:
          Rect src = new Rect(Math.round(a.getFloat(2)), Math.round(a.getFloat(3)),
              Math.round(a.getFloat(2) + a.getFloat(4)), Math.round(a.getFloat(3) + a.getFloat(5)));
          ctx.drawImageRect(image, src, new RectF(a.getFloat(6), a.getFloat(7),
              a.getFloat(6) + a.getFloat(8), a.getFloat(7) + a.getFloat(9)));
          break;
        default:
          throw new IllegalArgumentException("drawImage takes 3, 5 or 9 arguments");
      }
    }

    private static void arc(PathTracker path, float x, float y, float r, float start, float end,
        boolean anticlockwise) {
      if (r < 0) {
        throw new IllegalArgumentException("The radius provided (" + r + ") is negative.");
      }
      double twoPi = 2 * Math.PI;
      double sweep;
      if (!anticlockwise) {
        // A gap of a full turn or more sweeps the whole circle; otherwise the gap is normalised
        // into [0, 2π). Example: start 3π/2, end π/2 clockwise gives -π, then ((-π % 2π) + 2π) %
        // 2π = π.
        sweep = end - start >= twoPi ? twoPi : ((end - start) % twoPi + twoPi) % twoPi;
      } else {
        // The anticlockwise case mirrors this with a negative sweep. Example: start 0, end π/2
        // gives -π/2, normalised to 3π/2, so the sweep is -3π/2.
        sweep = start - end >= twoPi ? -twoPi : -(((start - end) % twoPi + twoPi) % twoPi);
      }
      RectF oval = new RectF(x - r, y - r, x + r, y + r);
      // Angles arrive in radians, and arcTo takes degrees.
      float startDeg = (float) Math.toDegrees(start);
      float sweepDeg = (float) Math.toDegrees(sweep);
      if (Math.abs(sweepDeg) >= 360f) {
        // A whole circle is drawn as two halves, since one 360 degree arc adds no curve.
        path.arcTo(oval, startDeg, sweepDeg / 2);
        path.arcTo(oval, startDeg + sweepDeg / 2, sweepDeg / 2);
      } else {
        path.arcTo(oval, startDeg, sweepDeg);
      }
    }

    private static int parseColor(String value) {
      try {
        return ColorParser.parse(value);
      } catch (Exception e) {
        // Any parse failure becomes an IllegalArgumentException naming the value, with the
        // original cause kept.
        throw new IllegalArgumentException("Invalid color: " + value, e);
      }
    }
  }
}
