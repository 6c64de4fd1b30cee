/*
 * Fetches one image over the network queue and turns the response bytes into an ImageResult.
 * parseNetworkResponse runs every decode under one static lock, and decodeResponse then uses the
 * detected type and the Content-Type to choose between keeping the bytes and decoding a Bitmap.
 * The cache key comes from ImageCacheKeys.forRequest, the same key ImageDispatcher uses for its
 * memory cache and pending requests.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;

import com.evdavex.stable.error2.DataException;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.NetRequest;
import com.evdavex.stable.net.NetLog;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.network.BaseRequest;
import com.evdavex.stable.network.TimeoutPolicy;
import com.evdavex.stable.toolbox.HeaderParser;

class BitmapRequest extends BaseRequest<ImageResult> {

    private final NetResponse.Listener<ImageResult> listener;
    /**
     * Static, so at most one response is decoded at a time across every instance, which limits
     * peak memory for large bitmaps.
     */
    private static final Object DECODE_LOCK = new Object();
    private final ImageRequest request;

    @Override
    protected void deliverResponse(ImageResult response) {
        listener.onResponse(response);
    }

    private NetResponse<ImageResult> parseRawBytes(RawResponse rsp){
        byte[] data = rsp.data;
        if(data != null){
            return NetResponse.success(ImageResult.fromEncodedBytes(data), HeaderParser.parseCacheEntry(rsp));
        }
        return NetResponse.error(new DataException(rsp));
    }

    /**
     * The encoded check comes first and the raw check second. Anything else is decoded into a
     * Bitmap from a copy of the request, so the decoder cannot change this request's fields; a
     * failed decode becomes a DataException error.
     */
    private NetResponse<ImageResult> decodeResponse(RawResponse rsp){
        String contentType = HeaderParser.getContentType(rsp.headers);
        byte[] data = rsp.data;
        ImageType type = BitmapCodec.detectType(data, getOriginUrl());
        if(type.isEncodedType() || BitmapCodec.isEncodedContentType(contentType)){
            return parseRawBytes(rsp);
        }
        if(type.isRawType() || BitmapCodec.isRawContentType(contentType)){
            return parseEncodedBytes(rsp);
        }
        Bitmap bitmap = BitmapDecoder.decode(data, type, request.copy());
        if (bitmap != null) {
            return NetResponse.success(ImageResult.fromBitmap(bitmap), HeaderParser.parseCacheEntry(rsp));
        } else {
            return NetResponse.error(new DataException(rsp));
        }
    }

    private NetResponse<ImageResult> parseEncodedBytes(RawResponse rsp) {
        byte[] data = rsp.data;
        if(data != null){
            return NetResponse.success(ImageResult.fromRawBytes(data), HeaderParser.parseCacheEntry(rsp));
        }
        return NetResponse.error(new DataException(rsp));
    }

    @Override
    public void deliverError(NetError error) {
        super.deliverError(error);
        NetLog.debug("deliverError", error);
    }

    @Override
    public String getCacheKey() {
        return ImageCacheKeys.forRequest(request);
    }

    @Override
    public NetRequest.Priority getPriority() {
        return NetRequest.Priority.NORMAL;
    }

    @Override
    protected NetResponse<ImageResult> parseNetworkResponse(RawResponse rsp) {
        NetLog.debug("parseNetworkResponse", rsp);
        synchronized (DECODE_LOCK) {
            try {
                // An OutOfMemoryError while decoding is reported as a DataException error response
                // instead of propagating out of the parse.
                return decodeResponse(rsp);
            } catch (OutOfMemoryError e) {
                NetLog.error("Caught OOM for %d byte image, url=%s", new Object[]{ rsp.data.length, getUrl() });
                return NetResponse.error(new DataException(e));
            }
        }
    }


    /**
     * Each request keeps its own ImageRequest, whose size and config fields are what the decode
     * works from.
     */
    BitmapRequest(String url, NetResponse.Listener<ImageResult> listener,
                  ImageRequest request, NetResponse.ErrorListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
        this.request = request;
        this.setRetryPolicy(new TimeoutPolicy(10000, 2, 2f));

    }

}
