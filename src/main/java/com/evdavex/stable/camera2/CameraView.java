/*
 * Hosts a CameraEngine that fills the view and bridges its callbacks to scripts. Camera start and
 * stop follow window attachment and activity results. Photo and video requests store one pending
 * callback handle, which CameraCallback completes on a background executor after saving the media
 * through MediaFiles. Lifecycle callbacks go to the CameraEvents listener that CameraComponent
 * attaches, and after release the null camera field makes the camera operations return early.
 */
package com.evdavex.stable.camera2;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.camera.AspectRatio;
import com.evdavex.stable.camera.BackgroundExecutor;
import com.evdavex.stable.camera.CameraEngine;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ObjectMap;
import com.evdavex.stable.image.ActivityResultListener;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.log.AppLogger;

import java.io.File;
import java.util.Set;

public class CameraView extends BaseView implements ActivityResultListener {
    private CameraEngine camera;
    private CameraEvents listener;

    public void setAspectRatio(AspectRatio ratio) {
        // Operations check camera because release sets it to null while the view may still receive
        // calls.
        if (camera == null) {
            return;
        }
        camera.setAspectRatio(ratio);
    }

    /**
     * Set by CameraComponent on the first event registration; while it is null, the engine
     * lifecycle callbacks only log.
     */
    public void setListener(CameraEvents events) {
        this.listener = events;
    }

    private CameraCallback cameraCallback;

    @Override
    public void onResult(int result, Intent data) {
        // 1 resumes the camera, 2 stops it
        switch (result) {
            case 1 -> {
                if (camera != null) {
                    camera.start();
                }
            }
            case 2 -> {
                if (camera != null) {
                    camera.stop();
                }
            }
        }
    }

    public void takePhoto(PhotoQuality quality, CallbackHandle handle) {
        if (camera == null) {
            return;
        }
        // The handle is stored before capture starts so that onPictureTaken can find it; a second
        // call before the result arrives replaces the first handle, and only the latest one
        // receives the path.
        cameraCallback.setPendingCallback(handle);
        camera.takePicture(quality);
    }

    public void stopRecord(CallbackHandle handle) {
        if (camera == null) {
            return;
        }
        cameraCallback.setPendingCallback(handle);
        camera.stopRecording();
    }

    public void setMode(int mode) {

    }

    public CameraView(RefererListener context) {
        super(context);
        initCamera();
    }

    private void initCamera() {
        // Auto-focus and the callback are set before the engine is added as a child that matches
        // the parent in both dimensions.
        camera = new CameraEngine(getContext());
        camera.setBackgroundColor(Color.BLACK);

        cameraCallback = new CameraCallback();
        camera.setCallback(cameraCallback);
        camera.setAutoFocus(true);

        FlexContainer.FlexContainerParams layoutParams=new FlexContainer.FlexContainerParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        camera.setLayoutParams(layoutParams);
        addView(camera);
    }

    public void release() {
        if (camera != null) {
            camera.stop();
        }
        // Shuts down the executor returned by BackgroundExecutor.getInstance, then clears camera
        // so later calls become no-ops.
        BackgroundExecutor.getInstance().shutdown();
        camera = null;
    }

    class CameraCallback extends CameraEngine.Callback {

        /**
         * Single slot shared by photo and video requests; each result handler clears it after one
         * use, so a result is delivered at most once.
         */
        private CallbackHandle pendingCallback;

        @Override
        public void onCameraOpened(CameraEngine camera) {
            AppLogger.logInfo("onCameraOpened");
            if (listener != null) {
                listener.onInitDone();
            }
        }

        @Override
        public void onCameraClosed(CameraEngine camera) {
            AppLogger.logInfo("onCameraClosed");
            if (listener != null) {
                listener.onStop();
            }
        }

        @Override
        public void onCameraError(CameraEngine camera, CameraError error) {
            AppLogger.logInfo("onCameraError");
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void onPictureTaken(CameraEngine cameraView, final byte[] data) {
            AppLogger.logInfo("onPictureTaken " + data.length);
            // Saving runs off the callback thread; the handle receives tempImagePath as a file URI
            // of the saved JPEG.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String path = MediaFiles.saveImage(data, getContext());
                    if (pendingCallback != null) {
                        pendingCallback.callWithNamed("tempImagePath", "file://" + path);
                        pendingCallback = null;
                    }
                }
            });
        }

        @Override
        public void onVideoRecorded(CameraEngine camera, final File video) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String thumbnailPath = MediaFiles.saveThumbnail(video);
                    if (pendingCallback != null) {
                        ObjectMap event = new ObjectMap();
                        event.put("tempVideoPath", "file://" + video.getAbsolutePath());
                        event.put("tempThumbPath", "file://" + thumbnailPath);
                        pendingCallback.callWith(event);
                        pendingCallback = null;
                    }
                }
            });
        }

        void setPendingCallback(CallbackHandle handle) {
            this.pendingCallback = handle;
        }
    }

    public void setDevicePosition(int position) {
        if (camera == null) {
            return;
        }
        camera.setDevicePosition(position);
    }

    public void setFlash(int flash) {
        if (camera == null) {
            return;
        }
        camera.setFlash(flash);
    }

    public CameraEvents getListener() {
        return listener;
    }

    public Set<AspectRatio> getSupportedAspectRatios() {
        if (camera == null) {
            return null;
        }
        return camera.getSupportedAspectRatios();
    }

    /**
     * The recording target is a new .mp4 name from MediaFiles; completion arrives in
     * onVideoRecorded, which uses the handle stored by stopRecord.
     */
    public void startRecord() {
        if (camera == null) {
            return;
        }
        File videoFile = MediaFiles.getVideoFile(getContext());
        camera.startRecording(videoFile, null);
    }

    @Override
    public String toString() {
        return "[camera]";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Start is posted 16 ms after attachment and rechecks camera, since release may have run
        // in between.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                camera.start();
            }
        }, 16);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach pairs with the delayed start on attach, so the camera runs only while
        // the view is attached.
        if (camera != null) {
            camera.stop();
        }
        super.onDetachedFromWindow();
    }
}
