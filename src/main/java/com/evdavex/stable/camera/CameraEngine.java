/*
 * Runs the camera2 pipeline behind a TextureView that fills this layout. start picks a camera for
 * devicePosition and opens it on the shared BackgroundThread. onOpened stores the device and calls
 * startSession, which builds a JPEG ImageReader sized by the aspect ratio and a session over the
 * preview surface and the reader. onConfigured then starts the repeating preview. Setting changes
 * rebuild the preview request, ratio and side changes rebuild the session or the camera, and
 * recording swaps the session for a CameraRecorder. device, session and the reader are written on
 * both the caller's thread and the camera thread, while every Callback call is posted to the main
 * thread.
 */
package com.evdavex.stable.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.evdavex.stable.camera2.CameraError;
import com.evdavex.stable.camera2.PhotoQuality;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.util.ContextUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Camera preview view on the camera2 API: opens the front or back camera, shows its preview, takes
 * JPEG pictures and records videos through CameraRecorder. Results go to the Callback on the main
 * thread.
 */
public class CameraEngine extends FrameLayout {

    /**
     * Receives what the camera does; each method does nothing unless overridden.
     */
    public abstract static class Callback {
        /**
         * Posted to the main thread after the device is stored and startSession has been called;
         * the session may still be configuring.
         */
        public void onCameraOpened(CameraEngine camera) {
        }

        public void onCameraClosed(CameraEngine camera) {
        }

        public void onCameraError(CameraEngine camera, CameraError error) {
        }

        /**
         * Raw JPEG bytes copied out of the reader's image, so the receiver may keep them.
         */
        public void onPictureTaken(CameraEngine camera, byte[] data) {
        }

        /**
         * Comes from CameraRecorder's onPublished, posted to the main thread.
         */
        public void onVideoRecorded(CameraEngine camera, File video) {
        }
    }

