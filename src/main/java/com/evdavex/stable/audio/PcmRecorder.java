/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread and turns it into a WAV
 * file. start() moves the shared volatile state from idle to recording and launches a
 * RecordThread, which streams samples into a '.tmp' file until the state leaves recording.
 * setListener() is the stop request: it installs the result callback and sets the stopping state.
 * The thread then prepends a WAV header, switches the file to the '.wav' name, returns the state
 * to idle and calls the listener on the worker thread.
 */
package com.evdavex.stable.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.ThreadNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmRecorder {
    private AudioRecorder.RecordListener listener;
    private File file;
    private RecordThread worker = null;

    // 0: 停止中, 1: 录音中, 2: 空闲
    private volatile int state = 2;

    private void writeHeader(FileOutputStream fileOutputStream, long dataLen, long totalLen, long sampleRate, int channels, long byteRate) throws IOException {
        byte[] header = buildWavHeader(dataLen, totalLen, sampleRate, channels, byteRate);
        fileOutputStream.write(header, 0, header.length);
    }
    /**
     * Holds the requested path until conversion finishes, then the WAV file.
     */
    public final File getFile() {
        return this.file;
    }


    private void notifyResult(boolean success, String message) {
        AudioRecorder.RecordListener recordListener = this.listener;
        if (recordListener != null) {
            recordListener.onResult(success, message);
        }
    }

    private void setFile(File file) {
        this.file = file;
    }

    public final void start(String path) {
        // The check and the transition happen under one lock, so two concurrent calls cannot both
        // start a worker; any call while not idle is ignored.
        synchronized (this) {
            if (this.state != 2) {
                return;
            }
            this.state = 1;
        }
        setFile(new File(path));
        this.worker = new RecordThread();
        this.worker.start();
    }

    public final void setListener(AudioRecorder.RecordListener recordListener) {
        // While idle there is nothing to stop, so the listener is not stored; otherwise state 0
        // ends the worker's read loop.
        if (this.state == 2) {
            return;
        }
        this.listener = recordListener;
        this.state = 0;
    }

    private class RecordThread extends Thread {
        /**
         * Both fields are initialised when the thread object is built, on the thread calling
         * start(); the same size serves the AudioRecord and the read buffer.
         */
        private int bufferSize = AudioRecord.getMinBufferSize(16000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
        private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);

        private void convertToWav(File pcmFile) throws IOException {
            FileInputStream fileInputStream = new FileInputStream(pcmFile);
            // Example: one second of mono gives size 16000 × 2 = 32000 bytes, byteRate 1 × 16000 ×
            // 16 / 8 = 32000, and totalLen 32036.
            long size = fileInputStream.getChannel().size();
            int channelCount = this.audioRecord.getChannelCount();
            long byteRate = (channelCount * 16000 * 16) / 8;
            File file = PcmRecorder.this.getFile();
            // Named from the target file, not the temp file: '/x/rec.pcm' yields '/x/rec.wav';
            // only the first 'pcm' in the name is replaced.
            File wavFile = new File(file.getParent() + "/" + file.getName().replaceFirst("pcm", "wav"));
            FileOutputStream wavStream = new FileOutputStream(wavFile);
            PcmRecorder.this.writeHeader(wavStream, size, 36 + size, 16000, channelCount, byteRate);
            // Copies the samples after the header in 8 KB chunks until read returns -1 at end of
            // file.
            while (true) {
                byte[] buffer = new byte[8192];
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                wavStream.write(buffer, 0, read);
            }
            wavStream.flush();
            // The temp file is deleted only after the copy is flushed, and from here getFile()
            // returns the WAV.
            pcmFile.delete();
            PcmRecorder.this.setFile(wavFile);
            FileUtils.closeQuietly(fileInputStream);
            FileUtils.closeQuietly(wavStream);
        }

        private void releaseRecord() {
            if (this.audioRecord != null) {
                this.audioRecord.release();
            }
        }

        RecordThread() {
            super("Evdavex-PCMRecord-" + ThreadNames.nextId());
        }

        @Override
        public void run() {
            String message;
            boolean success = true;
            FileOutputStream fileOutputStream = null;
            try {
                // Samples go to '<path>.tmp', e.g. '/x/rec.pcm.tmp', because the header needs the
                // final data size, which is known only after recording stops.
                File tempPcmFile = new File(PcmRecorder.this.getFile().getAbsoluteFile() + ".tmp");
                fileOutputStream = new FileOutputStream(tempPcmFile);
                this.audioRecord.startRecording();
                byte[] buffer = new byte[this.bufferSize];
                // Rechecks the volatile state after each buffer; a read returning 0 or a negative
                // error code is skipped rather than ending the loop.
                while (PcmRecorder.this.state == 1) {
                    int read = this.audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
                fileOutputStream.flush();
                this.audioRecord.stop();
                convertToWav(tempPcmFile);
                releaseRecord();
                message = "";
            } catch (Exception e) {
                e.printStackTrace();
                releaseRecord();
                success = false;
                message = e.getMessage();
            } catch (Throwable th) {
                releaseRecord();
                FileUtils.closeQuietly(fileOutputStream);
                throw th;
            }
            FileUtils.closeQuietly(fileOutputStream);
            // Returns to idle before notifying, so the listener can start a new recording from its
            // callback.
            PcmRecorder.this.state = 2;
            PcmRecorder.this.notifyResult(success, message);
        }
    }

    // 44 字节的 WAV 文件头（16 位 PCM）
    private byte[] buildWavHeader(long dataLen, long totalLen, long sampleRate, int channels, long byteRate) {
        // Each multi-byte field is written little-endian, low byte first, keeping only its low 32
        // bits; channels takes a single byte.
        return new byte[]{82, 73, 70, 70, (byte) (int) (totalLen & 255), (byte) (int) ((totalLen >> 8) & 255), (byte) (int) ((totalLen >> 16) & 255), (byte) (int) ((totalLen >> 24) & 255), 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, (byte) channels, 0, (byte) ((int) (sampleRate & 255)), (byte) ((int) ((sampleRate >> 8) & 255)), (byte) ((int) ((sampleRate >> 16) & 255)), (byte) ((int) ((sampleRate >> 24) & 255)), (byte) ((int) (byteRate & 255)), (byte) ((int) ((byteRate >> 8) & 255)), (byte) ((int) ((byteRate >> 16) & 255)), (byte) ((int) ((byteRate >> 24) & 255)), 2, 0, 16, 0, 100, 97, 116, 97, (byte) ((int) (dataLen & 255)), (byte) ((int) ((dataLen >> 8) & 255)), (byte) ((int) ((dataLen >> 16) & 255)), (byte) ((int) ((dataLen >> 24) & 255))};
    }
}
