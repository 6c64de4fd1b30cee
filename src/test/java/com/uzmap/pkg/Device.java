/*
 * Fakes the device side of the app under Robolectric. setUp registers a back camera with a 720p
 * recording profile, an accelerometer, a media-store provider, permissions given earlier and an
 * optional file server. tearDown stops that server. command, answer and report turn text commands
 * into broadcasts, sensor events, trim calls, media-store changes, keyboard heights and permission
 * results, and print what happened. The nested shadows supply camera frames and input-method
 * focus, and MediaStoreProvider's lastImage is shared with the screenshot command. The state is
 * static, so setUp must run before the app starts and before any shake.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The device the start command runs the app on, as far as the app's media and device parts need
 * it: a back camera and an accelerometer, the media player, the media store (screenshots and the
 * items saved into it), the system's permission prompt, the battery, memory and keyboard, and a
 * web server on 127.0.0.1 (-Dserve=PORT:DIR serves DIR's files). What the app asks the system to
 * start and the notifications it posts are printed ({@link #report}). Commands:
 * <pre>
 * answer grant|deny           the user answers the last permission prompt
 * device battery LEVEL [low]  a battery broadcast (low: the battery-low one)
 * device shake                the device is shaken
 * device memory LEVEL         the system asks the app to trim its memory
 * device screenshot           the user takes a screenshot (it lands in the media store)
 * device keyboard HEIGHT      the soft keyboard shows HEIGHT pixels high (0: hides)
 * </pre>
 */
public final class Device {

    /**
     * Set by serve only when -Dserve is given. tearDown stops it and clears it, so a second
     * tearDown does nothing.
     */
    private static HttpServer server;
    /**
     * Created in setUp and needed by the shake command.
     */
    private static Sensor accelerometer;

    private Device() {
    }

    /** Before the app starts: its cameras, sensors, media store and web server. */
    static void setUp(PrintStream out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera id "0" faces back, and the camcorder profile below is registered for the same id
        // 0.
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The back camera records 720p H.264 video with AAC sound into MP4.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // MediaStoreProvider answers for the media store's authority, so the app's queries and
        // inserts reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Permissions the user gave the app before (-Dgrant=CAMERA,RECORD_AUDIO).
        String grant = System.getProperty("grant");
        if (grant != null && !grant.isEmpty()) {
            // Each name is trimmed and prefixed: -Dgrant=CAMERA, RECORD_AUDIO grants
            // android.permission.CAMERA and android.permission.RECORD_AUDIO.
            for (String name : grant.split(",")) {
                shadowOf(app).grantPermissions("android.permission." + name.trim());
            }
        }
        String serve = System.getProperty("serve");
        if (serve != null && !serve.isEmpty()) {
            // Splits at the first colon only, so 8080:/srv/site gives port 8080 and folder
            // /srv/site. A value with no colon throws at p[1], and a port that is not a number
            // throws in parseInt.
            String[] p = serve.split(":", 2);
            serve(Integer.parseInt(p[0]), new File(p[1]), out);
        }
    }

