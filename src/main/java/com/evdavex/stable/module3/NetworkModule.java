/*
 * Runs page HTTP calls (plain requests, file downloads and file uploads) through the shared
 * HttpClient and turns each Response into one final callback to the page. Each call builds a
 * RequestParam from the call's JSON, resolves its URL against the widget and hands a listener to
 * the client. Downloads and uploads also stream progress through the same callback, kept open,
 * before the result. handleResponse is the single place that shapes errors, HEAD results, JSON
 * checks and the returnAll wrapper, so every request type answers the page the same way.
 */
package com.evdavex.stable.module3;

import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.storage.StorageState;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.ThreadNames;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.request.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkModule extends ModuleBase {

    @Override
    public ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync) {
        switch (apiName) {
            case "uploadFile":
                this.uploadFile(uzContext);
                break;
            case "downloadFile":
                this.download(uzContext);
                break;
            case "request":
                this.sendRequest(uzContext);
                break;
        }
        return null;
    }

    @Override
    public boolean handles(String apiName) {
        switch (apiName) {
            case "request":
            case "connectSocket":
            case "createTCPSocket":
            case "createUDPSocket":
            case "loadFontFace":
            case "downloadFile":
            case "uploadFile":
                return true;
        }
        return false;
    }

    private void notifyProgress(ApiCallContext uzContext, int progress, JSONObject data) {
        // The second argument is false so the callback stays open for later reports.
        uzContext.success(data, false);
    }

    /**
     * Every branch ends with success or error passing true, so the callback is not kept open the
     * way it is for progress reports.
     */
    private void handleResponse(ApiCallContext uzContext, Response response) {
        JSONObject params;

        if (!response.success()) {
            // The error text goes into body as parsed JSON when it parses, and as the plain string
            // otherwise; msg always keeps the raw text.
            Object content = response.error;
            try {
                content = new JSONObject(response.error);
            } catch (Exception e) {
            }
            params = new JSONObject();
            try {
                params.put("msg", response.error);
                params.put("body", content);
                params.put("statusCode", response.statusCode);
                params.put("code", response.errorCode);
                params.put("headers", response.headers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uzContext.error(null, params, true);
        } else {
            if (this.isHeadRequest(uzContext)) {
                // A HEAD request answers with the headers object alone, or an empty object when
                // there are none. With returnAll it instead wraps an empty body together with
                // headers and statusCode.
                JSONObject content = response.headers;
                if (content == null) {
                    content = new JSONObject();
                }
                if (this.isReturnAll(uzContext)) {
                    content = new JSONObject();
                    try {
                        content.put("body", "");
                        content.put("headers", response.headers);
                        content.put("statusCode", response.statusCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                uzContext.success(content, true);
            } else {
                // JSON is the default, and the text is tried first as an object, then as an array.
                // Example: "[1,2]" fails as an object and passes as an array, while "abc" fails
                // both and ends as an error with code 3 and the raw body.
                boolean requireJson = this.isJsonRequest(uzContext);
                Object content = response.content;
                boolean isValid = false;
                if (requireJson) {
                    try {
                        content = new JSONObject(response.content);
                        isValid = true;
                    } catch (Exception e) {
                    }
                    if (!isValid) {
                        try {
                            content = new JSONArray(response.content);
                            isValid = true;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Other data types pass the raw content through without checking.
                    isValid = true;
                }
                if (!isValid) {
                    params = new JSONObject();
                    try {
                        params.put("msg", "服务器返回数据格式错误");
                        params.put("body", response.content);
                        params.put("statusCode", response.statusCode);
                        params.put("code", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uzContext.error(null, params, true);
                } else if (!this.isReturnAll(uzContext)) {
                    // Without returnAll the page gets the content as text, with requireJson passed
                    // alongside it.
                    uzContext.success(content.toString(), requireJson, true);
                } else {
                    params = new JSONObject();
                    try {
                        params.put("body", content);
                        params.put("headers", response.headers);
                        params.put("statusCode", response.statusCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uzContext.success(params, true);
                }
            }
        }
    }

    private void download(final ApiCallContext uzContext) {
        boolean ready = StorageState.isAvailable();
        // Storage availability is read once, before the request, and picks the save folder through
        // getDownloadDir.
        RequestParam param = new RequestParam(uzContext.getJSONContext());
        // cache is forced on only when the page leaves it null or absent; a value the page gave
        // stays as RequestParam read it.
        if (uzContext.isNull("cache")) {
            param.cache = true;
        }
        param.setAsDownloadRequest(true);
        param.setDefaultSavePath(this.getDownloadDir(ready));
        param.makeRealUrl(this.getWidgetInfo());
        HttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onProgress(int progress, JSONObject data) {
                NetworkModule.this.notifyProgress(uzContext, progress, data);
            }

            @Override
            public void onResult(Response response) {
                NetworkModule.this.handleResponse(uzContext, response);
            }
        });
    }

    private String getDownloadDir(boolean ready) {
        // When storage is available, files go under the external cache dir plus "Download/".
        // Otherwise they go to the widget's own path.
        if (ready) {
            return PathManager.getInstance().getExternalCacheDir() + "Download/";
        }
        String id = this.getWidgetInfo().id;
        return PathManager.getInstance().getWgtPath(id);
    }

    /**
     * Matches "head" in any letter case; a missing method reads as empty and so is not HEAD.
     */
    private boolean isHeadRequest(ApiCallContext uzContext) {
        String method = uzContext.optString("method");
        return "head".equalsIgnoreCase(method);
    }

    private boolean isJsonRequest(ApiCallContext uzContext) {
        String type = uzContext.optString("dataType");
        // A missing or empty dataType counts as JSON, so only an explicit other type skips the
        // JSON check.
        if (StringUtils.isEmpty(type)) {
            return true;
        }
        return "json".equalsIgnoreCase(type);
    }

    private void sendRequest(final ApiCallContext uzContext) {
        RequestParam param = new RequestParam(uzContext.getJSONContext());
        param.makeRealUrl(this.getWidgetInfo());
        // The tag is built from this module instance's hash, so every request and upload from the
        // same module shares one tag.
        param.setTag("ajax-" + ThreadNames.hexHash(this));
        param.setNeedErrorInfo(true);
        HttpClient.instance().execute(param, new RequestListener() {
            @Override
            public void onResult(Response response) {
                NetworkModule.this.handleResponse(uzContext, response);
            }
        });
    }

    /**
     * ajax (41): as request, but a request keeps the tag the page gave it, which cancelAjax (42)
     * names.
     */
    public void ajax(final ApiCallContext uzContext) {
        RequestParam param = new RequestParam(uzContext.getJSONContext());
        param.makeRealUrl(this.getWidgetInfo());
        param.setNeedErrorInfo(true);
        HttpClient.instance().execute(param, new RequestListener() {
            @Override
            public void onResult(Response response) {
                NetworkModule.this.handleResponse(uzContext, response);
            }
        });
    }

    private boolean isReturnAll(ApiCallContext uzContext) {
        // Reads returnAll from the call; a missing key reads as false, which gives the body alone.
        return uzContext.optBoolean("returnAll");
    }

    private void uploadFile(final ApiCallContext uzContext) {
        RequestParam param = new RequestParam(uzContext.getJSONContext());
        // Without a method an upload is a POST, so its files are sent.
        if (uzContext.isNull("method")) {
            param.setMethod(1);
        }
        param.makeRealUrl(this.getWidgetInfo());
        param.setTag("ajax-" + ThreadNames.hexHash(this));
        param.setNeedErrorInfo(true);
        HttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onProgress(int progress, JSONObject data) {
                NetworkModule.this.notifyProgress(uzContext, progress, data);
            }

            @Override
            public void onResult(Response response) {
                NetworkModule.this.handleResponse(uzContext, response);
            }
        });
    }

    public NetworkModule(ApiModule host) {
        super(host);
    }

}
