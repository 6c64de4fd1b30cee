/*
 * Checks the scanner activity's photo path under Robolectric: tapping the photo button must start
 * a GET_CONTENT pick, and the picked picture decides the outcome. A PNG holding a real QR code
 * makes the activity finish with RESULT_OK and the decoded text under the extra result. A blank
 * picture leaves the activity open. The helpers draw a QR code from ZXing's writer pixel by pixel
 * and save bitmaps as PNG files in the activity's cache directory.
 */
package com.dorrobex.loader.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.dormevex.android.whcdyz.R;

/**
 * Native graphics mode makes setPixel and compress produce a real image that the activity can read
 * back and decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class CaptureActivityTest {

    private static File qrPicture(String text, File dir) throws Exception {
        // A 240 by 240 matrix; get(x, y) is true for dark modules, which map to opaque black, and
        // every other module maps to opaque white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Written as qr.png in the given directory, so a second call in the same directory
        // overwrites it.
        return png(bitmap, new File(dir, "qr.png"));
    }

    private static File png(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void albumPictureIsDecodedAndReturned() throws Exception {
        String payload = "{\"ips\":[\"127.0.0.1\"],\"port\":\"9001\"}";
        Activity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.mo_fnscanner_photo).performClick();
        // The click must have started an activity for result; its intent is passed back below so
        // the result answers that same request.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File file = qrPicture(payload, activity.getCacheDir());
        // Hands back a file URI as if the user had picked the picture.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The payload comes back unchanged, so the whole JSON text survived encoding and decoding.
        assertEquals(payload, shadow.getResultIntent().getStringExtra("result"));
    }

    @Test
    public void pictureWithoutCodeKeepsScannerOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.mo_fnscanner_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();

        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        File file = png(blank, new File(activity.getCacheDir(), "blank.png"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // Only the not-finishing is checked here; no result code is asserted.
        assertFalse(activity.isFinishing());
    }
}
