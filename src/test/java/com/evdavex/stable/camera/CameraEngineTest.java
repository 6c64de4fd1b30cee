/*
 * Runs CameraEngine against Robolectric's camera2 shadows, with one back-facing camera added
 * before each test, and records every callback as a string in events. Work is queued on the
 * BackgroundThread's looper as well as the main one, so settle idles both in turns. Each test
 * asserts the whole event list, so an extra or a missing callback fails it. The cases cover
 * opening and closing, a denied camera permission and taking a picture.
 */
package com.evdavex.stable.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.evdavex.stable.camera2.CameraError;
import com.evdavex.stable.camera2.PhotoQuality;
import com.uzmap.pkg.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The camera of the device is Robolectric's camera2 shadow with one back camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {Device.CameraSession.class, ShadowImageReader.class, Device.CameraImage.class})
public class CameraEngineTest {
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void addBackCamera() {
        app = RuntimeEnvironment.getApplication();
        // The camera with id 0 facing back is the only one the manager reports, so start has just
        // this one to open.
        CameraCharacteristics info = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(info).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", info);
    }

    private CameraEngine newEngine() {
        CameraEngine engine = new CameraEngine(app);
        engine.setCallback(new CameraEngine.Callback() {
            @Override
            public void onCameraOpened(CameraEngine camera) {
                events.add("opened");
            }

            @Override
            public void onCameraClosed(CameraEngine camera) {
                events.add("closed");
            }

            @Override
            public void onCameraError(CameraEngine camera, CameraError error) {
                events.add("error " + error);
            }

            @Override
            public void onPictureTaken(CameraEngine camera, byte[] data) {
                // Only whether the data is non-empty is logged, so any non-empty capture reads
                // picture true.
                events.add("picture " + (data.length > 0));
            }
        });
        return engine;
    }

    private void settle() throws InterruptedException {
        // Twenty rounds of idling both loopers, with 10 ms sleeps between them, let work posted
        // from one thread to the other and back run to its end; each call costs about 200 ms of
        // real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(BackgroundThread.getInstance().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(10);
        }
    }

    @Test
    public void opensTheBackCameraAndClosesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraEngine engine = newEngine();
        engine.start();
        settle();
        assertTrue(engine.isCameraOpened());
        engine.stop();
        settle();
        assertFalse(engine.isCameraOpened());
        // The exact list shows one open and one close, in that order.
        assertEquals("[opened, closed]", events.toString());
    }

    @Test
    public void withoutCameraPermissionReportsTheError() throws Exception {
        // With the permission denied, start must report CAMERA_PERMISSION and open nothing, so no
        // opened or closed event appears.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraEngine engine = newEngine();
        engine.start();
        settle();
        assertFalse(engine.isCameraOpened());
        assertEquals("[error " + CameraError.CAMERA_PERMISSION + "]", events.toString());
    }

    @Test
    public void takesAPictureWithTheOpenCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraEngine engine = newEngine();
        engine.start();
        settle();
        // Called once the camera is open; the list shows no close because stop is not called.
        engine.takePicture(PhotoQuality.HIGH);
        settle();
        assertEquals("[opened, picture true]", events.toString());
    }
}
