/*
 * Records microphone audio either as AMR-NB through MediaRecorder or, for PCM and WAV, through
 * PcmRecorder, which produces a WAV file. start() picks the engine from the format and ignores the
 * call while that engine is already running. There is no public stop: setListener() installs the
 * result callback and then stops whatever is recording. MediaRecorder results are reported
 * synchronously from stop(), while PcmRecorder reports later from its own thread once the WAV file
 * is written.
 */
package com.evdavex.stable.audio;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorder {
    /**
     * Whole seconds from start to the stop request, truncated: a recording of 2.5 s gives 2.
     */
    private int duration;
    Context context;
    private String path;
    private RecordListener listener;
    private long startTime;
    private MediaRecorder recorder;
    private PcmRecorder pcmRecorder;

    public interface RecordListener {
        void onResult(boolean success, String message);
    }

    // PCM 录音最终保存为 wav 文件
    public String getPath() {
        String path = this.path;
        if (path == null) {
            path = "";
        }
        // '/x/a.pcm' becomes '/x/a.wav', the name PcmRecorder writes; a null path yields an empty
        // string.
        if (path.endsWith(".pcm")) {
            return path.replace(".pcm", ".wav");
        }
        return path;
    }

    private void ensureParentDir(String path) {
        File file = new File(path);
        File parentDir = file.getParentFile();

        // Creates missing parent directories so the recorder can open its output path.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
    }

    private void startPcm(String path) {
        if (this.pcmRecorder != null) {
            return;
        }
        try {
            ensureParentDir(path);
            this.path = path;
            this.pcmRecorder = new PcmRecorder();
            this.pcmRecorder.start(path);
            this.startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure goes through stop(), which hands the listener to any PcmRecorder already
            // created.
            stop();
        }
    }

    public int getDuration() {
        return this.duration;
    }

    private void notifyResult(boolean result, String errMsg) {
        RecordListener recordListener = this.listener;
        if (recordListener != null) {
            recordListener.onResult(result, errMsg);
        }
    }

    public void start(String path, AudioFormat audioFormat) {
        // Both formats capture raw PCM first, and the result ends up as a WAV file either way.
        if (AudioFormat.PCM == audioFormat || AudioFormat.WAV == audioFormat) {
            startPcm(path);
        } else if (this.recorder != null) {
        } else {
            try {
                ensureParentDir(path);
                this.path = path;
                this.recorder = new MediaRecorder();
                this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder requires this order: source, output format, encoder, output file,
                // then prepare and start.
                this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                this.recorder.setOutputFile(path);
                this.recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                        // A recorder error stops and releases the recording and reports the
                        // outcome to the listener.
                        AudioRecorder.this.stop();
                    }
                });
                this.recorder.prepare();
                this.recorder.start();
                this.startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        }
    }

    public void setListener(RecordListener recordListener) {
        this.listener = recordListener;
        // Setting a listener doubles as the stop signal, so the new listener receives the result
        // of the recording in progress.
        stop();
    }

    public AudioRecorder(Context context) {
        this.context = context;
    }

    private void stop() {
        if (this.pcmRecorder != null) {
            stopPcm();
        } else if (this.recorder != null) {
            boolean success = true;
            String errMsg = "";
            try {
                // MediaRecorder.stop throws when no valid data was captured; that is reported as a
                // failure with the exception message, and the recorder is released either way.
                this.recorder.stop();
                this.duration = (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                errMsg = e.getMessage();
            }
            this.recorder.release();
            this.recorder = null;
            notifyResult(success, errMsg);
        }
    }

    private void stopPcm() {
        if (this.pcmRecorder != null) {
            try {
                // Handing over the listener also makes PcmRecorder stop; its worker reports the
                // result asynchronously, so nothing is notified here.
                this.pcmRecorder.setListener(this.listener);
                this.duration = (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
                this.pcmRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
