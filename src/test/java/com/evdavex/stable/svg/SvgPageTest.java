/*
 * Starts the svg script page under Robolectric's native graphics and checks that the page logged
 * the SVG as loaded. It then draws the image view's drawable into a bitmap and checks the bitmap's
 * width and the colour of two pixels.
 */
package com.evdavex.stable.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.image2.DrawableTint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The SVG page of the start command (start/svg) run in the script runtime: an image element shows
 * an SVG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPageTest {
    /**
     * Receives the lines the page reports. The first assertion prints them if "svg loaded" is
     * missing.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void imageElementShowsTheSvgDrawnAtItsSize() {
        FrameLayout root = ScriptPages.startPage("svg", log);

        assertTrue(log.toString(), log.contains("svg loaded"));
        Bitmap bitmap = DrawableTint.toBitmap(ScriptPages.find(root, ImageView.class).getDrawable());
        // width 120 and height 80 over a 60x40 view box: drawn at twice the user units
        assertEquals(120, bitmap.getWidth());
        // At a scale of 2, pixel (60, 44) is user point (30, 22), and it must be filled orange.
        assertEquals(Color.rgb(0xff, 0x88, 0x00), bitmap.getPixel(60, 44));
        // the line from x 5 to 55 at y 35, 3 wide, has round caps reaching past its end
        assertEquals(Color.rgb(0x00, 0x88, 0x00), bitmap.getPixel(111, 70));
    }
}
