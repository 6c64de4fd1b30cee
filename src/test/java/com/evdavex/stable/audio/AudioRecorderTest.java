/*
 * Records through AudioRecorder in WAV format on the microphone that Microphone.setUp installs,
 * then waits for the recorder's result callback. The file at getPath must begin with a RIFF header
 * whose format field at offset 8 reads WAVE.
 */
package com.evdavex.stable.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** startRecord/stopRecord as WAV: samples of the (shadowed) microphone end in a RIFF/WAVE file. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void recordsWavAndReportsWhenStopped() throws Exception {
        // The device's microphone gives its samples in time, not as fast as they can be written.
        Microphone.setUp();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String path = new File(dir, "rec/voice.wav").getAbsolutePath();
        AudioRecorder recorder = new AudioRecorder(RuntimeEnvironment.getApplication());
        recorder.start(path, AudioFormat.WAV);
        // Gives the recorder 300 ms of samples before the listener is attached.
        Thread.sleep(300);
        final CountDownLatch done = new CountDownLatch(1);
        // An array lets the anonymous listener hand the result back to the test thread; the
        // latch's countDown makes that write visible once await returns.
        final boolean[] success = new boolean[1];
        recorder.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onResult(boolean ok, String message) {
                success[0] = ok;
                done.countDown();
            }
        });
        // Fails after five seconds without a result instead of hanging.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(success[0]);
        byte[] header = new byte[12];
        try (FileInputStream in = new FileInputStream(recorder.getPath())) {
            // A RIFF/WAVE header starts with RIFF, then a four-byte size, then WAVE, so twelve
            // bytes hold both tags.
            assertEquals(12, in.read(header));
        }
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
    }
}
