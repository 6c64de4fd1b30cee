/*
 * Starts an AppCore on index.html under Robolectric and sends it numbered commands with JSON
 * arguments from a page. It then checks the returned string and the resulting windows, frames and
 * views. Results come back as 'true' or 'false', as JSON lists, or as null. Callbacks into a page
 * are read from the last JavaScript its WebView evaluated. Every command is followed by draining
 * the main looper, so windows and frames opened by posted work exist before the next command or
 * assert.
 */
package com.evdavex.stable.frame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.menu.TabLayout;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.a;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Windows, frames, events and execScript through the pages' api modules (ApiModule.G).
 */
@RunWith(RobolectricTestRunner.class)
public class WindowsFramesTest {

    /**
     * Every page URL is built on this base, and URL asserts compare the full string, base
     * included.
     */
    private static final String PAGES = "file:///android_asset/widget/html/";
    private AppCore core;

    @Before
    public void setUp() {
        // A fresh Activity and AppCore per test. The idle after start lets the root window finish
        // before root() reads its page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = AppCore.from(activity);
        core.start(AppSettings.forUrl(PAGES + "index.html"));
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far. Robolectric's paused looper holds them
        // until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String call(a page, int code, String json) {
        // The command's answer is taken before idling, so it is the synchronous reply. Idling
        // afterwards lets its posted effects finish.
        String result = core.sendCommand(page, code, json);
        idle();
        return result;
    }

    private a root() {
        return core.getRootWindow().getPage();
    }

    private static String lastScript(a page) {
        WebView webView = ((SimpleWebView) page).getWebView();
        // The shadow keeps only the last evaluated script, so a check made right after a call sees
        // the callback that call caused.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void opensListsAndClosesWindows() {
        assertEquals("true", call(root(), 7, "{\"name\":\"win2\",\"url\":\"" + PAGES + "win2.html\"}"));
        assertEquals("true", call(root(), 7, "{\"name\":\"win3\",\"url\":\"" + PAGES + "win3.html\"}"));
        // Windows list in opening order with root first, and the last one opened becomes the top
        // window.
        assertEquals("[{\"name\":\"root\"},{\"name\":\"win2\"},{\"name\":\"win3\"}]", call(root(), 110, "{}"));
        assertEquals(PAGES + "win3.html", core.getTopWindow().getCurrentUrl());

        // win2 is closed while win3 is on top, so it drops out of the middle of the list.
        assertEquals("true", call(root(), 12, "{\"name\":\"win2\"}"));
        assertEquals("[{\"name\":\"root\"},{\"name\":\"win3\"}]", call(root(), 110, "{}"));
    }

    @Test
    public void closingAWindowThatIsNotOpenFails() {
        // Closing a name that is not open answers 'false' and leaves only root.
        assertEquals("false", call(root(), 12, "{\"name\":\"nowin\"}"));
        assertEquals("[{\"name\":\"root\"}]", call(root(), 110, "{}"));
    }

    @Test
    public void opensListsAndClosesFrames() {
        call(root(), 7, "{\"name\":\"win2\",\"url\":\"" + PAGES + "win2.html\"}");
        a win2 = core.getWindows().getByName("win2").getPage();
        // Opening a frame answers null rather than 'true'. The frame then lists with its parent
        // window's name.
        assertNull(call(win2, 15, "{\"name\":\"f1\",\"url\":\"" + PAGES + "f1.html\","
                + "\"rect\":{\"x\":0,\"y\":50,\"w\":200,\"h\":300}}"));
        assertEquals("[{\"name\":\"f1\",\"parent\":\"win2\"}]", call(win2, 111, "{}"));
        assertEquals(PAGES + "f1.html", core.getTopWindow().getFrames().findPage("f1").a());

        call(win2, 19, "{\"name\":\"f1\"}");
        // Closing f1 empties win2's frame list, giving '[]'.
        assertEquals("[]", call(win2, 111, "{}"));
    }

