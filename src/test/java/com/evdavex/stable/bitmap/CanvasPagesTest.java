/*
 * Runs whole pages from the start command and checks what they log and draw, with startPage
 * filling log with the page's reports. The canvas page is also checked pixel by pixel, both on its
 * view's bitmap and on a software draw into a bitmap twice its size. The ImageBitmap page is
 * checked by the width and height each source loads at.
 */
package com.evdavex.stable.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas and ImageBitmap pages of the start command (start/canvas, start/imagebitmap) run in
 * the script runtime.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPagesTest {
    private final List<String> log = new ArrayList<>();

    @Test
    public void canvasPageDrawsAnImageByIdShowsInTheViewsBoundsAndStopsAutoFlush() {
        FrameLayout root = ScriptPages.startPage("canvas", log);
        // log.contains matches a whole entry, while log.toString().contains matches part of one,
        // so it is used where only the start of an entry is fixed.
        assertTrue(log.toString(), log.toString().contains("toBlob image/jpeg "));
        // A non-number argument to fillRect must give this exact error.
        assertTrue(log.toString(), log.contains("bad fillRect: The value at index '1' is not a Number. Got: ten"));
        // drawImage names the image element by its id
        assertTrue(log.toString(), log.toString().contains("image drawn; toDataURL data:image/png;base64,"));
        // drawn in software into a larger bitmap, the canvas fills its own bounds only
        CanvasView canvas = ScriptPages.find(root, CanvasView.class);
        // Twice the view's size, so the pixels past its width show whether drawing spills outside
        // its bounds.
        Bitmap window = Bitmap.createBitmap(canvas.getWidth() * 2, canvas.getHeight() * 2, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(window));
        assertEquals(Color.RED, window.getPixel(20, 20));
        assertEquals(Color.RED, canvas.getBitmap().getPixel(20, 20));
        // the piece read by getImageData and put again by putImageData
        assertEquals(Color.RED, canvas.getBitmap().getPixel(75, 105));
        // the rectangle of the packed commands
        assertEquals(Color.BLUE, canvas.getBitmap().getPixel(140, 110));
        // Just past the view's right edge, the larger bitmap must still be transparent.
        assertEquals(0, window.getPixel(canvas.getWidth() + 20, 20));
        // auto-flush turned off in the third flush stops there
        ScriptPages.idleFor(100);
        // Together the two checks show the frames stop after the third: frame 3 ran and frame 4
        // never did, even after 100 ms more.
        assertTrue(log.toString(), log.contains("auto-flush frame 3") && !log.contains("auto-flush frame 4"));
    }

    @Test
    public void imageBitmapPageLoadsFromEachSourceResizedOrCropped() {
        ScriptPages.startPage("imagebitmap", log);
        assertTrue(log.toString(), log.contains("fromCanvas loadCanvas 30x20"));
        assertTrue(log.toString(), log.contains("cropped loadImageBitmap 15x20"));
        // pixels are resized like the other sources
        assertTrue(log.toString(), log.contains("fromPixels loadImageData 40x40"));
        assertTrue(log.toString(), log.contains("fromPng loadEncodedImage 60x40"));
        // A missing canvas shows up as an error entry with this exact message.
        assertTrue(log.toString(), log.contains("missing loadCanvas error: Could not find Canvas to create ImageBitmap from"));
    }
}
