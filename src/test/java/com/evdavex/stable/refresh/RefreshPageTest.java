/*
 * Checks that pulling down a scroll-view whose refresher is enabled fires its refresherrefresh
 * event into the script. The script handler writes refreshing into a text component, and the tests
 * search the decor view for that text. One test uses the ScriptPages drag helper on the
 * PullLayout. The other sends its own stream of small touch moves.
 */
package com.evdavex.stable.refresh;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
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
        // The handler object is named after the scroll-view id s, and the update call registers
        // the refresherrefresh event for it.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'p'});\n"
                + "$operator.write('s', {style: 'height: 300px', 'refresher-enabled': true}, 'scroll-view');\n"
                + "$operator.create('t', 'text', {parent: 'p'});\n"
                + "var s = {refresherrefresh: function () { $operator.write('t', {text: 'refreshing'}, 'text'); } };\n"
                + "$operator.update('s', 'refresherrefresh', true, 'scroll-view');\n");
        View decor = activity.getWindow().getDecorView();
        // The pull acts on the PullLayout inside the scroll-view, moving 300 px straight down.
        ScriptPages.drag(ScriptPages.find(decor, PullLayout.class), 0, 300);
        assertNotNull(ScriptPages.findText(decor, "refreshing"));
    }

    /** The pull made slowly, a finger moving 2 pixels at a time, fires refresherrefresh too. */
    @Test
    public void slowPullFiresRefresh() throws Exception {
        // The text is placed inside the scroll-view here rather than beside it.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('s', 'scroll-view', {parent: 'b'});\n"
                + "$operator.write('s', {style: 'height: 300px', 'refresher-enabled': true}, 'scroll-view');\n"
                + "$operator.create('t', 'text', {parent: 's'});\n"
                + "var s = {refresherrefresh: function () { $operator.write('t', {text: 'refreshing'}, 'text'); } };\n"
                + "$operator.update('s', 'refresherrefresh', true, 'scroll-view');\n");
        View decor = activity.getWindow().getDecorView();
        View pull = ScriptPages.find(decor, PullLayout.class);
        // Every event in one gesture shares the same down time.
        long down = SystemClock.uptimeMillis();
        // y runs 0, 2, …, 302: the first event is a down, 2 to 300 are moves, and 302 is the up.
        // That gives 152 events with a 300 px pull in total.
        for (int y = 0; y <= 302; y += 2) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y > 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x stays at 100, and y starts at 50 and grows with the loop, which ends at 352.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, 50 + y, 0);
            pull.dispatchTouchEvent(event);
            // Each obtained event is recycled after it is dispatched.
            event.recycle();
        }
        // The refresh is delivered through posted work, so the looper runs briefly before the text
        // is checked.
        ScriptPages.idleFor(100);
        assertNotNull(ScriptPages.findText(decor, "refreshing"));
    }
}