    /** Flash modes as the component gives them: 0 off, 1 on, 3 auto. */
    public static final int FLASH_OFF = 0;
    /**
     * Any value other than FLASH_ON or FLASH_AUTO falls to the default branch of applySettings,
     * which turns the flash off.
     */
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    private final CameraManager manager;
    private final TextureView textureView;
    private Callback callback;
    private boolean autoFocus;
    private int flash = FLASH_OFF;
    /**
     * 1 picks the front camera in chooseCamera; every other value picks the back camera.
     */
    private int devicePosition = 0;
    /**
     * Used by chooseSize for pictures and videos until setAspectRatio replaces it.
     */
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);

    private String cameraId;
    private CameraCharacteristics characteristics;
    private CameraDevice device;
    /**
     * Written by start and stop on the caller's thread and read in onOpened on the camera thread.
     * A stop before the device opens makes onOpened close the device it receives.
     */
    private volatile boolean started;
    /**
     * Set only in onConfigured, so updatePreview targets the surface the current session was built
     * with.
     */
    private Surface previewSurface;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    /**
     * Non-null only while a recording is running. While it exists, the texture listener does not
     * restart the preview.
     */
    private CameraRecorder recorder;
    /**
     * The quality of the last takePicture call; NORMAL until the first one.
     */
    private PhotoQuality pendingQuality = PhotoQuality.NORMAL;

    public CameraEngine(Context context) {
        super(context);
        manager = ContextUtils.getCameraManager(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The preview starts over with the view's surface once it exists.
                if (device != null && (recorder == null || !recorder.isRecording())) {
                    startSession();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        // updatePreview returns early without a configured session, so a setting made before start
        // is only stored, and applySettings picks it up later.
        updatePreview();
    }

    public void setFlash(int flash) {
        this.flash = flash;
        updatePreview();
    }

    /**
     * Another ratio changes the picture size, so an open camera starts its session again.
     */
    public void setAspectRatio(AspectRatio ratio) {
        // equals compares reduced sides, so passing 8:6 while 4:3 is set restarts nothing.
        if (ratio == null || ratio.equals(aspectRatio)) {
            return;
        }
        this.aspectRatio = ratio;
        if (device != null) {
            startSession();
        }
    }

    /**
     * 0 is the back camera, 1 the front one; an open camera is reopened on the other side.
     */
    public void setDevicePosition(int position) {
        if (position == devicePosition) {
            return;
        }
        this.devicePosition = position;
        if (device != null) {
            // stop closes everything and posts onCameraClosed, then start opens the camera on the
            // other side, so the callback sees closed and then opened.
            stop();
            start();
        }
    }

    /**
     * Ratios of the JPEG sizes the chosen camera gives; empty before a camera is found.
     */
    public Set<AspectRatio> getSupportedAspectRatios() {
        // The TreeSet orders by width over height and drops duplicates, so 1920x1080 and 1280x720
        // appear once, as 16:9.
        Set<AspectRatio> ratios = new TreeSet<>();
        for (Size size : getJpegSizes()) {
            ratios.add(AspectRatio.of(size.getWidth(), size.getHeight()));
        }
        return ratios;
    }

    public void start() {
        // Returns only for an already open device; while an open is still pending, device is null.
        if (device != null) {
            return;
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            notifyError(CameraError.CAMERA_PERMISSION);
            return;
        }
        try {
            chooseCamera();
            // A device with no cameras at all returns without any callback.
            if (cameraId == null) {
                return;
            }
            // Set before openCamera, so onOpened accepts the device.
            started = true;
            manager.openCamera(cameraId, deviceCallback, BackgroundThread.getInstance().getHandler());
        } catch (CameraAccessException | SecurityException e) {
            notifyError(CameraError.CAMERA_PERMISSION);
        }
    }

    public void stop() {
        // Cleared first, so a device still opening is closed in onOpened instead of being kept.
        started = false;
        // The recording is stopped and its session released before the engine's own session and
        // device are closed.
        if (recorder != null) {
            recorder.stopRecording();
            recorder.releaseSession();
            recorder = null;
        }
        closeSession();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (device != null) {
            device.close();
            device = null;
            // onCameraClosed is posted only when a device was actually open.
            notifyClosed();
        }
    }

    public boolean isCameraOpened() {
        return device != null;
    }

    /**
     * The JPEG arrives through onPictureTaken; nothing happens while no session is configured.
     */
    public void takePicture(PhotoQuality quality) {
        // startRecording closes the session, so no picture can be taken during a recording.
        if (device == null || session == null || imageReader == null) {
            return;
        }
        pendingQuality = quality != null ? quality : PhotoQuality.NORMAL;
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // The JPEG_QUALITY key takes a Byte, hence the cast of the quality value.
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) pendingQuality.getValue());
            applySettings(builder);
            // No capture callback is passed: the picture arrives only through the ImageReader
            // listener set in startSession.
            session.capture(builder.build(), null, BackgroundThread.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recording goes to file; config null takes the largest video size of the ratio.
     */
    public void startRecording(File file, VideoConfig config) {
        if (device == null) {
            return;
        }
        // Checked before the session is touched, so a missing permission leaves the preview
        // running.
        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            notifyError(CameraError.AUDIO_PERMISSION);
            return;
        }
        // The preview session is closed so the recorder can build its own session on the same
        // device.
        closeSession();
        if (config == null) {
            config = new VideoConfig();
            // Takes the largest MediaRecorder size of the ratio. For 4:3 among 1920x1080,
            // 1440x1080 and 640x480, that is 1440x1080. With no sizes at all it falls back to
            // 640x480.
            Size size = chooseSize(getVideoSizes());
            config.videoWidth = size != null ? size.getWidth() : 640;
            config.videoHeight = size != null ? size.getHeight() : 480;
            // characteristics is set whenever device is, since chooseCamera runs before
            // openCamera. A missing sensor orientation is treated as 0.
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            config.orientation = orientation != null ? orientation : 0;
        }
        recorder = new CameraRecorder(device);
        recorder.setCameraId(cameraId);
        recorder.setOutputFile(file);
        // A new Surface over the same texture, or null before the texture exists.
        recorder.setPreviewSurface(getPreviewSurface());
        recorder.setListener(new RecordingListener() {
            @Override
            public void onPublished(final File video) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onVideoRecorded(CameraEngine.this, video);
                        }
                    }
                });
            }
        });
        recorder.startRecording(config);
    }

    /**
     * The finished file comes through onVideoRecorded, then the preview starts again.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        // The recorder is dropped, then a new session brings back the preview and the picture
        // reader.
        recorder.stopRecording();
        recorder = null;
        if (device != null) {
            startSession();
        }
    }

    /**
     * All three callbacks run on the BackgroundThread, since openCamera is given its Handler.
     */
    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // started is false when stop ran while the camera was opening, so the new device is
            // closed instead of kept.
            if (!started) {
                camera.close();
                return;
            }
            device = camera;
            // The session is requested before onCameraOpened is posted, but it configures
            // asynchronously, so takePicture may still find no session.
            startSession();
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCameraOpened(CameraEngine.this);
                    }
                }
            });
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // The closed notice is sent only for the current device, so a device that was already
            // replaced is closed quietly.
            if (device == camera) {
                device = null;
                notifyClosed();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            if (device == camera) {
                device = null;
            }
            // Any device error reaches the callback as CAMERA_PERMISSION.
            notifyError(CameraError.CAMERA_PERMISSION);
        }
    };

    private void chooseCamera() throws CameraAccessException {
        // Position 1 asks for the front lens; everything else asks for the back lens.
        int wanted = devicePosition == 1 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        // Reset first, so when there are no cameras the id stays null and start returns.
        cameraId = null;
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            CameraCharacteristics info = manager.getCameraCharacteristics(id);
            Integer facing = info.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) {
                cameraId = id;
                characteristics = info;
                return;
            }
        }
        // A device with cameras on one side only uses what it has.
        if (ids.length > 0) {
            cameraId = ids[0];
            characteristics = manager.getCameraCharacteristics(cameraId);
        }
    }

    /**
     * Empty when characteristics is still null (before the first start) or the camera reports no
     * stream map.
     */
    private List<Size> getJpegSizes() {
        List<Size> sizes = new ArrayList<>();
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] output = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
        if (output != null) {
            for (Size size : output) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    private List<Size> getVideoSizes() {
        List<Size> sizes = new ArrayList<>();
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Sizes a MediaRecorder surface can take from this camera, which can differ from the JPEG
        // sizes.
        Size[] output = map != null ? map.getOutputSizes(android.media.MediaRecorder.class) : null;
        if (output != null) {
            for (Size size : output) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    /**
     * The largest size of the current ratio, else the largest of all.
     */
    private Size chooseSize(List<Size> sizes) {
        // The strict > keeps the first size of equal area. An empty list gives null, and callers
        // then fall back to 640x480. Areas are computed as longs.
        Size best = null;
        Size largest = null;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (largest == null || area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (aspectRatio.matches(size.getWidth(), size.getHeight())
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private Surface getPreviewSurface() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        return texture != null ? new Surface(texture) : null;
    }

    private void startSession() {
        // The old session is closed first, and the old reader just below, before their
        // replacements are created.
        closeSession();
        if (device == null) {
            return;
        }
        Size pictureSize = chooseSize(getJpegSizes());
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(pictureSize != null ? pictureSize.getWidth() : 640,
                pictureSize != null ? pictureSize.getHeight() : 480, ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage drops older queued images, so of two pending pictures only
                // the newer one is delivered.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                final byte[] data;
                try {
                    // A JPEG image has one plane; its bytes are copied out before close, since the
                    // buffer is no longer valid afterwards.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    data = new byte[buffer.remaining()];
                    buffer.get(data);
                } finally {
                    image.close();
                }
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPictureTaken(CameraEngine.this, data);
                        }
                    }
                });
            }
        }, BackgroundThread.getInstance().getHandler());
        // Each call wraps the texture in a new Surface.
        final Surface preview = getPreviewSurface();
        List<Surface> surfaces = new ArrayList<>();
        // Before the texture exists, the session holds only the reader; onSurfaceTextureAvailable
        // later rebuilds it with the preview.
        if (preview != null) {
            surfaces.add(preview);
        }
        surfaces.add(imageReader.getSurface());
        try {
            device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    // The device was closed while the session configured, so the session is
                    // discarded.
                    if (device == null) {
                        configured.close();
                        return;
                    }
                    session = configured;
                    // Kept so later setting changes can rebuild the repeating request without a
                    // new session.
                    previewSurface = preview;
                    if (preview != null) {
                        updatePreview();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    // A failed configuration only closes the session; no error reaches the
                    // callback.
                    failed.close();
                }
            }, BackgroundThread.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void updatePreview() {
        // Read once into a local, since the camera thread can replace the field.
        Surface preview = previewSurface;
        if (device == null || session == null || preview == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(preview);
            applySettings(builder);
            // Replaces any earlier repeating request, so each setting change takes effect on the
            // running preview.
            session.setRepeatingRequest(builder.build(), null, BackgroundThread.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void applySettings(CaptureRequest.Builder builder) {
        // CONTROL_MODE_AUTO lets the separate focus and exposure modes below take effect.
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        // With autofocus off, the lens is left in manual focus (AF_MODE_OFF).
        builder.set(CaptureRequest.CONTROL_AF_MODE, autoFocus
                ? CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CameraMetadata.CONTROL_AF_MODE_OFF);
        switch (flash) {
            case FLASH_ON:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                break;
            case FLASH_AUTO:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                break;
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                // Only the off case sets FLASH_MODE; the on and auto cases control the flash
                // through the exposure mode alone.
                builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * Only the engine's own session is closed here; a recorder's session is released in stop.
     */
    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private void notifyClosed() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCameraClosed(CameraEngine.this);
                }
            }
        });
    }

    /**
     * Posted even when no callback is set; the null check runs on the main thread.
     */
    private void notifyError(final CameraError error) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCameraError(CameraEngine.this, error);
                }
            }
        });
    }
}