    static void tearDown() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(int port, final File folder, PrintStream out) throws Exception {
        // Bound only to loopback. A backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under folder, so /a/b.txt maps to folder/a/b.txt.
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // The type is guessed from the file name, with application/octet-stream when there is
            // no guess.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
            // A missing file gets 404 with length -1, meaning no body, and the empty write below
            // sends nothing.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(body);
            }
        });
        server.start();
        out.println("serving " + folder + " on http://127.0.0.1:" + port + "/");
    }

    /**
     * The device's media player (Robolectric's): every source lasts that long, is prepared after
     * 100 ms and shows its first frame as it starts.
     */
    public static void media(final int duration) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Duration in ms, and a preparation delay of 100 ms.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 100);
                // Rendering-start info at offset 0, so the first frame is reported as playback
                // begins.
                info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return info;
            }
        });
    }

    /** The user answers the last permission prompt; the system then answers the activity's request. */
    static void answer(Activity activity, boolean grant, PrintStream out) {
        // Only the most recent request is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            out.println("! no permission prompt");
            return;
        }
        // The application's permission state is changed first, so later permission checks agree
        // with the result delivered below.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        // One result per requested permission, all alike: granting two permissions gives {GRANTED,
        // GRANTED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        out.println((grant ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions));
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered the way the system delivers a permission result, with the
        // @android:requestPermissions: who string, so the activity's onRequestPermissionsResult
        // receives it.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /**
     * Notifications already printed, compared by identity, so each report prints only new ones.
     * The set is static and lasts for the whole process.
     */
    private static final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Prints each intent the app started (action, data, type) and each notification it posted since. */
    static void report(Activity activity, PrintStream out) {
        // Drains the started-activity queue, so each intent is printed once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.println("started " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (posted.add(n)) {
                out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    static void command(Activity activity, String line, PrintStream out) throws Exception {
        // Splits on runs of whitespace, so "battery 15 low" gives battery, 15 and low. A command
        // missing its number throws at p[1].
        String[] p = line.trim().split("\\s+");
        Application app = activity.getApplication();
        switch (p[0]) {
            case "battery":
                // The broadcast is ACTION_BATTERY_LOW when the third word is low, and
                // ACTION_BATTERY_CHANGED otherwise. The level is out of a scale of 100, and the
                // status is discharging.
                app.sendBroadcast(new Intent(p.length > 2 && "low".equals(p[2])
                        ? Intent.ACTION_BATTERY_LOW : Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(p[1]))
                        .putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
                break;
            case "shake":
                SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                // Two readings 100 ms apart, with x jumping from 0 to 40 while gravity stays 9.8
                // on z.
                float[] moves = {0f, 40f};
                for (float x : moves) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).build());
                    Thread.sleep(100);
                }
                break;
            case "memory":
                // LEVEL is passed to onTrimMemory as given.
                app.onTrimMemory(Integer.parseInt(p[1]));
                break;
            case "screenshot":
                // Sets the path that the provider's query returns, then notifies an image uri so
                // that media-store observers query again and find the screenshot.
                MediaStoreProvider.lastImage = "/storage/emulated/0/Pictures/Screenshots/Screenshot_"
                        + System.currentTimeMillis() + ".png";
                app.getContentResolver().notifyChange(
                        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
                break;
            case "keyboard":
                keyboard(activity, Integer.parseInt(p[1]));
                break;
            default:
                out.println("! unknown device event");
                // Returns before the echo line, so an unknown command prints only the error.
                return;
        }
        out.println("device " + line.trim());
    }

    /**
     * The display height before any keyboard, taken on the first keyboard command and kept. With a
     * screen of 800, keyboard 300 gives 500, and a later keyboard 0 gives 800 again rather than
     * shrinking further.
     */
    private static int screenHeight;

    /**
     * The soft keyboard covers the bottom of the window: the visible frame of the window shrinks
     * by height and the input method serves the focused view.
     */
    private static void keyboard(Activity activity, int height) {
        View decor = activity.getWindow().getDecorView();
        // The keyboard shows for the input the user touched: the focused view, else the first.
        View focus = decor.findFocus();
        // With no focused view, the first visible focusable view in the tree is given focus.
        if (focus == null && (focus = firstFocusable(decor)) != null) {
            focus.requestFocus();
        }
        // The window's visible frame is the display's less the keyboard.
        Display display = ShadowDisplay.getDefaultDisplay();
        if (screenHeight == 0) {
            screenHeight = display.getHeight();
        }
        shadowOf(display).setHeight(screenHeight - height);
        // Global-layout listeners run now, so the app sees the new visible height at once.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Searches depth first in child order, checking the view itself before its children.
     */
    private static View firstFocusable(View view) {
        // Only the view's own visibility is checked, not its parents'.
        if (view.isFocusable() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstFocusable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The camera takes a picture: each image reader the capture targets gets a frame. Image
     * readers are Robolectric's plain ones (ShadowImageReader), whose surfaces take frames drawn
     * on them.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class CameraSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // getTargets is called by reflection, since it is not public.
            Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            for (Surface surface : targets) {
                // Only surfaces made by ShadowImageReader's nested class are drawn. Locking and
                // posting a canvas unchanged hands that reader one frame.
                if (surface.getClass().getEnclosingClass() == ShadowImageReader.class) {
                    surface.unlockCanvasAndPost(surface.lockCanvas(null));
                }
            }
            // Returned as the capture's sequence id.
            return 1;
        }
    }

    /** A frame of an image reader: a JPEG of what the camera sees (a plain scene). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            // The image object that the plane is built for.
            Object image = ReflectionHelpers.getField(this, "surfaceImage");
            // A frame-sized bitmap filled with rgb(70, 130, 180) and compressed at JPEG quality 90
            // into the only plane.
            Bitmap scene = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.rgb(70, 130, 180));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, 1);
            // The single plane wraps the JPEG bytes, and its two int arguments are both 0.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass,
                    ReflectionHelpers.ClassParameter.from(image.getClass(), image),
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg.toByteArray()))));
            return planes;
        }
    }

    /** The input method serves the focused view. */
    @Implements(InputMethodManager.class)
    public static class KeyboardInput extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive(View view) {
            // isActive is true just for the focused view, which the keyboard command makes sure
            // exists.
            return view.isFocused();
        }
    }

    /** The device's media store: it keeps the items saved into it and knows the last image, a screenshot. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared by the screenshot command and insert. query returns it as the single DATA row,
         * and no row while it is null.
         */
        public static String lastImage;
        /**
         * An item's index plus one is the id in the uri that insert returns, so the first item has
         * id 1.
         */
        private final List<File> files = new ArrayList<>();
        private File store;

        @Override
        public boolean onCreate() {
            try {
                store = Files.createTempDirectory("media-store").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if (lastImage != null) {
                cursor.addRow(new Object[] {lastImage});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is RELATIVE_PATH/N_DISPLAY_NAME under the temporary store, with N counting
            // from 1. The second item saved with Pictures and a.jpg becomes
            // store/Pictures/2_a.jpg, and only its folders are created here.
            File file = new File(store, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                    + (files.size() + 1) + "_" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            files.add(file);
            lastImage = file.getPath();
            System.out.println("device: album item " + file);
            // The id is the item count after adding, which matches the files index plus one.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Finds the file by the uri's id. An id that insert never returned throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

