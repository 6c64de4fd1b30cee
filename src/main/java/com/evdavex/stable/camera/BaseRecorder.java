/*
 * Holds the state that recorders share: camera id, device, output file, preview surface, a
 * recording flag and an optional listener. Subclasses implement start and stop. getRecordedFile
 * builds recordedFile from outputFile on demand. When a recording ends, the subclass either
 * publishes the file to the listener or deletes it. Both paths clear recordedFile, so the next
 * getRecordedFile call rebuilds it from outputFile.
 */
package com.evdavex.stable.camera;

import android.view.Surface;

import java.io.File;

abstract class BaseRecorder {

    /**
     * Changed only through setRecording, which subclasses call around start and stop.
     */
    private boolean recording = false;

    protected Object cameraId;

    protected final Object cameraDevice;

    protected File outputFile;

    protected Surface previewSurface;

    protected File recordedFile;

    protected RecordingListener listener;

    public BaseRecorder(Object cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    /**
     * Returns null while no output file has been set.
     */
    public final File getRecordedFile() {
        if (outputFile != null && recordedFile == null) {
            this.recordedFile = new File(outputFile.getAbsolutePath());
        }
        return recordedFile;
    }

    public final void setCameraId(Object cameraId) {
        this.cameraId = cameraId;
    }

    public final void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public final void setPreviewSurface(Surface previewSurface) {
        this.previewSurface = previewSurface;
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
    }

    public final void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public abstract void startRecording(VideoConfig config);

    public abstract void stopRecording();

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Deletes the file from disk, unlike publishRecordedFile, which leaves it for the listener.
     */
    protected final void discardRecordedFile() {
        if (recordedFile.exists()) {
            recordedFile.delete();
        }
        this.recordedFile = null;
    }

    /**
     * With no listener the file stays on disk but is no longer tracked here.
     */
    protected final void publishRecordedFile() {
        if (listener != null) {
            listener.onPublished(recordedFile);
        }
        this.recordedFile = null;
    }
}
