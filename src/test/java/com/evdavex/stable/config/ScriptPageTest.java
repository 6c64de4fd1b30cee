/*
 * Runs the script page widget/script/main.js in a fresh engine before each test, and records what
 * comes out of it. Page events land as formatted lines in log, and the bridge codes the page asks
 * Page, the native handler, for land in calls. Most tests only search those lists. The others run
 * their own inline scripts in an activity through ScriptPages.start and check view sizes, taps or
 * drawn pixels.
 */
package com.evdavex.stable.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.event.V8FunctionInvoker;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.NativeHandler;
import com.evdavex.stable.task.PageEvent;
import com.evdavex.stable.task.RequestData;
import com.evdavex.stable.task.ResourceResponse;
import com.evdavex.stable.task.WebResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The script page widget/script/main.js run through the engine a WebViewContainer creates.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptPageTest {
    private final List<String> log = new ArrayList<>();
    /**
     * Bridge requests in arrival order: "A n" from fetchValue, "G n" from getValueFor.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityReferer engine;
    private FrameLayout root;

    @Before
    public void startPage() {
        Context context = RuntimeEnvironment.getApplication();
        // The app context must have its host before the engine is created.
        AppContext.initialize(context).setHost(new ConfigLoader(context));
        root = new FrameLayout(context);
        engine = ActivityReferer.create(root);
        engine.setErrorListener(new Page());
        engine.setEventListener(new ClientHandler() {
            @Override
            public void onTask(PageEvent event) {
                // An error event gives a line such as "6 Uncaught TypeError ... @...main.js:35",
                // which is what the error checks below search for.
                log.add(event.getType() + " " + event.getName() + " @" + event.getPath() + ":" + event.getIndex());
            }
        });
        // The page runs inside setUp, so tests read results that already exist; only timers and
        // posted events need the main looper advanced.
        engine.start("file:///android_asset/widget/script/main.js");
    }

    private boolean logged(String text) {
        for (String line : log) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageScriptUsesBindingsAndReportsItsErrors() {
        assertTrue(log.toString(), logged("a0=value of 0"));
        assertTrue(log.toString(), logged("g5=5 {\"x\":1}"));
        // An exact list: the page must ask for exactly these three codes, in this order.
        assertEquals("[A 0, G 5, G 7]", calls.toString());
        // Comes from the done function that getValueFor invokes asynchronously with {ok: true}.
        assertTrue(log.toString(), logged("callback true"));
        // null.crash at line 35 of the page
        assertTrue(log.toString(), logged("6 Uncaught TypeError"));
        assertTrue(log.toString(), logged("main.js:35"));
    }

    @Test
    public void requireLoadsModuleFilesAndReportsMissingOnes() {
        assertTrue(log.toString(), logged("twice=42"));
        // A missing module is reported as an event of type 5 instead of stopping the page.
        assertTrue(log.toString(), logged("5 Cannot find module './missing.js'"));
    }

    /** A module's relative require finds the module beside it: start/script's lib/stats.js needs lib/fmt.js. */
    @Test
    public void moduleRequiresTheModuleBesideIt() {
        List<String> names = new ArrayList<>();
        // A separate page run with its own list, so nothing from main.js mixes into names.
        ScriptPages.startPage("script", names);
        assertTrue(names.toString(), names.contains("stats: <6> in 3"));
    }

    /** A callback answered at once while the page first runs (getPrefs) reaches its api.callback. */
    @Test
    public void callbackAnsweredDuringTheFirstRunArrives() throws Exception {
        // The second bridge call asks for a callback while the script is still in its first run;
        // the answer must still reach api.callback, which writes "got v" into the text view
        // created first.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('out', 'text', {parent: 'b'});\n"
                + "var api = {callback: function (id, ret) { $operator.write('out', {content: 'got ' + ret.value}, 'text'); }};\n"
                + "$bridge.G(36, {key: 'k', value: 'v'});\n"
                + "$bridge.G(37, {key: 'k', cbId: '1'});\n");
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "got v"));
    }

    /** The inline style written with a class wins over the class rule for the same property. */
    @Test
    public void inlineStyleWinsOverTheClassRule() throws Exception {
        // The class rule says 30px and the inline style 50px for the same width, so the measured
        // width shows which one wins.
        Activity activity = ScriptPages.start("main.js", "$operator.create('css', 'style', {textContent: '.box { width: 30px; }'});\n"
                + "$operator.create('b', 'body', {});\n"
                + "$operator.create('w', 'text', {parent: 'b'});\n"
                + "$operator.write('w', {'class': 'box', style: 'width: 50px', content: 'Wide'}, 'text');\n");
        assertEquals(50, ScriptPages.findText(activity.getWindow().getDecorView(), "Wide").getWidth());
    }

    /** A positioned button that lies past its parent's edge takes a tap on that part. */
    @Test
    public void aPositionedChildTakesTapsOutsideItsParent() throws Exception {
        // p is 100px wide; the button spans 80 to 140px within it, so its right 40px lie outside
        // p. It is created without a parent and moved into p afterwards.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.write('p', {style: 'width: 100px; height: 100px; margin: 100px'}, 'div');\n"
                + "$operator.create('c', 'button', {});\n"
                + "$operator.write('c', {content: 'Out', style: 'position: absolute; left: 80px; width: 60px; height: 40px'}, 'button');\n"
                + "$operator.write('c', {parent: 'p'}, 'button');\n"
                + "$operator.update('c', 'click', true, 'button');\n"
                + "var c = {click: function () { $operator.write('c', {content: 'Tapped'}, 'button'); }};\n");
        ScriptPages.drag(activity, ScriptPages.findText(activity.getWindow().getDecorView(), "Out"), 0, 0);
        // The click handler object c rewrites the content, so finding "Tapped" proves the tap
        // reached the button.
        assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "Tapped"));
    }

    /** A box whose border-radius goes back to 0 (on a click) draws square corners again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void borderRadiusSetBackToZeroSquaresTheCorners() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('d', 'div', {parent: 'b'});\n"
                + "var look = 'width: 100px; height: 100px; background-color: #ff0000; border-radius: ';\n"
                + "$operator.write('d', {style: look + '30px'}, 'div');\n"
                + "$operator.create('t', 'text', {parent: 'd'});\n"
                + "$operator.write('t', {content: 'Square'}, 'text');\n"
                + "var t = {click: function () { $operator.write('d', {style: look + '0px'}, 'div'); }};\n"
                + "$operator.update('t', 'click', true, 'text');\n");
        View box = (View) ScriptPages.findText(activity.getWindow().getDecorView(), "Square").getParent();
        // Drawn off screen into a bitmap the size of the box.
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        // drawn once with round corners, as the screen draws it
        box.draw(new Canvas(bitmap));
        ScriptPages.tap(activity.getWindow().getDecorView(), "Square");
        // Cleared so no pixel from the round-corner draw survives into the second one.
        bitmap.eraseColor(Color.TRANSPARENT);
        box.draw(new Canvas(bitmap));
        // Pixel (1,1) lies in the corner area a 30px radius cuts away, so it is red only when the
        // corners are square again.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    /** A CSS angle: 90deg runs the gradient from left to right. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientAngleFollowsCss() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('d', 'div', {parent: 'b'});\n"
                + "$operator.write('d', {style: 'width: 100px; height: 100px; background: linear-gradient(90deg, #ff0000, #0000ff)'}, 'div');\n"
                + "$operator.create('t', 'text', {parent: 'd'});\n"
                + "$operator.write('t', {content: 'Fade'}, 'text');\n");
        View box = (View) ScriptPages.findText(activity.getWindow().getDecorView(), "Fade").getParent();
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bitmap));
        // Both points are on row 90: x 2 is near the left edge, x 97 near the right edge of the
        // 100px box.
        int left = bitmap.getPixel(2, 90), right = bitmap.getPixel(97, 90);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 50);
    }

    @Test
    public void timerTextcodecAndNativeEvents() {
        assertTrue(log.toString(), logged("decoded=hé"));
        // The timer has not fired before the main looper is advanced; running 60 ms of it must
        // fire the timer.
        assertTrue(!logged("timer ran"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(log.toString(), logged("timer ran"));

        // A script object named page on this engine's runtime; the emitted event reaches the
        // script only after the main looper runs.
        ScriptObject page = new ScriptObject("page", engine.engine.getScriptRuntime());
        page.registerEvent("ping");
        page.emitEvent("ping", Collections.<String, Object>singletonMap("n", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.toString(), logged("ping 7"));
    }

    @Test
    public void pageCreatesNativeViews() {
        // The body is root's first child, its first child is the page's div, and that div's first
        // child is the text.
        ViewGroup body = (ViewGroup) root.getChildAt(0);
        ViewGroup div = (ViewGroup) body.getChildAt(0);
        assertEquals("hello", ((TextView) div.getChildAt(0)).getText().toString());
    }

    private class Page extends NativeHandler {
        @Override
        public Object fetchValue(int code) {
            calls.add("A " + code);
            // Gives "value of 0" for code 0, which the page logs as a0=value of 0.
            return "value of " + code;
        }

        @Override
        public Object getValueFor(int code, RequestData params) {
            calls.add("G " + code);
            // The page's done function arrives already converted to a V8FunctionInvoker.
            Object done = ((JsonMap) params).get("done");
            if (done instanceof V8FunctionInvoker) {
                ((V8FunctionInvoker) done).invokeAsync(JsonMap.ofPair("ok", true));
            }
            // Code 5 with params {x: 1} returns 5 {"x":1}, the text of the g5 log line.
            return code + " " + params.toJsonString();
        }

        @Override
        public ResourceResponse resolveResource(RequestData params) {
            return null;
        }

        @Override
        public void putValue(String code, Object params, boolean async) {
        }

        @Override
        public void storeValue(String key, String value) {
        }

        @Override
        public Object fetchText(String fileName) {
            return null;
        }

        @Override
        public Object invokeWithArgs(String pluginId, String methodName) {
            return null;
        }

        @Override
        public Object runWith(String pluginId, String methodName, RequestData params) {
            return null;
        }

        @Override
        public WebResponse loadFrameGroup(RequestData params) {
            return null;
        }
    }

    /** A flex-grow longhand on a page's item takes the row's free room. */
    @Test
    public void flexGrowLonghandTakesTheFreeRoom() throws Exception {
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('row', 'div', {parent: 'b'});\n"
                + "$operator.write('row', {style: 'flex-direction: row; width: 300px'}, 'div');\n"
                + "$operator.create('f', 'text', {parent: 'row'});\n"
                + "$operator.write('f', {style: 'width: 40px', content: 'Fixed'}, 'text');\n"
                + "$operator.create('g', 'text', {parent: 'row'});\n"
                + "$operator.write('g', {style: 'flex-grow: 1', content: 'Grow'}, 'text');\n");
        // The row is 300px wide and the fixed item 40px, so the grow item takes the other 260px.
        assertEquals(260, ScriptPages.findText(activity.getWindow().getDecorView(), "Grow").getWidth());
    }
}
