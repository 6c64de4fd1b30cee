/*
 * Holds a parsed element tree and draws it with Android canvas and paint calls. load builds the
 * tree with an XmlPullParser, and the constructor reads viewBox and preserveAspectRatio from the
 * root. The setters may then override dpi, scale, aspect ratio and view box before render is
 * called. render clips to the document size and maps the view box onto it through fit, then walks
 * the tree with draw. draw copies the parent's fill and stroke paints, applies the element's own
 * style, and turns each shape into a Path through shape, parsePath and arc. Lengths go through
 * length and so depend on the current dpi.
 */
package com.evdavex.stable.render;

import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import com.evdavex.stable.css.ColorParser;
import com.evdavex.stable.svg.PreserveAspectRatio;
import com.evdavex.stable.svg.Style;
import com.evdavex.stable.svg.SvgParseException;
import com.evdavex.stable.svg.SvgRendererSwitchMap;
import com.evdavex.stable.svg.Viewport;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SVG document: parsed into a tree of elements by load, drawn onto a canvas by render. It
 * draws the basic shapes, paths (all commands), groups with transforms, and the fill, stroke,
 * opacity, line and mix-blend-mode attributes, given as attributes or in a style attribute. The
 * enum switches go through the case tables of SvgRendererSwitchMap.
 */
public class SvgRenderer {

  /**
   * One element of the parsed tree: its tag, its attributes as given, and its children in document
   * order. The style attribute is kept as one string that style() splits later, and text content
   * is never stored.
   */
  private static class Element {
    final String tag;
    final Map<String, String> attributes = new HashMap<>();
    final List<Element> children = new ArrayList<>();

    Element(String tag) {
      this.tag = tag;
    }

    /**
     * Gives null for a missing attribute, and every caller turns that into a default.
     */
    String get(String name) {
      return attributes.get(name);
    }
  }

  private final Element root;
  /**
   * Dots per inch used by length to convert in, cm, mm, pt and pc; it stays 96 unless setDpi
   * changes it.
   */
  private float dpi = 96f;
  /**
   * Multiplies getWidth and getHeight. render applies it directly only when there is no usable
   * view box, because fit already scales to the scaled size.
   */
  private float scale = 1f;
  /**
   * Null when the root has no readable viewBox and setViewBox was never called; stored as left,
   * top, right and bottom.
   */
  private RectF viewBox;
  private PreserveAspectRatio preserveAspectRatio;

