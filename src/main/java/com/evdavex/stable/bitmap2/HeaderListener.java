/*
 * Configures an ImageDecoder once the image header is known, so that cropping and resizing happen
 * during decoding rather than afterwards.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.util.Size;

final class HeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    final BitmapProcessor owner;

    HeaderListener(BitmapProcessor bitmapProcessor) {
        owner = bitmapProcessor;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder,
                                      ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        Rect crop;
        // Software allocation gives an ordinary bitmap whose pixels can be read and copied, unlike
        // a hardware bitmap.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        int w = imageInfo.getSize().getWidth();
        int h = imageInfo.getSize().getHeight();
        Size size = owner.computeSize(w,h);
        // This branch crops in source coordinates, where a null region means no crop, and sets the
        // target size only below HIGH.
        if (owner.getRegion() == null || size == null || owner.getQuality() == BitmapProcessor.Quality.HIGH) {
            imageDecoder.setCrop(owner.getRegion());
            if (size != null && owner.getQuality() != BitmapProcessor.Quality.HIGH) {
                imageDecoder.setTargetSize(size.getWidth(), size.getHeight());
            }
        } else {
            // Scales the whole image so that the region comes out at the target size, then moves
            // the crop into scaled coordinates. Example: a 1000x800 image, region (100, 200)-(500,
            // 600) and target 200x200 give factors of 0.5, a 500x400 decode and a crop of (50,
            // 100)-(250, 300).
            crop = owner.getRegion();
            float dw = ((float) size.getWidth()) / crop.width();
            float dh = ((float) size.getHeight()) / crop.height();
            imageDecoder.setTargetSize(Math.round(w * dw), Math.round(h * dh));
            int x = Math.round(crop.left * dw);
            int y = Math.round(crop.top * dh);
            imageDecoder.setCrop(new Rect(x, y, size.getWidth() + x, size.getHeight() + y));
        }
    }
}
