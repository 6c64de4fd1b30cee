/*
 * Builds one HTTP request from the store's pending snapshot plus app and device fields. On success
 * it removes exactly that snapshot from the store. A running flag, guarded by this object's lock,
 * allows only one request in flight; calls made during it return without sending.
 */
package com.evdavex.stable.v2;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import org.json.JSONObject;

/**
 * Sends the stored analysis to the analysis server (StatisticAnalysis) and drops what the server
 * accepted.
 */
class Reporter {
    private final ReportStore store;
    private final DeviceAndAppInfo params;
    private boolean running;

    Reporter(ReportStore store, DeviceAndAppInfo params) {
        this.store = store;
        this.params = params;
    }

    synchronized void report() {
        final JSONObject pending = store.pending();
        // Nothing is sent when the store is empty. A failed send leaves the data in the store for
        // the next call.
        if (pending == null || running) {
            return;
        }
        running = true;
        String apiVersion = DeviceAndAppInfo.getApiVersion();
        RequestParam param = RequestParam.builder(params.getBaseUrl(), apiVersion);
        // A non-null API version adds the "_s" suffix here and switches the body to transToAESBody
        // below.
        param.setUrl(params.getStatisticUrl() + (apiVersion != null ? "_s" : ""));
        param.setMethod(1);
        param.setEscape(false);
        param.setRqValue("systemType", params.getOsType());
        param.setRqValue("appVersion", params.getAppVersionName());
        // Before any analyseSession call the id is null, and it is sent as the text "null".
        param.setRqValue("sessionId", String.valueOf(store.getSessionId()));
        param.setRqValue("analysis", pending.toString());
        param.setRqValue("reportTime", System.currentTimeMillis() + "");
        if (apiVersion != null) {
            param.transToAESBody();
        }
        Request request = HttpParams.toRequest(param, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) {
                    store.clearSent(pending);
                } else {
                    AppUtils.logWarning("analysis report faild! result: " + result);
                }
                // Cleared after either outcome, so the next report() can send again.
                synchronized (Reporter.this) {
                    running = false;
                }
            }
        });
        HttpClient.instance().request(request);
    }
}