    @Test
    public void sendsAnEventFromOnePageToAnother() {
        // Root subscribes to 'hello' under callback id '7'. When win2 later sends 'hello' with
        // extra {n:1}, root receives the extra wrapped under value in an api.callback call.
        call(root(), 27, "{\"name\":\"hello\",\"cbId\":\"7\"}");
        call(root(), 7, "{\"name\":\"win2\",\"url\":\"" + PAGES + "win2.html\"}");
        a win2 = core.getWindows().getByName("win2").getPage();

        call(win2, 77, "{\"name\":\"hello\",\"extra\":{\"n\":1}}");
        assertEquals("api.callback(\"7\",{\"value\":{\"n\":1}},null,false);", lastScript(root()));
    }

    @Test
    public void runsAScriptInAFrameOfAnotherWindow() {
        call(root(), 7, "{\"name\":\"win2\",\"url\":\"" + PAGES + "win2.html\"}");
        a win2 = core.getWindows().getByName("win2").getPage();
        call(win2, 15, "{\"name\":\"f1\",\"url\":\"" + PAGES + "f1.html\"}");

        // The script runs in frame f1 of window win2 and answers 'true'. An unknown frame name
        // answers 'false'.
        assertEquals("true", call(root(), 14, "{\"name\":\"win2\",\"frameName\":\"f1\",\"script\":\"go(1)\"}"));
        assertEquals("go(1)", lastScript(core.getTopWindow().getFrames().findPage("f1")));
        assertEquals("false", call(root(), 14, "{\"name\":\"win2\",\"frameName\":\"nof\",\"script\":\"go(1)\"}"));
    }

    @Test
    public void opensAFrameGroupAndShowsAnotherFrame() {
        // Group g1 lists with root as its parent, and its two frames nest under children with g1
        // as their parent.
        call(root(), 21, "{\"name\":\"g1\",\"frames\":[{\"name\":\"ga\",\"url\":\"" + PAGES + "a.html\"},"
                + "{\"name\":\"gb\",\"url\":\"" + PAGES + "b.html\"}]}");
        assertEquals("[{\"name\":\"g1\",\"parent\":\"root\",\"children\":[{\"name\":\"ga\",\"parent\":\"g1\"},"
                + "{\"name\":\"gb\",\"parent\":\"g1\"}]}]", call(root(), 111, "{}"));

        // Index 1 selects the second frame, gb.
        call(root(), 23, "{\"name\":\"g1\",\"index\":1}");
        assertEquals(1, core.getRootWindow().getFrames().getGroup("g1").getCurrentItem());
        assertEquals(PAGES + "b.html", core.getRootWindow().getFrames().findPage("gb").a());
    }

    /** A group opened again by its name shows the frames it is given now. */
    @Test
    public void reopensAFrameGroupWithOtherFrames() {
        String group = "{\"name\":\"g1\",\"frames\":[{\"name\":\"ga\",\"url\":\"" + PAGES + "a.html\"}]}";
        call(root(), 21, group);
        // The replace turns ga into gc. Reopening g1 reuses the group, which ends with just gc as
        // its one child rather than two.
        call(root(), 21, group.replace("ga", "gc"));
        assertEquals("[{\"name\":\"g1\",\"parent\":\"root\",\"children\":[{\"name\":\"gc\",\"parent\":\"g1\"}]}]",
                call(root(), 111, "{}"));
        assertEquals(1, core.getRootWindow().getFrames().getGroup("g1").getChildCount());
    }

