/*
 * Fakes audio capture for Robolectric. setUp installs one global AudioRecord source that returns
 * zeroed buffers after a delay proportional to their size. The MediaRecorder shadow records the
 * wall-clock time in start and, in stop, writes a header plus one frame byte for each 20 ms
 * elapsed since then. The file length therefore depends on the real time between the two calls,
 * and start must run before stop.
 */
package com.uzmap.pkg;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The device's microphone for the start command and tests: it hears silence, and gives it at
 * the pace a real one does (16-bit samples, at most 16 kHz mono: 32 bytes a millisecond), so a
 * recording lasts as long as it is let run. Robolectric's MediaRecorder writes nothing; this
 * shadow stands for the device's AMR encoder and writes, on stop, an AMR file of the recorded
 * length (a "no data" frame, silence, every 20 ms).
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    /**
     * Wall-clock milliseconds at start(), per recorder instance; stop counts frames from this
     * value.
     */
    private long started;

    /** Robolectric's AudioRecord reads from here, one silent buffer at the microphone's pace. */
    public static void setUp() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size/32 ms and at least 1 ms. A 3200-byte read waits 100 ms, and a
                    // read under 32 bytes still waits 1 ms.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes and leaves the buffer untouched.
                    return 0;
                }
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
                return size;
            }
        });
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Writes a file only for AMR_NB output with a set path; any other format, or no path,
        // leaves nothing on disk.
        if (getOutputPath() == null || getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            // One byte per 20 ms window that has begun: 50 ms of recording writes frames at 0, 20
            // and 40, three bytes.
            for (long ms = started; ms < System.currentTimeMillis(); ms += 20) {
                out.write(0x7C);
            }
        } catch (IOException e) {
            // stop() cannot throw checked exceptions, so a write failure surfaces as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
