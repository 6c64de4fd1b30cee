package com.evdavex.stable.image2;

import android.graphics.Bitmap;

import com.evdavex.stable.error2.DataException;
import com.evdavex.stable.http.BaseException;
import com.evdavex.stable.http.ErrorInfo;
import com.evdavex.stable.http.Request;
import com.evdavex.stable.http.RequestLog;
import com.evdavex.stable.http.Response;
import com.evdavex.stable.network.BaseRequest;
import com.evdavex.stable.network.TimeoutPolicy;
import com.evdavex.stable.toolbox.HeaderParser;

/**
 * Fetches an image and returns it as a Bitmap or as tagged bytes, depending on detected type and
 * content type.
 */
class BitmapRequest extends BaseRequest<ImageResult> {

    private final Response.Listener<ImageResult> listener;
    private static final Object DECODE_LOCK = new Object();
    private final ImageRequest request;

    @Override
    protected void deliverResponse(ImageResult response) {
        listener.onResponse(response);
    }

    private Response<ImageResult> parseRawBytes(ErrorInfo rsp){
        byte[] data = rsp.data;
        if(data != null){
            return Response.success(ImageResult.fromEncodedBytes(data), HeaderParser.parseCacheEntry(rsp));
        }
        return Response.error(new DataException(rsp));
    }

    private Response<ImageResult> decodeResponse(ErrorInfo rsp){
        String contentType = HeaderParser.getContentType(rsp.headers);
        byte[] data = rsp.data;
        ImageType type = BitmapCodec.detectType(data, getOriginUrl());
        // Encoded types and content types keep the bytes as TYPE_FOUR without decoding; raw ones
        // become TYPE_FIVE.
        if(type.isEncodedType() || BitmapCodec.isEncodedContentType(contentType)){
            return parseRawBytes(rsp);
        }
        if(type.isRawType() || BitmapCodec.isRawContentType(contentType)){
            return parseEncodedBytes(rsp);
        }
        // Decodes with a copy so the decoder cannot change the shared request.
        Bitmap bitmap = BitmapDecoder.decode(data, type, request.copy());
        if (bitmap != null) {
            return Response.success(ImageResult.fromBitmap(bitmap), HeaderParser.parseCacheEntry(rsp));
        } else {
            // A null decode result, as with empty or unreadable data, becomes a DataException.
            return Response.error(new DataException(rsp));
        }
    }

    private Response<ImageResult> parseEncodedBytes(ErrorInfo rsp) {
        byte[] data = rsp.data;
        if(data != null){
            return Response.success(ImageResult.fromRawBytes(data), HeaderParser.parseCacheEntry(rsp));
        }
        return Response.error(new DataException(rsp));
    }

    @Override
    public void deliverError(BaseException error) {
        super.deliverError(error);
        RequestLog.debug("deliverError", error);
    }

    @Override
    public String getCacheKey() {
        // Same key function as the dispatcher, so the http cache and memory cache agree per
        // request.
        return ImageCacheKeys.forRequest(request);
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.NORMAL;
    }

    @Override
    protected Response<ImageResult> parseNetworkResponse(ErrorInfo rsp) {
        RequestLog.debug("parseNetworkResponse", rsp);
        // One decode at a time across all requests to bound peak memory from concurrent bitmap
        // decoding.
        synchronized (DECODE_LOCK) {
            try {
                return decodeResponse(rsp);
            } catch (OutOfMemoryError e) {
                RequestLog.error("Caught OOM for %d byte image, url=%s", new Object[]{ rsp.data.length, getUrl() });
                return Response.error(new DataException(e));
            }
        }
    }


    BitmapRequest(String url, Response.Listener<ImageResult> listener,
                  ImageRequest request, Response.ErrorListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
        this.request = request;
        // 10 s initial timeout, 2 retries, backoff factor 2, so the timeout doubles to 20 s then
        // 40 s.
        this.setRetryPolicy(new TimeoutPolicy(10000, 2, 2f));

    }

}
