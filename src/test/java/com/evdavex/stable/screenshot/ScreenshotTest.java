/*
 * Checks ScreenshotManager's reaction to media store changes. Device.MediaStoreProvider is
 * registered as the media authority, and its lastImage decides which file the newest image
 * resolves to. Each notifyChange on the image URI lets the manager look up that image and notify
 * listeners when the path is a screenshot. Only the screenshot path is reported, once, as a file
 * URL.
 */
package com.evdavex.stable.screenshot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdavex.stable.appcontext.AppContext;
import com.uzmap.pkg.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A new image in the media store is a screenshot when it lies under Screenshots/; each is told once. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    @Test
    public void reportsEachScreenshotOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is initialized with the same application before the manager is obtained.
        AppContext.initialize(app);
        // Content queries to MediaStore.AUTHORITY go to this provider, which answers with
        // lastImage.
        Robolectric.setupContentProvider(Device.MediaStoreProvider.class, MediaStore.AUTHORITY);
        final List<String> shots = new ArrayList<>();
        ScreenshotManager.getInstance(app).addListener(new ScreenshotListener() {
            @Override
            public void onScreenshot(String url) {
                shots.add(url);
            }
        });
        // All three notifications name the same image URI. Only the provider's lastImage changes
        // between them.
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // A camera photo path, which must not be reported.
        Device.MediaStoreProvider.lastImage = "/sdcard/DCIM/Camera/IMG_1.jpg";
        app.getContentResolver().notifyChange(image, null);
        Device.MediaStoreProvider.lastImage = "/sdcard/Pictures/Screenshots/Screenshot_1.png";
        app.getContentResolver().notifyChange(image, null);
        // The same screenshot notified a second time produces no second callback.
        app.getContentResolver().notifyChange(image, null);
        assertEquals("[file:///sdcard/Pictures/Screenshots/Screenshot_1.png]", shots.toString());
    }
}
