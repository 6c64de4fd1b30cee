/*
 * Loads small SVG documents through SvgDocument and renders them into 40 by 40 bitmaps, then
 * checks individual pixels. The first test covers viewBox scaling, a group translate and inline
 * style fills. The second covers an arc path inside a group with opacity. The third shows that a
 * root other than svg is rejected with SvgParseException.
 */
package com.evdavex.stable.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/** SVG: load a document and render it onto a canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgDocumentTest {

    @Test
    public void loadsAndRendersScaledToViewBox() throws Exception {
        // The viewBox spans 10 units but the size is 40 px, so everything is scaled by 4. The red
        // rect covers 0 to 20 px, and the blue square, moved by (5,5), covers 20 to 40 px.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10' width='40' height='40'>"
                + "<rect x='0' y='0' width='5' height='5' fill='#ff0000'/>"
                + "<g transform='translate(5,5)'><path d='M0 0 H5 V5 H0 Z' style='fill:rgb(0,0,255)'/></g>"
                + "</svg>";
        SvgDocument doc = SvgDocument.load(svg.getBytes(StandardCharsets.UTF_8));
        // getWidth gives the width attribute, 40, and not the viewBox size.
        assertEquals(40f, doc.getWidth(), 0f);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The second render argument is null in every call here.
        doc.render(new Canvas(bitmap), null);
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        // The top-right quadrant has no fill, so that pixel is still fully transparent 0.
        assertEquals(0, bitmap.getPixel(30, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(30, 30));
    }

    /** A pie wedge (lines to and from an arc) in a half-transparent group. */
    @Test
    public void drawsAWedgeInAHalfTransparentGroup() throws Exception {
        // The wedge starts at the centre (20,20), runs right to (40,20), arcs with radius 20 to
        // (20,40) and closes back, giving the bottom-right quarter disc.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='40'>"
                + "<g opacity='0.5'><path d='M20 20 L40 20 A20 20 0 0 1 20 40 Z' fill='#ff0000'/></g>"
                + "</svg>";
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Group opacity 0.5 makes the alpha about 255 × 0.5, which lands on 0x80 and keeps the
        // colour red.
        SvgDocument.load(svg.getBytes(StandardCharsets.UTF_8)).render(new Canvas(bitmap), null);
        // inside the wedge, off the segment between its arc and the chord
        assertEquals(0x80ff0000, bitmap.getPixel(26, 26));
    }

    @Test
    public void rejectsDocumentWithoutSvgRoot() {
        try {
            // The root element is html, so load must throw. fail() is reached only if it returns
            // normally.
            SvgDocument.load("<html/>".getBytes(StandardCharsets.UTF_8));
            fail();
        } catch (SvgParseException expected) {
        }
    }
}
