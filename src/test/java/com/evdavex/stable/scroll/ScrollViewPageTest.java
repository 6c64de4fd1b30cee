package com.evdavex.stable.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.images.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewPageTest {

    /** A script page makes a horizontal scroll-view holding three boxes. */
    @Test
    public void scriptMakesHorizontalScrollView() throws Exception {
        File page = File.createTempFile("scroll", ".js");
        Files.write(page.toPath(), ("$operator.create('b', 'body', {});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'b', 'scroll-x': true});\n"
                + "for (var i = 0; i < 3; i++) { $operator.create('c' + i, 'div', {parent: 's'}); }\n").getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context).setHost(new ConfigLoader(context));
        FrameLayout root = new FrameLayout(context);
        ActivityReferer.create(root).start("file://" + page.getAbsolutePath());
        ViewGroup body = (ViewGroup) root.getChildAt(0);
        ScrollComponent scroll = (ScrollComponent) body.getChildAt(0);
        assertTrue(scroll.getChildAt(0) instanceof HorizontalScrollHost);
        assertEquals(3, ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    /** A vertical scroll-view dragged to its end tells the script (scrolltolower). */
    @Test
    public void verticalScrollViewReportsItsEdges() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'p'});\n"
                + "$operator.write('s', {style: 'height: 300px'}, 'scroll-view');\n"
                + "for (var i = 0; i < 20; i++) { $operator.create('r' + i, 'div', {parent: 's'});\n"
                + "  $operator.write('r' + i, {style: 'height: 50px'}, 'div'); }\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var s = {scrolltolower: function () { $operator.write('t', {text: 'lower'}, 'text'); }};\n"
                + "$operator.update('s', 'scrolltolower', true, 'scroll-view');\n");
        View decor = activity.getWindow().getDecorView();
        ScriptPages.drag(ScriptPages.find(decor, ScrollComponent.class), 0, -900);
        assertNotNull(ScriptPages.findText(decor, "lower"));
    }
}
