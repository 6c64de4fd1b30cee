/*
 * Maps the app's RequestParam onto the network layer's Request. Download codes take a separate
 * branch that ignores values, files, body and cache; every other code gets a Params carrying them.
 * Headers, tag, charset, timeout and the flags are then applied to either kind.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.net.NetRequest;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

import java.io.File;
import java.util.Map;

/**
 * Turns a RequestParam into the client's Request: an HttpDownload for method 5, else a Request
 * carrying the param's body and headers.
 */
public class HttpParams {
    /**
     * Indexed by RequestParam's method code. Slot 5 repeats GET but is never reached here, since
     * code 5 takes the download branch.
     */
    private static final int[] METHODS = {NetRequest.Method.GET, NetRequest.Method.POST, NetRequest.Method.PUT,
            NetRequest.Method.DELETE, NetRequest.Method.HEAD, NetRequest.Method.GET, NetRequest.Method.OPTIONS,
            NetRequest.Method.TRACE, NetRequest.Method.PATCH};

    public static Request toRequest(RequestParam param, HttpClient client) {
        Request request;
        if (param.method == 5) {
            HttpDownload download = new HttpDownload(param.url);
            download.setSavePath(param.savePath);
            download.setDefaultSavePath(param.defaultSavePath);
            download.setAllowResume(param.allowResume);
            request = download;
        } else {
            // A code outside 0 to 8, such as one set through setMethod, falls back to GET.
            int method = param.method >= 0 && param.method < METHODS.length ? METHODS[param.method] : NetRequest.Method.GET;
            request = new Request(method, param.url);
            Params params = new Params();
            params.setCharset(param.charset);
            for (Map.Entry<String, String> value : param.values.entrySet()) {
                params.putValue(value.getKey(), value.getValue());
            }
            for (Map.Entry<String, String> file : param.files.entrySet()) {
                // Each file is read from its path as stored, so a relative path stays relative
                // unless makeRealUrl ran first.
                params.putFile(file.getKey(), new File(file.getValue()));
            }
            if (param.body != null) {
                params.setBody(param.body, param.bodyType);
            }
            request.setParams(params);
            request.setShouldCache(param.cache);
        }
        request.addHeader(param.heads);
        request.setTag(param.tag);
        request.setCharset(param.charset);
        // Zero or less keeps the Request's own default timeout.
        if (param.timeout > 0) {
            request.setTimeout(param.timeout);
        }
        request.setNeedEscape(param.escape);
        request.setNeedErrorInfo(param.needErrorInfo);
        request.setNeedReport(param.report);
        request.setResponseSafeMode(param.safeMode);
        request.setCertificate(param.certificatePath, param.certificatePassword);
        return request;
    }
}
