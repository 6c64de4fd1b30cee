/*
 * Checks what a click on a navigator component does in a running script page. With a url, the
 * click opens that script page in the app's top window. With a miniProgram target and a path, the
 * click instead starts another activity whose data is that path. Both tests click the text's
 * parent view and then let the main looper run before they check anything.
 */
package com.evdavex.stable.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evdavex.stable.config.ScriptPages;
import com.uzmap.pkg.uzcore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /** A click on a navigator sends navigateTo through the host settings: its page opens in a new window. */
    @Test
    public void navigatorOpensItsPageInAWindow() throws Exception {
        // ScriptPages.start takes pairs of script name and script source. second.js is registered
        // alongside main.js so that the navigator's url can resolve to it.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('n', 'navigator', {parent: 'b'});\n"
                + "$operator.write('n', {url: 'second.js'}, 'navigator');\n"
                + "$operator.create('t', 'text', {parent: 'n'});\n"
                + "$operator.write('t', {content: 'Go'}, 'text');\n",
                "second.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('t', 'text', {parent: 'b'});\n"
                + "$operator.write('t', {content: 'Second'}, 'text');\n");
        ((View) ScriptPages.findText(activity.getWindow().getDecorView(), "Go").getParent()).performClick();
        // Navigation is not finished when the click returns, so one second of posted work is run
        // before the window is inspected.
        ScriptPages.idleFor(1000);
        // Only the end of the URL is compared, because the host puts its own base in front of the
        // script name.
        assertTrue(AppCore.from(activity).getTopWindow().getCurrentUrl().endsWith("/second.js"));
        // The second page's text must now be found under the same decor view, which shows that it
        // was rendered in this activity.
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "Second"));
    }

    /** A navigator whose target is another app opens its path (openApp). */
    @Test
    public void navigatorToAnotherAppOpensItsPath() throws Exception {
        // Only main.js is supplied here, because the target is not a script page of this app.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('n', 'navigator', {parent: 'b'});\n"
                + "$operator.write('n', {target: 'miniProgram', path: 'https://example.com/x'}, 'navigator');\n"
                + "$operator.create('t', 'text', {parent: 'n'});\n"
                + "$operator.write('t', {content: 'Go'}, 'text');\n");
        ((View) ScriptPages.findText(activity.getWindow().getDecorView(), "Go").getParent()).performClick();
        // As in the first test, the click's effect is posted, so the looper is run before
        // checking.
        ScriptPages.idleFor(1000);
        // Robolectric records activities started by this activity. The next one carries the
        // navigator's path as its data URI.
        assertEquals("https://example.com/x", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
