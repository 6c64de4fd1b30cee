/*
 * Produces a bitmap by decoding an ImageDecoder source through the processor, which sets the crop
 * and size in the header callback.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

final class ImageSource implements Producer<Bitmap> {
    final BitmapProcessor processor;
    final ImageDecoder.Source source;

    ImageSource(BitmapProcessor processor, ImageDecoder.Source source) {
        this.processor = processor;
        this.source    = source;
    }

    @Override
    public final Bitmap get() {
        return processor.decodeSource(source);
    }
}
