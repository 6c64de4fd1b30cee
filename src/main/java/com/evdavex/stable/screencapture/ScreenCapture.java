/*
 * Renders a view into an ARGB bitmap and writes it as a PNG or JPEG file, or greys a view with a
 * saturation colour filter drawn through a hardware layer. Both public methods pick their target
 * through viewOf. viewOf uses the page object only for region "page", and only when that object is
 * a View; otherwise it uses the activity's decor view. Results go back to the caller's
 * UZModuleContext as JSON built by JsonBuilder.
 */
package com.evdavex.stable.screencapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.evdavex.stable.util2.JsonBuilder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the page or the whole window into an image file, and greys a page or the window by a
 * saturation factor.
 */
public class ScreenCapture {

    /**
     * region "page" takes the page's own view, anything else the activity's window. A missing
     * savePath gives a file in the app's cache dir; format "jpg" gives a JPEG, anything else a PNG.
     * The context gets {status, savePath} or {status:false, msg}.
     */
    public static void saveView(Activity activity, com.uzmap.pkg.uzcore.a webView, String savePath, String format,
                                UZModuleContext context, String region) {
        View view = viewOf(activity, webView, region);
        // Both "jpg" and "jpeg" select JPEG, and the match is case-sensitive, so "JPG" or a null
        // format gives PNG.
        boolean jpeg = "jpg".equals(format) || "jpeg".equals(format);
        // The default name is capture_ plus the current time in milliseconds, with an extension
        // that matches the chosen format, inside getCacheDir().
        if (savePath == null || savePath.length() == 0) {
            savePath = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis()
                    + (jpeg ? ".jpg" : ".png")).getAbsolutePath();
        }
        JsonBuilder json = new JsonBuilder();
        // A view that has not been laid out has zero width or height, and createBitmap rejects a
        // zero size, so that case is reported as an error before any bitmap is made.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            json.put("status", false);
            json.put("msg", "nothing to capture");
            context.error(null, json.build(), true);
            return;
        }
        // The bitmap has the view's full size, and draw renders the view's current content,
        // children included, onto it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(savePath.replaceFirst("^file://", ""));
        File dir = file.getParentFile();
        // The result of mkdirs is not checked, so a directory that cannot be created shows up as
        // an exception from the stream below.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG compression is lossless and ignores the
            // quality argument.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            json.put("status", false);
            json.put("msg", String.valueOf(e.getMessage()));
            context.error(null, json.build(), true);
            return;
        } finally {
            // Runs after compression on both the success and the failure path, so the bitmap's
            // pixel memory is released either way.
            bitmap.recycle();
        }
        json.put("status", true);
        json.put("savePath", file.getAbsolutePath());
        context.success(json.build(), true);
    }

    /**
     * saturation 1 shows the colours as they are, 0 all grey.
     */
    public static void setViewSaturation(Activity activity, com.uzmap.pkg.uzcore.a webView, String region,
                                         float saturation, UZModuleContext context) {
        View view = viewOf(activity, webView, region);
        if (view == null) {
            // When viewOf gives null, the method returns without reporting anything to the
            // context.
            return;
        }
        // A factor of 1 or more drops the layer, which also removes a filter set earlier; values
        // above 1 never boost colour.
        if (saturation >= 1f) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Negative factors are clamped to 0, which is full grey.
            matrix.setSaturation(Math.max(0f, saturation));
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The filter only takes effect through the layer's paint, so the view stays in a
            // hardware layer until a later call with saturation 1 or more resets it.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        JsonBuilder json = new JsonBuilder();
        json.put("status", true);
        context.success(json.build(), true);
    }

    private static View viewOf(Activity activity, com.uzmap.pkg.uzcore.a webView, String region) {
        if ("page".equals(region) && webView instanceof View) {
            return (View) webView;
        }
        return activity.getWindow().getDecorView();
    }
}
