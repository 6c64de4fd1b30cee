package com.evdavex.stable.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.image2.DrawableTint;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.PageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SVG page of the start command (start/svg) run in the script runtime: an image element shows
 * an SVG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPageTest {
    private final List<String> log = new ArrayList<>();

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imageElementShowsTheSvgDrawnAtItsSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.initialize(activity.getApplicationContext()).setHost(new ConfigLoader(activity));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ActivityReferer engine = ActivityReferer.create(root);
        engine.setEventListener(new ClientHandler() {
            @Override
            public void onTask(PageEvent event) {
                log.add(event.getName());
            }
        });
        engine.start("file://" + new File("src/test/resources/start/svg/main.js").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log.toString(), log.contains("svg loaded"));
        Bitmap bitmap = DrawableTint.toBitmap(findImage(root).getDrawable());
        // width 120 and height 80 over a 60x40 view box: drawn at twice the user units
        assertEquals(120, bitmap.getWidth());
        assertEquals(Color.rgb(0xff, 0x88, 0x00), bitmap.getPixel(60, 44));
        // the line from x 5 to 55 at y 35, 3 wide, has round caps reaching past its end
        assertEquals(Color.rgb(0x00, 0x88, 0x00), bitmap.getPixel(111, 70));
    }
}
