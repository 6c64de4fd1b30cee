/*
 * Lets the user pick a picture from a content chooser, reads the first barcode in it with ZXing,
 * and returns its text to the caller with RESULT_OK. onClick starts the chooser under
 * REQUEST_ALBUM, cancels on back, and flips lightOn for the light button. onActivityResult
 * receives the pick, scales the picture down in loadBitmap and passes it to decode. A null from
 * either step shows a toast and leaves the screen open, so the user can try another picture.
 */
package com.dorrobex.loader.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import cn.dormevex.android.whcdyz.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner screen started by debug.QrScanner: the text of a code picked from the album goes
 * back as the "result" extra. The camera preview is the device's; this screen keeps its place and
 * the flash button only switches its icon.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

    /**
     * Ties the chooser started in onClick to the check in onActivityResult; any other request code
     * that returns here is ignored.
     */
    static final int REQUEST_ALBUM = 1;

    /**
     * Pictures are scaled down to about this many pixels on the long side before decoding.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Held so onClick can swap the icon and description without looking the view up again.
     */
    private ImageView lightView;
    /**
     * Starts false, so the first press shows the lit icon; nothing outside onClick reads it.
     */
    private boolean lightOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_fnscanner_main);
        findViewById(R.id.mo_fnscanner_back).setOnClickListener(this);
        findViewById(R.id.mo_fnscanner_photo).setOnClickListener(this);
        lightView = (ImageView) findViewById(R.id.mo_fnscanner_light);
        lightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back returns RESULT_CANCELED with no data intent, so the caller gets no "result" extra.
        if (id == R.id.mo_fnscanner_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.mo_fnscanner_photo) {
            // ACTION_GET_CONTENT with an image type lets any picker app supply a content Uri,
            // which onActivityResult reads through the content resolver.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (id == R.id.mo_fnscanner_light) {
            lightOn = !lightOn;
            lightView.setImageResource(lightOn ? R.drawable.mo_fnscanner_light_light : R.drawable.mo_fnscanner_light);
            lightView.setContentDescription(getString(lightOn ? R.string.fnscanner_flash_off : R.string.fnscanner_flash_on));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a foreign request code or a result without a Uri returns quietly, with
        // no toast and no finish.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // loadBitmap gives null on any read failure, and decode gives null for a null bitmap or no
        // code, so all failures reach the same toast below.
        String text = decode(loadBitmap(data.getData()));
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity finishes only after a successful decode; the text travels as the "result"
        // extra.
        Intent result = new Intent();
        result.putExtra("result", text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Reads the picture in two passes over the same Uri: one for its size only, one for the scaled
     * pixels. The stream is reopened because the first pass consumes it.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so a huge
            // photo costs nothing here.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // If the bounds pass failed, outWidth and outHeight are -1, the loop never runs and
            // sample stays 1.
            int sample = 1;
            // Doubles sample until the long side fits. For 4000x3000: 4000/1 and 4000/2 are too
            // big, 4000/4 = 1000 fits, so sample 4 gives about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // Fresh options, because the old ones still have inJustDecodeBounds set and would
            // return no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, whether in opening, closing or decoding, becomes null, which decode
            // turns into the not-found toast.
            return null;
        }
    }

    /**
     * Returns the text of the first code found in the picture, or null.
     */
    static String decode(Bitmap bitmap) {
        // Works for both callers: null here is the same outcome as a picture without a code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, packed row by row with stride width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time on rotated or small codes; CHARACTER_SET tells the reader to
        // read byte-mode text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // HybridBinarizer thresholds local blocks, which copes with uneven lighting in photos
        // better than a single global threshold.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // MultiFormatReader tries every barcode format it supports, not only QR, and returns
            // the first hit.
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (ReaderException e) {
            // ReaderException covers not found, checksum and format failures; all of them give
            // null.
            return null;
        }
    }
}
