/*
 * Produces a bitmap from a copy of a canvas view's bitmap, cropped and scaled by the processor; a
 * view with no bitmap yields null, which fails the load.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;

import com.evdavex.stable.bitmap.CanvasView;

final class HolderSource implements Producer<Bitmap> {
    final BitmapProcessor processor;
    final CanvasView holder;

    HolderSource(BitmapProcessor processor, CanvasView holder) {
        this.processor = processor;
        this.holder    = holder;
    }

    @Override
    public final Bitmap get() {
        Bitmap copy = processor.copyBitmap(holder.getBitmap());
        return copy != null ? processor.cropAndScale(copy) : null;
    }
}
