/*
 * Runs the recording codes and the click sound under StartRunner, with the Microphone and Speaker
 * shadows standing in for audio hardware. The first test records to an AMR file for just over a
 * second, then checks the stop answer and the file's header. The second test calls the page's
 * JsBridge directly and reads the effects that Speaker collected.
 */
package com.evdavex.stable.module3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evdavex.stable.device2.JsBridge;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.Microphone;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.Speaker;
import com.uzmap.pkg.StartRunner;
import com.uzmap.pkg.uzcore.AppCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The page's recording calls (startRecord 48, stopRecord 49) and its click sound.
 */
@RunWith(StartRunner.class)
@Config(shadows = {RecordingWebView.class, Microphone.class, Speaker.class})
public class MediaApiTest {

    @Test
    public void recordsAmrUntilStopped() throws Exception {
        ApiPage page = new ApiPage();
        File file = new File(page.activity.getFilesDir(), "rec/voice.amr");
        page.api.G(48, "{\"path\":\"file://" + file + "\"}");
        // Sleeping 1100 ms makes the recording last just over one second, which the answer reports
        // as duration 1.
        Thread.sleep(1100);
        page.api.G(49, "{\"cbId\":\"1\"}");
        assertEquals(ApiPage.answer("{\"path\":" + JSONObject.quote(file.getPath()) + ",\"duration\":1}"),
                ApiPage.callback());
        byte[] amr = Files.readAllBytes(file.toPath());
        // AMR files start with this six-byte ASCII header, and at least 55 bytes of audio must
        // follow it.
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        assertTrue(amr.length >= 6 + 55);
    }

    @Test
    public void pageScriptPlaysTheClickSound() throws Exception {
        // effects is static, so it is cleared before the page starts, leaving only this test's
        // sounds in it.
        Speaker.effects.clear();
        ApiPage page = new ApiPage();
        SimpleWebView view = (SimpleWebView) AppCore.from(page.activity).getRootWindow().getPage();
        JsBridge bridge = (JsBridge) shadowOf(view.getWebView()).getJavascriptInterface(JsBridge.NAME);
        bridge.clickEffect("0");
        assertEquals(Arrays.asList(0), Speaker.effects);
    }
}