  private SvgRenderer(Element root) {
    this.root = root;
    String box = root.get("viewBox");
    if (box != null) {
      // Reads four numbers separated by space or comma: "0 0 100 50" gives RectF(0, 0, 100, 50).
      // Only the last number is checked for NaN.
      ValueScanner scan = new ValueScanner(box);
      float x = scan.parseNumber();
      float y = scan.parseCommaNumber();
      float w = scan.parseCommaNumber();
      float h = scan.parseCommaNumber();
      if (!Float.isNaN(h)) {
        viewBox = new RectF(x, y, x + w, y + h);
      }
    }
    String ratio = root.get("preserveAspectRatio");
    if (ratio != null) {
      try {
        // A value that fails to parse is dropped and stays null, and fit then uses MID_MEET.
        preserveAspectRatio = PreserveAspectRatio.parse(ratio);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Builds the whole tree in one pass. Any parser or I/O failure becomes SvgParseException, and so
   * do an empty document and a root other than svg.
   */
  public static SvgRenderer load(byte[] data) throws SvgParseException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      // A null encoding lets the pull parser detect the encoding itself.
      parser.setInput(new ByteArrayInputStream(data), null);
      // The stack holds the chain of open elements, and its top is the parent of the next start
      // tag.
      List<Element> stack = new ArrayList<>();
      Element root = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          Element element = new Element(parser.getName());
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
          }
          // The first start tag becomes the root, and every later one becomes a child of the
          // innermost open element.
          if (stack.isEmpty()) {
            root = element;
          } else {
            stack.get(stack.size() - 1).children.add(element);
          }
          stack.add(element);
        } else if (event == XmlPullParser.END_TAG) {
          // Each end tag closes the innermost open element; text, comments and other events are
          // ignored.
          stack.remove(stack.size() - 1);
        }
      }
      if (root == null || !"svg".equals(root.tag)) {
        throw new SvgParseException("Root element is not <svg>");
      }
      return new SvgRenderer(root);
    } catch (SvgParseException e) {
      throw e;
    } catch (Exception e) {
      throw new SvgParseException("Invalid SVG document", e);
    }
  }

  /**
   * length reads it at call time, so it also changes getWidth, getHeight and every shape size
   * drawn afterwards.
   */
  public void setDpi(float dpi) {
    this.dpi = dpi;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setPreserveAspectRatio(PreserveAspectRatio preserveAspectRatio) {
    this.preserveAspectRatio = preserveAspectRatio;
  }

  /**
   * Takes a width and height but stores right and bottom, so (10, 20, 100, 50) gives RectF(10, 20,
   * 110, 70). It replaces the root's viewBox.
   */
  public void setViewBox(float minX, float minY, float vbWidth, float vbHeight) {
    viewBox = new RectF(minX, minY, minX + vbWidth, minY + vbHeight);
  }

  /** The document's width: its width attribute, else the view box's; -1 when neither is. */
  public float getWidth() {
    // -1 marks a missing value, so a negative or unreadable width also falls back. Example:
    // width="2in" at 96 dpi and scale 1.5 gives 2 * 96 * 1.5 = 288.
    float w = length(root.get("width"), -1);
    return w >= 0 ? w * scale : viewBox != null ? viewBox.width() * scale : -1;
  }

  public float getHeight() {
    float h = length(root.get("height"), -1);
    return h >= 0 ? h * scale : viewBox != null ? viewBox.height() * scale : -1;
  }

  /** The view box, else the document's size at 0, 0. */
  public RectF getBounds() {
    // Returns a copy, and unlike getWidth it is not scaled.
    if (viewBox != null) {
      return new RectF(viewBox);
    }
    // Missing sizes (-1) become 0, so the rectangle never has a negative size.
    return new RectF(0, 0, Math.max(getWidth(), 0), Math.max(getHeight(), 0));
  }

  /**
   * Draws at the document's size (the canvas's where it gives none), fitting the view box (the
   * viewport's when it has one) by the aspect ratio.
   */
  public void render(Canvas canvas, Viewport viewport) {
    // The viewport is the document size where known, otherwise the whole canvas, and it always
    // starts at 0, 0.
    RectF port = new RectF(0, 0, getWidth() >= 0 ? getWidth() : canvas.getWidth(),
        getHeight() >= 0 ? getHeight() : canvas.getHeight());
    // A viewport with its own view box takes precedence over the document's.
    RectF box = viewport != null && viewport.hasViewBox() ? viewport.getViewBox() : viewBox;
    canvas.save();
    // Anything drawn outside the viewport is cut off. The save and restore around the drawing
    // leave the canvas as the caller had it.
    canvas.clipRect(port);
    // A zero or negative box size would divide by zero in fit, so such a box is ignored.
    if (box != null && box.width() > 0 && box.height() > 0) {
      canvas.concat(fit(box, port.width(), port.height()));
    } else if (scale != 1f) {
      canvas.scale(scale, scale);
    }
    // Root defaults follow SVG's initial values: a black fill and no stroke. Every child paint
    // starts as a copy of these.
    Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    fill.setStyle(Paint.Style.FILL);
    fill.setColor(Color.BLACK);
    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    stroke.setStyle(Paint.Style.STROKE);
    stroke.setColor(Color.TRANSPARENT);
    drawChildren(canvas, root, fill, stroke);
    canvas.restore();
  }

  private Matrix fit(RectF box, float width, float height) {
    // A null ratio, or one with no alignment, means xMidYMid meet.
    PreserveAspectRatio ratio = preserveAspectRatio != null ? preserveAspectRatio : PreserveAspectRatio.MID_MEET;
    PreserveAspectRatio.Alignment align = ratio.getAlignment() != null ? ratio.getAlignment()
        : PreserveAspectRatio.Alignment.xMidYMid;
    Matrix m = new Matrix();
    // sx and sy are the per-axis factors that would make the box fill the viewport exactly.
    float sx = width / box.width();
    float sy = height / box.height();
    // none stretches each axis on its own, moves the box's min corner to 0, 0 and adds no
    // alignment offset.
    if (align == PreserveAspectRatio.Alignment.none) {
      m.setScale(sx, sy);
      m.preTranslate(-box.left, -box.top);
      return m;
    }
    // meet takes the smaller factor so the box fits inside, and slice takes the larger so it
    // covers. Example: a 100x50 box in 200x200 gives sx 2 and sy 4; meet gives s = 2, leaving dx 0
    // and dy 100.
    float s = ratio.getScale() == PreserveAspectRatio.Scale.slice ? Math.max(sx, sy) : Math.min(sx, sy);
    float dx = width - box.width() * s;
    float dy = height - box.height() * s;
    float tx = 0;
    float ty = 0;
    // dx and dy are the spare room, and each table case moves by none, half or all of it on each
    // axis. In the example, a case with ty = dy / 2 centres the content at ty = 50. Unmatched
    // alignments stay at 0, 0.
    switch (SvgRendererSwitchMap.$SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[align.ordinal()]) {
      case 1: tx = dx / 2; break;
      case 2: tx = dx / 2; ty = dy / 2; break;
      case 3: tx = dx / 2; ty = dy; break;
      case 4: tx = dx; break;
      case 5: tx = dx; ty = dy / 2; break;
      case 6: tx = dx; ty = dy; break;
      case 7: ty = dy / 2; break;
      case 8: ty = dy; break;
      default: break;
    }
    // The steps compose so that a point is first shifted by the box's min corner, then scaled by
    // s, then moved by the alignment offset.
    m.setTranslate(tx, ty);
    m.preScale(s, s);
    m.preTranslate(-box.left, -box.top);
    return m;
  }

  private void drawChildren(Canvas canvas, Element parent, Paint fill, Paint stroke) {
    for (Element child : parent.children) {
      draw(canvas, child, fill, stroke);
    }
  }

  private void draw(Canvas canvas, Element e, Paint parentFill, Paint parentStroke) {
    // The content of defs is never drawn directly, and display none hides an element together with
    // all its children.
    if ("defs".equals(e.tag) || "none".equals(style(e, "display"))) {
      return;
    }
    // These are copies, so an element's styles reach its children through the recursive call but
    // never its siblings or its parent.
    Paint fill = new Paint(parentFill);
    Paint stroke = new Paint(parentStroke);
    applyStyle(e, fill, stroke);
    // An opacity below 1 draws the whole element into a layer blended at that alpha; for example,
    // 0.5 gives round(127.5) = 128. Values of 1 or more use a plain save.
    float opacity = number(style(e, "opacity"), 1f);
    if (opacity < 1f) {
      canvas.saveLayerAlpha(null, Math.max(0, Math.round(opacity * 255)));
    } else {
      canvas.save();
    }
    String transform = e.get("transform");
    if (transform != null) {
      // Concatenated after the save so that restore removes it; it applies to this element and all
      // its children.
      canvas.concat(parseTransform(transform));
    }
    // Containers only recurse, so a nested svg gets no viewport or view box of its own here.
    if ("g".equals(e.tag) || "svg".equals(e.tag) || "a".equals(e.tag)) {
      drawChildren(canvas, e, fill, stroke);
    } else {
      Path path = shape(e);
      if (path != null) {
        // Otherwise the path keeps Android's default non-zero winding fill.
        if ("evenodd".equals(style(e, "fill-rule"))) {
          path.setFillType(Path.FillType.EVEN_ODD);
        }
        // The fill is drawn first so that the stroke lies on top, and a fully transparent paint is
        // skipped.
        if (fill.getAlpha() != 0) {
          canvas.drawPath(path, fill);
        }
        // A width of 0 would be a hairline stroke on Android, so it is skipped. applyStyle gives a
        // stroked element width 1 when none is set.
        if (stroke.getAlpha() != 0 && stroke.getStrokeWidth() > 0) {
          canvas.drawPath(path, stroke);
        }
      }
    }
    canvas.restore();
  }

  private static String style(Element e, String name) {
    // Declarations in the style attribute win over an attribute of the same name. Example:
    // style="fill: red; opacity:.5" with name "opacity" returns ".5".
    String style = e.get("style");
    if (style != null) {
      for (String declaration : style.split(";")) {
        int colon = declaration.indexOf(':');
        // colon > 0 skips declarations that have no name, and names are compared after trim and
        // with case.
        if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
          return declaration.substring(colon + 1).trim();
        }
      }
    }
    return e.get(name);
  }

  private void applyStyle(Element e, Paint fill, Paint stroke) {
    String fillValue = style(e, "fill");
    if (fillValue != null) {
      // Sets all four channels, so any alpha inherited from the parent is replaced by the colour's
      // own alpha.
      fill.setColor(color(fillValue));
    }
    String strokeValue = style(e, "stroke");
    if (strokeValue != null) {
      stroke.setColor(color(strokeValue));
    }
    // The opacity scales whatever alpha the paint has at this point. Example: red with
    // fill-opacity 0.5 gives round(255 * 0.5) = 128.
    fill.setAlpha(Math.round(fill.getAlpha() * number(style(e, "fill-opacity"), 1f)));
    stroke.setAlpha(Math.round(stroke.getAlpha() * number(style(e, "stroke-opacity"), 1f)));
    String width = style(e, "stroke-width");
    if (width != null) {
      // An unreadable width falls back to 1.
      stroke.setStrokeWidth(length(width, 1));
    } else if (strokeValue != null && stroke.getStrokeWidth() == 0) {
      stroke.setStrokeWidth(1);
    }
    // Keywords are capitalized first, so "round" is looked up as "Round".
    Style.LineCap cap = enumValue(Style.LineCap.class, style(e, "stroke-linecap"), true);
    if (cap != null) {
      switch (SvgRendererSwitchMap.$SwitchMap$com$evdavex$stable$svg$Style$LineCap[cap.ordinal()]) {
        case 2: stroke.setStrokeCap(Paint.Cap.ROUND); break;
        case 3: stroke.setStrokeCap(Paint.Cap.SQUARE); break;
        default: stroke.setStrokeCap(Paint.Cap.BUTT); break;
      }
    }
    Style.LineJoin join = enumValue(Style.LineJoin.class, style(e, "stroke-linejoin"), true);
    if (join != null) {
      switch (SvgRendererSwitchMap.$SwitchMap$com$evdavex$stable$svg$Style$LineJoin[join.ordinal()]) {
        case 2: stroke.setStrokeJoin(Paint.Join.ROUND); break;
        case 3: stroke.setStrokeJoin(Paint.Join.BEVEL); break;
        default: stroke.setStrokeJoin(Paint.Join.MITER); break;
      }
    }
    // Looked up as written except that "-" becomes "_". The same mode goes on both paints.
    Style.BlendMode blend = enumValue(Style.BlendMode.class, style(e, "mix-blend-mode"), false);
    if (blend != null) {
      BlendMode mode = blendMode(blend);
      fill.setBlendMode(mode);
      stroke.setBlendMode(mode);
    }
    String miter = style(e, "stroke-miterlimit");
    if (miter != null) {
      // Defaults to 4 when the value cannot be read as a number.
      stroke.setStrokeMiter(number(miter, 4));
    }
  }

  /** The enum constant of a CSS keyword ('-' read as '_'); null for none or an unknown one. */
  private static <E extends Enum<E>> E enumValue(Class<E> type, String value, boolean capitalized) {
    if (value == null || value.isEmpty()) {
      return null;
    }
    // Example: "color-dodge" becomes "color_dodge", and with capitalized set, "miter-clip" becomes
    // "Miter_clip".
    String name = value.trim().replace('-', '_');
    if (capitalized) {
      name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
    try {
      return Enum.valueOf(type, name);
    } catch (IllegalArgumentException e) {
      // An unknown keyword gives null, and the paint keeps its inherited setting.
      return null;
    }
  }

  private static BlendMode blendMode(Style.BlendMode blend) {
    // Table cases 1 to 15 select a platform blend mode; any other case draws normally with
    // SRC_OVER.
    switch (SvgRendererSwitchMap.$SwitchMap$com$evdavex$stable$svg$Style$BlendMode[blend.ordinal()]) {
      case 1: return BlendMode.MULTIPLY;
      case 2: return BlendMode.SCREEN;
      case 3: return BlendMode.OVERLAY;
      case 4: return BlendMode.DARKEN;
      case 5: return BlendMode.LIGHTEN;
      case 6: return BlendMode.COLOR_DODGE;
      case 7: return BlendMode.COLOR_BURN;
      case 8: return BlendMode.HARD_LIGHT;
      case 9: return BlendMode.SOFT_LIGHT;
      case 10: return BlendMode.DIFFERENCE;
      case 11: return BlendMode.EXCLUSION;
      case 12: return BlendMode.HUE;
      case 13: return BlendMode.SATURATION;
      case 14: return BlendMode.COLOR;
      case 15: return BlendMode.LUMINOSITY;
      default: return BlendMode.SRC_OVER;
    }
  }

  private static int color(String value) {
    // Only the exact lower-case words "none" and "transparent" match here; everything else goes to
    // ColorParser.
    if ("none".equals(value) || "transparent".equals(value)) {
      return Color.TRANSPARENT;
    }
    try {
      return ColorParser.parse(value);
    } catch (Exception e) {
      return Color.BLACK;
    }
  }

  private static float number(String value, float def) {
    if (value == null) {
      return def;
    }
    // A NaN from the scanner means no number was read and gives def.
    float f = new ValueScanner(value).parseNumber();
    return Float.isNaN(f) ? def : f;
  }

  /** A length in user units (px); absolute units are converted at the dpi. */
  private float length(String value, float def) {
    if (value == null) {
      return def;
    }
    RenderModel.Length l = new ValueScanner(value).parseLength();
    if (l == null) {
      return def;
    }
    // Examples at 96 dpi: "1in" = 96, "2.54cm" = 96, "10mm" ≈ 37.8, "12pt" = 16 and "1pc" = 16. em
    // and ex use fixed sizes of 16 and 8. px and percent return the number unchanged, so "50%"
    // gives 50.
    switch (l.unit) {
      case in: return l.value * dpi;
      case cm: return l.value * dpi / 2.54f;
      case mm: return l.value * dpi / 25.4f;
      case pt: return l.value * dpi / 72f;
      case pc: return l.value * dpi / 6f;
      case em: return l.value * 16f;
      case ex: return l.value * 8f;
      default: return l.value;
    }
  }

  private Path shape(Element e) {
    Path path = new Path();
    switch (e.tag) {
      case "rect": {
        float x = length(e.get("x"), 0), y = length(e.get("y"), 0);
        float w = length(e.get("width"), 0), h = length(e.get("height"), 0);
        // -1 marks a missing corner radius. A single given radius is copied to the other, and if
        // neither is given the result is 0 and a plain rectangle; for example, rx="4" alone gives
        // rx 4 and ry 4.
        float rx = length(e.get("rx"), -1), ry = length(e.get("ry"), -1);
        if (rx < 0) rx = ry < 0 ? 0 : ry;
        if (ry < 0) ry = rx;
        // A zero or negative width or height draws nothing.
        if (w <= 0 || h <= 0) return null;
        if (rx > 0) {
          path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
        } else {
          path.addRect(x, y, x + w, y + h, Path.Direction.CW);
        }
        return path;
      }
      case "circle": {
        float r = length(e.get("r"), 0);
        if (r <= 0) return null;
        path.addCircle(length(e.get("cx"), 0), length(e.get("cy"), 0), r, Path.Direction.CW);
        return path;
      }
      case "ellipse": {
        float cx = length(e.get("cx"), 0), cy = length(e.get("cy"), 0);
        float rx = length(e.get("rx"), 0), ry = length(e.get("ry"), 0);
        if (rx <= 0 || ry <= 0) return null;
        path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        return path;
      }
      case "line":
        // A line is always returned; it has no area, so only its stroke shows.
        path.moveTo(length(e.get("x1"), 0), length(e.get("y1"), 0));
        path.lineTo(length(e.get("x2"), 0), length(e.get("y2"), 0));
        return path;
      case "polyline":
      case "polygon": {
        // A missing points attribute reads as empty and gives no path.
        ValueScanner scan = new ValueScanner(e.get("points") == null ? "" : e.get("points"));
        boolean first = true;
        while (true) {
          float x = scan.parseCommaNumber();
          float y = scan.parseCommaNumber();
          // Coordinates are read in pairs, and reading stops at the first pair that fails, so a
          // trailing odd number is dropped.
          if (Float.isNaN(x) || Float.isNaN(y)) break;
          if (first) path.moveTo(x, y); else path.lineTo(x, y);
          first = false;
        }
        // A polygon is closed back to its first point, while a polyline stays open.
        if ("polygon".equals(e.tag)) path.close();
        // If first is still true, no pair was read.
        return first ? null : path;
      }
      case "path":
        return e.get("d") == null ? null : parsePath(e.get("d"));
      default:
        return null;
    }
  }

  /** Path data: M L H V C S Q T A Z, absolute and relative. */
  static Path parsePath(String d) {
    Path path = new Path();
    ValueScanner scan = new ValueScanner(d);
    // cx, cy is the current point; sx, sy is the start of the current subpath, used by Z; lcx, lcy
    // is the last control point, used for S and T reflection.
    float cx = 0, cy = 0, sx = 0, sy = 0, lcx = 0, lcy = 0;
    // cmd carries over between rounds so that bare numbers repeat it, and last holds the previous
    // command for the smooth-curve test.
    char cmd = 0, last = 0;
    scan.skipWhitespace();
    while (!scan.isAtEnd()) {
      char c = scan.input.charAt(scan.position);
      // A letter starts a new command and a number repeats cmd. Numbers before any command or
      // right after Z end parsing.
      if (Character.isLetter(c)) {
        cmd = c;
        scan.position++;
      } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
        break;
      }
      boolean rel = Character.isLowerCase(cmd);
      // Relative commands add the current point to every coordinate they read.
      float ox = rel ? cx : 0, oy = rel ? cy : 0;
      switch (Character.toUpperCase(cmd)) {
        case 'M': {
          float x = scan.parseCommaNumber() + ox, y = scan.parseCommaNumber() + oy;
          // A missing coordinate ends parsing and returns the path built so far, and the other
          // cases do the same.
          if (Float.isNaN(x) || Float.isNaN(y)) return path;
          path.moveTo(x, y);
          cx = sx = lcx = x; cy = sy = lcy = y;
          // Extra pairs after M are implicit line-tos, so "M0 0 10 10" draws a line to (10, 10).
          cmd = rel ? 'l' : 'L';
          break;
        }
        case 'L': {
          float x = scan.parseCommaNumber() + ox, y = scan.parseCommaNumber() + oy;
          if (Float.isNaN(x) || Float.isNaN(y)) return path;
          path.lineTo(x, y);
          cx = lcx = x; cy = lcy = y;
          break;
        }
        case 'H': {
          float x = scan.parseCommaNumber() + ox;
          if (Float.isNaN(x)) return path;
          path.lineTo(x, cy);
          cx = lcx = x; lcy = cy;
          break;
        }
        case 'V': {
          float y = scan.parseCommaNumber() + oy;
          if (Float.isNaN(y)) return path;
          path.lineTo(cx, y);
          cy = lcy = y; lcx = cx;
          break;
        }
        case 'C':
        case 'S': {
          float x1, y1;
          if (Character.toUpperCase(cmd) == 'C') {
            x1 = scan.parseCommaNumber() + ox;
            y1 = scan.parseCommaNumber() + oy;
          } else {
            // S mirrors the previous control point only after C or S; otherwise its first control
            // point is the current point. Example: after C0 0 10 0 10 10, lcx and lcy are (10, 0)
            // and the current point is (10, 10), so the mirrored control is (10, 20).
            boolean smooth = "CcSs".indexOf(last) >= 0;
            x1 = smooth ? 2 * cx - lcx : cx;
            y1 = smooth ? 2 * cy - lcy : cy;
          }
          float x2 = scan.parseCommaNumber() + ox, y2 = scan.parseCommaNumber() + oy;
          float x = scan.parseCommaNumber() + ox, y = scan.parseCommaNumber() + oy;
          if (Float.isNaN(x1) || Float.isNaN(y)) return path;
          path.cubicTo(x1, y1, x2, y2, x, y);
          // The second control point is kept so that a following S can mirror it.
          lcx = x2; lcy = y2; cx = x; cy = y;
          break;
        }
        case 'Q':
        case 'T': {
          float x1, y1;
          if (Character.toUpperCase(cmd) == 'Q') {
            x1 = scan.parseCommaNumber() + ox;
            y1 = scan.parseCommaNumber() + oy;
          } else {
            // T follows the same rule after Q or T. The mirrored point becomes the new control
            // point, so a chain of T curves keeps reflecting.
            boolean smooth = "QqTt".indexOf(last) >= 0;
            x1 = smooth ? 2 * cx - lcx : cx;
            y1 = smooth ? 2 * cy - lcy : cy;
          }
          float x = scan.parseCommaNumber() + ox, y = scan.parseCommaNumber() + oy;
          if (Float.isNaN(x1) || Float.isNaN(y)) return path;
          path.quadTo(x1, y1, x, y);
          lcx = x1; lcy = y1; cx = x; cy = y;
          break;
        }
        case 'A': {
          // The radii and the angle are never offset; only the end point is relative.
          float rx = scan.parseCommaNumber(), ry = scan.parseCommaNumber();
          float angle = scan.parseCommaNumber();
          Boolean large = scan.parseBoolean(Boolean.FALSE);
          Boolean sweep = scan.parseBoolean(Boolean.FALSE);
          float x = scan.parseCommaNumber() + ox, y = scan.parseCommaNumber() + oy;
          // A null flag ends parsing in the same way as a missing number.
          if (Float.isNaN(angle) || large == null || sweep == null || Float.isNaN(y)) return path;
          arc(path, cx, cy, rx, ry, angle, large, sweep, x, y);
          cx = lcx = x; cy = lcy = y;
          break;
        }
        case 'Z':
          path.close();
          // Z moves the current point back to the subpath start, so following relative commands
          // measure from there.
          cx = lcx = sx; cy = lcy = sy;
          break;
        default:
          return path;
      }
      // After M, last is L or l, because cmd was rewritten above.
      last = cmd;
      scan.skipWhitespace();
    }
    return path;
  }

  /** An elliptical arc from (x0, y0) to (x, y), by the SVG endpoint-to-centre conversion. */
  private static void arc(Path path, float x0, float y0, float rx, float ry, float angle,
      boolean large, boolean sweep, float x, float y) {
    // Identical end points draw nothing.
    if (x0 == x && y0 == y) return;
    rx = Math.abs(rx);
    ry = Math.abs(ry);
    // A zero radius falls back to a straight line.
    if (rx == 0 || ry == 0) {
      path.lineTo(x, y);
      return;
    }
    double phi = Math.toRadians(angle % 360);
    double cos = Math.cos(phi), sin = Math.sin(phi);
    double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
    // (x1, y1) is half the chord, rotated into the ellipse's unrotated frame.
    double x1 = cos * dx2 + sin * dy2, y1 = -sin * dx2 + cos * dy2;
    double lambda = (x1 * x1) / (rx * rx) + (y1 * y1) / (ry * ry);
    // A lambda above 1 means the radii cannot reach the end point, so they are scaled up just
    // enough. Example: (0, 0) to (10, 0) with rx = ry = 1 gives x1 = -5, lambda 25, radii 5, num 0
    // and a centre at (5, 0).
    if (lambda > 1) {
      rx *= Math.sqrt(lambda);
      ry *= Math.sqrt(lambda);
    }
    double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
    double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
    // Of the two possible centres, large == sweep picks the one with the negative sign. max(0, …)
    // absorbs a value that rounding pushes below zero after the radius scaling.
    double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
    double cxp = coef * rx * y1 / ry, cyp = -coef * ry * x1 / rx;
    double cxc = cos * cxp - sin * cyp + (x0 + x) / 2.0;
    double cyc = sin * cxp + cos * cyp + (y0 + y) / 2.0;
    double start = Math.atan2((y1 - cyp) / ry, (x1 - cxp) / rx);
    // start and end are the angles of the two end points on the ellipse after dividing by the
    // radii.
    double end = Math.atan2((-y1 - cyp) / ry, (-x1 - cxp) / rx);
    double delta = end - start;
    // A true sweep flag forces a positive sweep, clockwise on a y-down canvas, and a false one
    // forces a negative sweep.
    if (sweep && delta < 0) delta += 2 * Math.PI;
    if (!sweep && delta > 0) delta -= 2 * Math.PI;
    // m places an axis-aligned ellipse centred at the origin at its real centre and rotation.
    Matrix m = new Matrix();
    m.setRotate(angle);
    m.postTranslate((float) cxc, (float) cyc);
    Matrix inverse = new Matrix();
    m.invert(inverse);
    // The whole path is moved into the ellipse's frame so that arcTo can use a centred, unrotated
    // oval, and is then moved back by m. With false, arcTo joins the current point to the arc with
    // a line.
    path.transform(inverse);
    path.arcTo(new RectF(-rx, -ry, rx, ry), (float) Math.toDegrees(start),
        (float) Math.toDegrees(delta), false);
    path.transform(m);
  }

  /** translate, scale, rotate, skewX, skewY and matrix, in order. */
  static Matrix parseTransform(String value) {
    Matrix result = new Matrix();
    ValueScanner scan = new ValueScanner(value);
    scan.skipWhitespace();
    while (!scan.isAtEnd()) {
      // Each round reads one function name, and a null name ends the list.
      String name = scan.readFunctionName();
      if (name == null) break;
      List<Float> args = new ArrayList<>();
      // Every number up to the first non-number is taken as an argument, however many there are.
      while (true) {
        scan.skipWhitespace();
        float f = scan.parseCommaNumber();
        if (Float.isNaN(f)) break;
        args.add(f);
      }
      scan.skipWhitespace();
      scan.consumeChar(')');
      Matrix m = new Matrix();
      // Missing arguments are 0, so translate(5) moves only along x.
      float a0 = args.size() > 0 ? args.get(0) : 0;
      float a1 = args.size() > 1 ? args.get(1) : 0;
      switch (name) {
        case "translate":
          m.setTranslate(a0, a1);
          break;
        case "scale":
          // A single argument scales both axes equally.
          m.setScale(a0, args.size() > 1 ? a1 : a0);
          break;
        case "rotate":
          // Three arguments rotate about (a1, a2); any other count rotates about the origin.
          if (args.size() == 3) m.setRotate(a0, a1, args.get(2)); else m.setRotate(a0);
          break;
        case "skewX":
          m.setSkew((float) Math.tan(Math.toRadians(a0)), 0);
          break;
        case "skewY":
          m.setSkew(0, (float) Math.tan(Math.toRadians(a0)));
          break;
        case "matrix":
          if (args.size() == 6) {
            // SVG's matrix(a b c d e f) fills the rows [a c e], [b d f] and [0 0 1]; any argument
            // count other than 6 leaves the identity.
            m.setValues(new float[] {args.get(0), args.get(2), args.get(4), args.get(1),
                args.get(3), args.get(5), 0, 0, 1});
          }
          break;
        default:
          break;
      }
      // preConcat makes the listed transforms apply to points from right to left, as in SVG:
      // "translate(10) scale(2)" maps (1, 0) to (12, 0).
      result.preConcat(m);
      scan.skipWhitespace();
      // Allows an optional comma between functions.
      scan.skipComma();
      scan.skipWhitespace();
    }
    return result;
  }
}
