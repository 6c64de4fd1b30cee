/*
 * Produces a bitmap from a copy of another processor's current bitmap, cropped and scaled with
 * this processor's settings; if that processor has no bitmap, the load fails.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;

final class ProcessorSource implements Producer<Bitmap> {
    final BitmapProcessor processor;
    final BitmapProcessor source;

    ProcessorSource(BitmapProcessor processor, BitmapProcessor source) {
        this.processor = processor;
        this.source    = source;
    }

    @Override
    public final Bitmap get() {
        Bitmap copy = processor.copyBitmap(source.getBitmap());
        return copy != null ? processor.cropAndScale(copy) : null;
    }
}
