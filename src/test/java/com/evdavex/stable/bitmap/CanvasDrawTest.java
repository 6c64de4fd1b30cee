/*
 * Tests the canvas modules directly, without a page. host answers RefererListener with a dynamic
 * proxy that supplies the application context, a fresh ObjectStore and a StyleManager. init sizes
 * the canvas, and flush replays an action list of name-and-argument lists in order. The tests then
 * read pixels from the view's bitmap or from the PNG that toDataURL encodes.
 */
package com.evdavex.stable.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.style.StyleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Canvas 2D: $graphics init and flush draw on the canvas view, toDataURL exports it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasDrawTest {

  private static RefererListener host() {
    final ObjectStore store = new ObjectStore();
    final StyleManager styles = new StyleManager();
    // Default methods keep their own body through invokeDefault; every other method not named here
    // returns null.
    InvocationHandler handler = (proxy, method, args) -> {
      switch (method.getName()) {
        case "getContext": return RuntimeEnvironment.getApplication();
        case "getObjectStore": return store;
        case "getStyleManager": return styles;
        default:
          return method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
      }
    };
    return (RefererListener) Proxy.newProxyInstance(RefererListener.class.getClassLoader(),
        new Class<?>[] {RefererListener.class}, handler);
  }

  /**
   * Pairs up alternating keys and values, so map("width", 40, "height", 20) gives {width=40,
   * height=20}; an odd count throws ArrayIndexOutOfBoundsException at the last key.
   */
  private static JsonMap map(Object... keyValues) {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      m.put((String) keyValues[i], keyValues[i + 1]);
    }
    return new JsonMap(m);
  }

  private static List<Object> action(Object... values) {
    // One canvas call as its name followed by its arguments, the shape flush reads.
    return Arrays.asList(values);
  }

  @Test
  public void drawsShapesAndExportsDataUrl() {
    RefererListener host = host();
    CanvasExportModule canvas = new CanvasExportModule(host);
    CanvasView view = canvas.createView(new JsonMap());
    GraphicsModule graphics = new GraphicsModule(host);
    CanvasContext2D ctx = new CanvasContext2D(view);

    // A 40 by 20 canvas; flush draws in list order, so each style applies to the calls after it.
    graphics.invoke(ctx, "init", map("width", 40, "height", 20), null);
    graphics.invoke(ctx, "flush", map("actionlist", Arrays.asList(
        action("fillStyle", "#ff0000"),
        action("fillRect", 0, 0, 10, 10),
        action("fillStyle", "rgb(0, 0, 255)"),
        action("beginPath"),
        action("arc", 25, 10, 6, 0, 2 * Math.PI),
        action("fill"),
        action("strokeStyle", "#00ff00"),
        action("lineWidth", 2),
        action("beginPath"),
        action("moveTo", 0, 18),
        action("lineTo", 40, 18),
        action("stroke"))), null);

    Bitmap bitmap = view.getBitmap();
    // (5,5) lies in the red 10 by 10 square; (15,5) lies outside every shape and stays fully
    // transparent, which is 0.
    assertEquals(Color.RED, bitmap.getPixel(5, 5));
    assertEquals(0, bitmap.getPixel(15, 5));
    // (25,10) is the center of the blue arc of radius 6; (20,18) sits on the green line at y 18,
    // which is 2 wide and below the circle's lowest row, 16.
    assertEquals(Color.BLUE, bitmap.getPixel(25, 10));
    assertEquals(Color.GREEN, bitmap.getPixel(20, 18));

    // The data URL is the MIME prefix plus the base64 of the encoded PNG, and decoding it back
    // must give the same width and pixel.
    String url = (String) canvas.invokeWithArgs(view, "toDataURL", map("mimeType", "image/png"), null);
    String prefix = "data:image/png;base64,";
    assertTrue(url, url.startsWith(prefix));
    byte[] png = Base64.decode(url.substring(prefix.length()), Base64.DEFAULT);
    Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
    assertEquals(40, decoded.getWidth());
    assertEquals(Color.RED, decoded.getPixel(5, 5));
  }

  @Test
  public void drawingAfterClearRectReachesPastTheClearedArea() {
    RefererListener host = host();
    CanvasView view = new CanvasExportModule(host).createView(new JsonMap());
    GraphicsModule graphics = new GraphicsModule(host);
    CanvasContext2D ctx = new CanvasContext2D(view);
    graphics.invoke(ctx, "init", map("width", 40, "height", 20), null);
    // A clearRect first must not limit later drawing to the cleared area: the red fill covers the
    // whole canvas, and (30,15) lies outside the cleared 10 by 10.
    graphics.invoke(ctx, "flush", map("actionlist", Arrays.asList(
        action("clearRect", 0, 0, 10, 10),
        action("fillStyle", "#ff0000"),
        action("fillRect", 0, 0, 40, 20))), null);
    assertEquals(Color.RED, view.getBitmap().getPixel(30, 15));
  }

  @Test
  public void rejectsNegativeImageDataSize() {
    RefererListener host = host();
    CanvasView view = new CanvasExportModule(host).createView(new JsonMap());
    GraphicsModule graphics = new GraphicsModule(host);
    CanvasContext2D ctx = new CanvasContext2D(view);
    graphics.invoke(ctx, "init", map("width", 4, "height", 4), null);
    try {
      // A negative width must be refused with an IllegalArgumentException whose message gives the
      // size as width x height, -1x2 here.
      graphics.invoke(ctx, "getImageData", map("x", 0, "y", 0, "width", -1, "height", 2), null);
      fail();
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("-1x2"));
    }
  }
}