    @Test
    public void setsTheRefreshHeaderOfThePage() {
        // Exactly one view inside the root window's pull view shows the text given as pullText.
        call(root(), 25, "{\"pullText\":\"Pull me\"}");
        ArrayList<View> found = new ArrayList<View>();
        core.getRootWindow().getPullView().findViewsWithText(found, "Pull me", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    /** The bars take the colours the page gives, "#hex" and "rgba(...)". */
    @Test
    public void colorsTheNavigationAndTabBars() {
        // '#ffee00' becomes the opaque 0xffffee00, and rgba(255,0,0,1), with alpha 1, becomes
        // 0xffff0000.
        call(root(), 112, "{\"name\":\"tabs\",\"url\":\"" + PAGES + "tabs.html\",\"navigationBar\":{\"title\":\"Home\","
                + "\"background\":\"#ffee00\"},\"tabBar\":{\"background\":\"rgba(255,0,0,1)\",\"list\":[{\"text\":\"A\"}],"
                + "\"frames\":[{\"name\":\"ta\",\"url\":\"" + PAGES + "a.html\"}]}}");
        TabLayout layout = (TabLayout) core.getTopWindow().getTopView();
        assertEquals(0xffffee00, barColor(layout.getNavigationBar()));
        assertEquals(0xffff0000, barColor(layout.getTabBar().getChildAt(0)));
        // A later call from the tab window's page recolours only the tab bar, to 0xff00ff00.
        call(core.getTopWindow().getPage(), 114, "{\"background\":\"#00ff00\"}");
        assertEquals(0xff00ff00, barColor(layout.getTabBar().getChildAt(0)));
    }

    /** The colour a bar's background shows under its shadow line. */
    private static int barColor(View bar) {
        // Layer index 1 of the background LayerDrawable is read as a ColorDrawable. Both casts
        // throw if the background is built another way.
        return ((ColorDrawable) ((LayerDrawable) bar.getBackground()).getDrawable(1)).getColor();
    }

    /** Page scrolls move the page's WebView; its over-scroll at the bottom raises scrolltobottom. */
    @Test
    public void scrollsThePageAndRaisesScrollToBottom() throws Exception {
        WebView webView = ((SimpleWebView) root()).getWebView();
        // The two calls add up: 100 and then 20 dp leave the WebView at dpToPx(120), while the
        // page view's own scroll stays 0.
        assertEquals("true", call(root(), 86, "{\"y\":100}"));
        assertEquals("true", call(root(), 85, "{\"y\":20}"));
        assertEquals(AppEnvironment.dpToPx(120), webView.getScrollY());
        assertEquals(0, ((View) root()).getScrollY());

        // Registers a scrolltobottom callback under id '9'. idleFor(300) lets posted and delayed
        // work settle before the over-scroll.
        call(root(), 27, "{\"name\":\"scrolltobottom\",\"cbId\":\"9\"}");
        ScriptPages.idleFor(300);
        // Robolectric's WebView has no engine: the test over-scrolls it at its bottom as a drag would.
        Method overScrollBy = View.class.getDeclaredMethod("overScrollBy", int.class, int.class, int.class,
                int.class, int.class, int.class, int.class, int.class, boolean.class);
        overScrollBy.setAccessible(true);
        int bottom = webView.getScrollY();
        // deltaY 30 from scrollY bottom, with scroll range bottom and isTouchEvent true, pushes
        // past the end as a drag would. This raises the callback with an empty object.
        overScrollBy.invoke(webView, 0, 30, 0, bottom, 0, bottom, 0, 0, true);
        idle();
        assertEquals("api.callback(\"9\",{},null,false);", lastScript(root()));
    }

    @Test
    public void opensATabLayoutAndSelectsATab() {
        call(root(), 112, "{\"name\":\"tabs\",\"url\":\"" + PAGES + "tabs.html\",\"navigationBar\":{\"title\":\"Home\"},"
                + "\"tabBar\":{\"list\":[{\"text\":\"A\"},{\"text\":\"B\"}],\"frames\":[{\"name\":\"ta\",\"url\":\""
                + PAGES + "a.html\"},{\"name\":\"tb\",\"url\":\"" + PAGES + "b.html\"}]}}");
        TabLayout layout = (TabLayout) core.getTopWindow().getTopView();
        ArrayList<View> found = new ArrayList<View>();
        layout.findViewsWithText(found, "Home", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // Index 1 from the tab window's page selects the second tab, so the layout's group moves
        // to item 1.
        call(core.getTopWindow().getPage(), 114, "{\"index\":1}");
        assertEquals(1, layout.getGroup().getCurrentItem());
    }
}
