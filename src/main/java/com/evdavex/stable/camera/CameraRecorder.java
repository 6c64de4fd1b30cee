/*
 * Records camera video into a file with MediaRecorder on a camera2 CameraDevice. startRecording
 * first stops any active recording, then configures a MediaRecorder from the camera's
 * CamcorderProfile and the given VideoConfig. It then opens a capture session targeting both the
 * preview surface and the recorder's input surface. When the session is configured, a repeating
 * record request starts, the recorder starts, and the recording flag is set. stopRecording stops
 * the recorder, closes the session and publishes the file. A failure during stop, or a recorder
 * error, discards the file instead. Session callbacks run on the BackgroundThread handler.
 */
package com.evdavex.stable.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;

public class CameraRecorder extends BaseRecorder {

    /**
     * Set in onConfigured; cleared by releaseSession, or when this same session reports closed.
     */
    private CameraCaptureSession captureSession;
    /**
     * Created on first prepare and reused after reset; released and set to null when prepare fails
     * or the recorder reports an error.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Rebuilt on every start; it targets both the preview and the recorder surfaces.
     */
    private CaptureRequest.Builder requestBuilder;

    public CameraRecorder(Object cameraDevice) {
        super(cameraDevice);
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: sources, then output format,
     * then encoders and sizes, then prepare. On any exception the recorder is released and
     * dropped, so startRecording does not go on with it.
     */
    private void prepareRecorder(VideoConfig config) {

        try {
            // A recorder that was reset by stopRecording is reconfigured here rather than
            // recreated.
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            mediaRecorder.setOrientationHint(config.orientation);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            CamcorderProfile camcorderProfile;
            // The profile chosen for cameraId supplies format, codecs, frame rate and bit rates;
            // only the frame size and orientation come from config.
            camcorderProfile = CameraProfiles.findProfile(cameraId);
            mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
            mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
            File outputFile = getRecordedFile();
            if (outputFile != null) {
                mediaRecorder.setOutputFile(outputFile);
            }
            mediaRecorder.setVideoSize(config.videoWidth, config.videoHeight);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            int quality = camcorderProfile.quality;
            mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
            mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
            mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
            if (previewSurface != null) {
                mediaRecorder.setPreviewDisplay(previewSurface);
            }
            // An error while recording goes to onRecorderError, which tears the recorder down and
            // deletes the partial file.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    onRecorderError(what, extra);
                }
            });
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * The repeating request keeps frames flowing to the preview and recorder surfaces until the
     * session closes. An access failure is only logged, and onConfigured still starts the
     * recorder.
     */
    private void startRepeatingRequest() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            captureSession.setRepeatingRequest(requestBuilder.build(), null, BackgroundThread.getInstance().getHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while recording. Unlike stopRecording it releases the recorder, so the next start
     * creates a new MediaRecorder, and it discards the file rather than publishing it.
     */
    private void onRecorderError(int what, int extra) {
        if (isRecording() && mediaRecorder != null) {
            setRecording(false);
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            discardRecordedFile();
        }
    }

    @Override
    public final void startRecording(VideoConfig config) {
        // Finishes and publishes any recording in progress before the same MediaRecorder is
        // reconfigured.
        stopRecording();
        prepareRecorder(config);
        // A null recorder here means prepareRecorder failed and released it.
        if (mediaRecorder == null) {
            return;
        }
        try {
            // The builder must exist before the surface list below is built, because that list's
            // initializer adds targets to it while the argument is being constructed.
            requestBuilder = ((CameraDevice) cameraDevice).createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            ((CameraDevice) cameraDevice).createCaptureSession(new ArrayList<Surface>() {
                {
                    add(previewSurface);
                    requestBuilder.addTarget(previewSurface);
                    // MediaRecorder provides its input surface only after prepare, which is why
                    // prepareRecorder runs first.
                    Surface recorderSurface = mediaRecorder.getSurface();
                    add(recorderSurface);
                    requestBuilder.addTarget(recorderSurface);
                }
            }, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Steps run in order: session stored, repeating request, recorder start, then
                    // the flag. A stopRecording call before this point finds isRecording false and
                    // does nothing.
                    captureSession = session;
                    startRepeatingRequest();
                    mediaRecorder.start();
                    setRecording(true);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                    // A close from an older session must not clear the reference to a newer one.
                    if (captureSession != null && captureSession.equals(session)) {
                        captureSession = null;
                    }
                }
            }, BackgroundThread.getInstance().getHandler());


        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stopRecording() {
        // Does nothing when no recording is active, including a start whose session is not yet
        // configured.
        if (isRecording() && mediaRecorder != null) {
            // Cleared before stopping so a recorder error arriving meanwhile sees isRecording
            // false and does not also discard the file.
            setRecording(false);
            try {
                mediaRecorder.stop();
                // reset returns the recorder to its idle state so prepareRecorder can configure it
                // again.
                mediaRecorder.reset();
                releaseSession();
                publishRecordedFile();
            } catch (Exception e) {
                e.printStackTrace();
                releaseSession();
                mediaRecorder.reset();
                discardRecordedFile();
            }
        }
    }

    /**
     * Public so the owner can close the session directly; once the session has been released,
     * another call does nothing.
     */
    public void releaseSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }
}
