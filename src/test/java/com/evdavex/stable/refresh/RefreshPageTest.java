package com.evdavex.stable.refresh;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshPageTest {

    /** A scroll-view with its refresher on, pulled down past the threshold: refresherrefresh. */
    @Test
    public void pullFiresRefresh() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'p'});\n"
                + "$operator.write('s', {style: 'height: 300px', 'refresher-enabled': true}, 'scroll-view');\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var s = {refresherrefresh: function () { $operator.write('t', {text: 'refreshing'}, 'text'); } };\n"
                + "$operator.update('s', 'refresherrefresh', true, 'scroll-view');\n");
        View decor = activity.getWindow().getDecorView();
        ScriptPages.drag(ScriptPages.find(decor, PullLayout.class), 0, 300);
        assertNotNull(ScriptPages.findText(decor, "refreshing"));
    }
}
