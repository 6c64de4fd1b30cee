/*
 * Produces a bitmap by handing its encoded bytes to the processor's BitmapFactory path, which
 * crops, samples and scales them.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;

final class ByteArraySource implements Producer<Bitmap> {
    final BitmapProcessor processor;
    final byte[] bytes;

    ByteArraySource(BitmapProcessor processor, byte[] bytes) {
        this.processor = processor;
        this.bytes     = bytes;
    }

    @Override
    public final Bitmap get() {
        return  processor.decodeBytes(bytes);
    }
}
