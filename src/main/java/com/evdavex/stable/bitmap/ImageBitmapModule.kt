/*
 * Exposes bitmap loading to JavaScript under the "$imagebitmap" module name. `create` builds a
 * BitmapProcessor from an optional crop rectangle, optional resize sizes and a quality setting.
 * `invoke` maps a command string to one of four load paths and passes along the success and error
 * callbacks. Results reach JavaScript only through those callbacks, and an unknown command does
 * nothing. `release` clears the processor's bitmap.
 */
package com.evdavex.stable.bitmap

import android.graphics.Rect
import com.evdavex.stable.bitmap2.BitmapProcessor
import com.evdavex.stable.bitmap2.BitmapProcessor.Quality
import com.evdavex.stable.config.JsonMap
import com.evdavex.stable.config.RefererListener
import com.evdavex.stable.event.CallbackHandle
import com.evdavex.stable.event.V8FunctionInvoker
import com.evdavex.stable.event.getArrayBuffer
import com.evdavex.stable.module.JsModule
import com.eclipsesource.v8.utils.TypedArray

class ImageBitmapModule(refererListener: RefererListener) : JsModule<BitmapProcessor>(refererListener) {

    override fun getName(): String {
        return "\$imagebitmap"
    }

    override fun invoke(processor: BitmapProcessor, command: String, args: JsonMap, callback: CallbackHandle): Any? {
        // Both callbacks are read once for every command and may be null, but the not-found
        // branches below need onError to be present.
        val onFinish = args["onSuccess"] as V8FunctionInvoker?
        val onError = args["onError"] as V8FunctionInvoker?
        when (command) {
            "loadEncodedImage" -> {
                val buffer = args.getArrayBuffer("image")
                processor.loadFromBuffer(buffer, onFinish, onError)
                // Releases the V8 buffer handle as soon as the loading call returns.
                buffer.close()
            }

            "loadImageData" -> {
                val buffer = args["image"] as TypedArray
                // Width and height must both be given, because a missing key throws
                // NullPointerException.
                val width = args.getInt("width")!!
                val height = args.getInt("height")!!
                processor.loadPixels(buffer.v8TypedArray, width, height, onFinish, onError)
                buffer.v8TypedArray.close()
            }

            "loadCanvas" -> {
                // The "image" argument is an id string, and if no CanvasView is registered under
                // it, the error callback runs synchronously.
                val canvas = findObject(args.getString("image"), CanvasView::class.java)
                if (canvas != null) {
                    processor.loadFromHolder(canvas, onFinish, onError)
                } else {
                    onError!!.invokeSync("Could not find Canvas to create ImageBitmap from")
                }
            }

            "loadImageBitmap" -> {
                val imageBitmap = findObject(args.getString("image"), BitmapProcessor::class.java)
                if (imageBitmap != null) {
                    processor.loadFromProcessor(imageBitmap, onFinish, onError)
                } else {
                    onError!!.invokeSync("Could not find ImageBitmap to create ImageBitmap from")
                }
            }
        }
        // Always returns null.
        return null
    }

    override fun release(processor: BitmapProcessor) {
        processor.clearBitmap()
    }

    override fun create(id: String, args: JsonMap): BitmapProcessor {
        // Converts the width and height into right and bottom edges, so sx=10, sy=20, sw=100,
        // sh=50 gives Rect(10, 20, 110, 70); a missing subkey throws.
        val rectObj = args.getMap("rect")
        val cropRect = if (rectObj != null) {
            val x = rectObj.getInt("sx")!!
            val y = rectObj.getInt("sy")!!
            Rect(x, y, x + rectObj.getInt("sw")!!, y + rectObj.getInt("sh")!!)
        } else {
            null
        }
        // Either size may be null and is handed to BitmapProcessor unchanged.
        val resizeWidth = args.getInt("resizeWidth")
        val resizeHeight = args.getInt("resizeHeight")
        // Unknown or missing quality labels fall back to LOW
        val quality = Quality.fromLabel(args.getString("resizeQuality")) ?: Quality.LOW
        return BitmapProcessor(
            getRuntime(), cropRect, resizeWidth, resizeHeight, quality
        )
    }
}
