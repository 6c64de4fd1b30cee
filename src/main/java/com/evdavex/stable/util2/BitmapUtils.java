/*
 * Resizes a bitmap toward a target size and trims the excess evenly from opposite edges, choosing
 * the method by the orientation AppEnvironment reports. Landscape always matches the target width
 * and trims top and bottom. Otherwise the aspect ratios are compared by cross-multiplying and the
 * tighter dimension is matched. Any exception returns the source unchanged.
 */
package com.evdavex.stable.util2;

import android.graphics.Bitmap;

import com.evdavex.stable.web2.AppEnvironment;

public final class BitmapUtils {
    public static Bitmap scaleAndCrop(Bitmap src, int desWidth, int desHeight) {
        if (src == null) return src;
        if (AppEnvironment.isLandscape()) {
            try {
                // 按目标宽度等比缩放，然后上下居中裁剪
                int height = Math.round(src.getHeight() * desWidth * 1.0f / src.getWidth());
                Bitmap tempBitmap = Bitmap.createScaledBitmap(src, desWidth, height, true);
                int heightDiff = tempBitmap.getHeight() - desHeight;
                int topOffset = heightDiff / 2;
                // A scaled image shorter than the target is left uncropped, so the result can be
                // shorter than desHeight.
                if (topOffset < 0) topOffset = 0;
                Bitmap result = Bitmap.createBitmap(tempBitmap, 0, topOffset, tempBitmap.getWidth(),
                        tempBitmap.getHeight() - 2 * topOffset);

                // The temporary scaled copy is recycled only when cropping produced a separate
                // bitmap and scaling didn't hand back src itself.
                if (!result.equals(tempBitmap) && tempBitmap != src) {
                    tempBitmap.recycle();
                }
                return result;
            } catch (Exception e) {
                return src;
            }
        } else {
            int dstWidth;
            int dstHeight;

            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            int xMargin = 0;
            int yMargin = 0;
            float scale = 1;

            // 宽高比一致且为横图时直接返回原图
            if (srcWidth * desHeight == desWidth * srcHeight
                    && srcWidth > srcHeight) {
                // Sizes are not compared, so a wide source with the matching ratio is returned
                // even if it is larger or smaller than the target. A square or tall source with an
                // equal ratio falls to the last branch and is only resized.
                return src;
            } else if (srcWidth * desHeight > desWidth * srcHeight) {
                // 源图相对更宽：按目标高度缩放，左右留出裁剪边距
                scale = desHeight / (float) srcHeight;
                // Example: a 400×200 source into 100×100 gives scale 0.5 and a scaled width of
                // 200. The margin is round(0.5 × (100 − 200)) = −50, flipped to 50, so 50 pixels
                // are cut from each side.
                xMargin = Math.round(0.5f * (desWidth - scale * srcWidth));
                if (xMargin < 0) {
                    xMargin = -xMargin;
                }

            } else {
                // 源图相对更高：按目标宽度缩放，上下留出裁剪边距
                scale = desWidth / (float) srcWidth;
                yMargin = Math.round(0.5f * (desHeight - scale * srcHeight));
                if (yMargin < 0) {
                    yMargin = -yMargin;
                }
            }

            // 计算缩放后的宽高
            dstWidth = Math.round(scale * srcWidth);
            dstHeight = Math.round(scale * srcHeight);
            if (xMargin > dstWidth) xMargin = 0;
            try {
                Bitmap newBMP = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
                Bitmap resultBMP = Bitmap.createBitmap(newBMP, xMargin, yMargin, newBMP.getWidth() - 2 * xMargin, newBMP.getHeight() - 2 * yMargin);
                if (!resultBMP.equals(newBMP) && newBMP != src) {
                    newBMP.recycle();
                }
                return resultBMP;
            } catch (Exception e) {
                return src;
            }
        }
    }
}
