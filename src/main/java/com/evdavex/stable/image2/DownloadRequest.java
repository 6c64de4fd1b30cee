/*
 * Fetches an image url and writes the response body to a given file, which then serves as the disk
 * cache entry. The HTTP cache is turned off for this request. The listener gets the file and the
 * Content-Type from the headers, and empty bodies or write failures come back as a DataException
 * error.
 */
package com.evdavex.stable.image2;

import com.evdavex.stable.error2.DataException;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.network.BaseRequest;
import com.evdavex.stable.toolbox.HeaderParser;
import com.evdavex.stable.util2.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an image into a file of the disk cache and answers with that file and its content type.
 */
class DownloadRequest extends BaseRequest<DownloadRequest.Result> {
    private final NetResponse.Listener<Result> listener;
    private final String savePath;

    static class Result {
        final File file;
        final String contentType;

        Result(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
    }

    DownloadRequest(String url, NetResponse.Listener<Result> listener, NetResponse.ErrorListener errorListener,
                    String savePath) {
        super(0, url, errorListener);
        this.listener = listener;
        this.savePath = savePath;
        // The file on disk is the cache; the http cache would only hold a second copy.
        setShouldCache(false);
    }

    @Override
    protected NetResponse<Result> parseNetworkResponse(RawResponse response) {
        // An empty body is an error, and no file is created for it.
        if (response.data == null || response.data.length == 0) {
            return NetResponse.error(new DataException(response));
        }
        File file = new File(savePath);
        FileOutputStream out = null;
        try {
            // Creates missing cache folders before the file is opened.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(response.data);
        } catch (IOException e) {
            // A partly written file is removed, so a broken image is not left behind as a cache
            // entry.
            file.delete();
            return NetResponse.error(new DataException(e));
        } finally {
            FileUtils.closeQuietly(out);
        }
        // The content type may be null when the response has no such header.
        String contentType = HeaderParser.getContentType(response.headers);
        return NetResponse.success(new Result(file, contentType), null);
    }

    @Override
    protected void deliverResponse(Result response) {
        // Hands the result to the listener given to the constructor.
        listener.onResponse(response);
    }
}
