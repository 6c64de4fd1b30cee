/*
 * Runs one load: it takes a bitmap from the producer, stores it on the processor and passes a map
 * with its width and height to the callback.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;

import com.evdavex.stable.event.V8FunctionInvoker;

import java.util.Hashtable;
import java.util.Map;

final class BitmapTask {
    final BitmapProcessor processor;
    final Producer<Bitmap> source;
    final V8FunctionInvoker callback;

    BitmapTask(BitmapProcessor processor, Producer<Bitmap> source,
               V8FunctionInvoker callback) {
        this.processor = processor;
        this.source    = source;
        this.callback  = callback;
    }

    /**
     * A null result throws instead of calling back, so the catch in runLoad reports the failure;
     * true is returned only after the callback has been invoked.
     */
    public final Object run() {
        Bitmap loaded = source.get();
        if (loaded == null) {
            throw new IllegalStateException("Could not load ImageBitmap");
        }
        processor.setBitmap(loaded);
        Map map = new Hashtable();
        map.put("width",  loaded.getWidth());
        map.put("height", loaded.getHeight());
        callback.invokeAsync(map);
        return true;
    }
}
