/*
 * Robolectric tests that run an inline script through ScriptPages.start to build a swiper with
 * three items. They then check the rendered view tree. One test drags the swiper and reads the
 * text that its change handler writes. The other switches indicator dots off and checks that the
 * PageIndicator view is hidden.
 */
package com.evdavex.stable.swiper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.indicator.PageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwiperPageTest {

    /** A circular swiper of three pages swiped three times: pages 1, 2, then round to 0. */
    @Test
    public void pagesAndLoops() throws Exception {
        // The script nests the swiper in a div beside a text node, and its change handler writes
        // "current" plus e.detail.current into that text.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('sw', 'swiper', {parent: 'p'});\n"
                + "$operator.write('sw', {style: 'height: 200px', circular: true, 'indicator-dots': true}, 'swiper');\n"
                + "for (var i = 0; i < 3; i++) { $operator.create('i' + i, 'swiper-item', {parent: 'sw'}); }\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var sw = {change: function (e) {\n"
                + "  $operator.write('t', {text: 'current ' + e.detail.current}, 'text'); } };\n"
                + "$operator.update('sw', 'change', true, 'swiper');\n");
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view into a bitmap the size of the window runs a full draw pass before
        // the text is looked up.
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        String[] seen = {"current 1", "current 2", "current 0"};
        for (String current : seen) {
            // A 200 px leftward drag moves one page forward, and circular lets the third drag
            // carry page 2 round to 0.
            ScriptPages.drag(ScriptPages.find(decor, SwiperView.class), -200, 0);
            // Idling lets the page move and the change handler finish before the check.
            ScriptPages.idleFor(1000);
            decor.draw(screen);
            // Using the expected text as the message names the page that failed.
            assertNotNull(current, ScriptPages.findText(decor, current));
        }
    }

    /** Dots shown and then turned off are hidden; a display-multiple-items that is no number is passed over. */
    @Test
    public void dotsTurnedOffAreHidden() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('sw', 'swiper', {parent: 'b'});\n"
                + "$operator.write('sw', {style: 'height: 200px', 'indicator-dots': true}, 'swiper');\n"
                + "for (var i = 0; i < 3; i++) { $operator.create('i' + i, 'swiper-item', {parent: 'sw'}); }\n"
                + "$operator.write('sw', {'display-multiple-items': 'two'}, 'swiper');\n"
                + "$operator.write('sw', {'indicator-dots': false}, 'swiper');\n");
        // The indicator must be hidden even after the non-numeric display-multiple-items write
        // that came before.
        assertFalse(ScriptPages.find(activity.getWindow().getDecorView(), PageIndicator.class).isShown());
    }
}
