/*
 * Runs small scripts through ScriptPages to check the animation element. Each script creates a
 * text box and an animation on it, registers a complete handler with update and starts the
 * animation with execute. After idling past the duration, the tests find the box's view in the
 * decor view by its text. They check its final translation and alpha, and how often complete ran.
 */
package com.evdavex.stable.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationTest {

    /** An animation moves and fades its target, then the script hears complete. */
    @Test
    public void animationRunsOnItsTargetAndCompletes() throws Exception {
        // The handler object is the global named like the element's id, a here, and the update
        // call with true switches on its complete event.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('box', 'text', {parent: 'b'});\n"
                + "$operator.write('box', {content: 'Box'}, 'text');\n"
                + "$operator.create('a', 'animation', {target: 'box', duration: 200, easing: 'linear',\n"
                + "    properties: {opacity: 0.5, transform: {translateX: 40}}});\n"
                + "var a = {complete: function () { $operator.write('box', {content: 'Done'}, 'text'); }};\n"
                + "$operator.update('a', 'complete', true, 'animation');\n"
                + "$operator.execute('a', 'start', {}, null, 'animation');\n");
        // 500 ms is more than twice the 200 ms duration, so both the animation and its complete
        // handler have run.
        ScriptPages.idleFor(500);
        View box = ScriptPages.findText(activity.getWindow().getDecorView(), "Done");
        assertNotNull(box);
        // translateX 40 and opacity 0.5 are end values, so the view must hold them, within 0.01,
        // once the animation is over.
        assertEquals(40f, box.getTranslationX(), 0.01f);
        assertEquals(0.5f, box.getAlpha(), 0.01f);
    }

    /** Started again when it completes, the animation calls complete once more, not twice. */
    @Test
    public void aSecondStartCompletesOnce() throws Exception {
        // complete restarts the animation only on its first run, so a correct count ends at 2; a
        // double call after the restart would write Ends 3.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('box', 'text', {parent: 'b'});\n"
                + "$operator.write('box', {content: 'Box'}, 'text');\n"
                + "$operator.create('a', 'animation', {target: 'box', duration: 100, properties: {opacity: 0.5}});\n"
                + "var ends = 0;\n"
                + "var a = {complete: function () {\n"
                + "    $operator.write('box', {content: 'Ends ' + (++ends)}, 'text');\n"
                + "    if (ends == 1) { $operator.execute('a', 'start', {}, null, 'animation'); }\n"
                + "}};\n"
                + "$operator.update('a', 'complete', true, 'animation');\n"
                + "$operator.execute('a', 'start', {}, null, 'animation');\n");
        // 1000 ms covers two runs of the 100 ms animation with room to spare.
        ScriptPages.idleFor(1000);
        // Each write replaces the text, so finding Ends 2 also means no third call followed.
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "Ends 2"));
    }
}
