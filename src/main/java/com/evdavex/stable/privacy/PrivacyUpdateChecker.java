/*
 * Asks a server whether a newer privacy agreement page exists and, if so, downloads and unpacks it
 * so the next start shows it. checkUpdate sends the request, handleResponse reads the JSON
 * "result" object, and downloadUpdate saves the zip and unzips it into the privacy directory. Only
 * after a successful unzip are the stored agreement reset and the new version saved, so
 * PrivacyDialog asks for consent again using the downloaded page. All work runs through HttpClient
 * callbacks, and failed requests are dropped without notice.
 */
package com.evdavex.stable.privacy;

import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.widget.WidgetPackageManager;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivacyUpdateChecker {

    private DeviceAndAppInfo config;
    String appKey = DeviceAndAppInfo.getApiVersion();

    public PrivacyUpdateChecker(DeviceAndAppInfo config) {
        this.config = config;
    }

    private JSONObject parseResult(String result) {
        JSONObject ret;
        try {
            // Gives null for an empty body, JSON that cannot be parsed, or a body without a
            // "result" object, and handleResponse then does nothing.
            ret = StringUtils.isEmpty(result) ? null : new JSONObject(result).optJSONObject("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    private String getUnzipDir() {
        return WidgetPackageManager.getPrivacyDir();
    }

    public void checkUpdate() {
        String serverMode = config.getServerMode();
        //首先检测用户协议是否有更新。
        String url = config.getHost() + "/AM_Service_API/CheckPrivacyUpdate_s";
        final RequestParam param = RequestParam.builder(serverMode, appKey);
        param.setUrl(url);
        param.setMethod(1);
        param.setRqValue("privacyPromptVersion", this.config.getDeviceKey());
        // The scope value depends on whether the app environment reports its version as unknown.
        param.setRqValue("scope", AppEnvironment.getInstance().isVersionUnknown() ? "1" : "2");
        // The body is only encrypted when an appKey was obtained.
        if (appKey != null) {
            param.transToAESBody();
        }
        final Request request = HttpParams.toRequest(param, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) {
                    handleResponse(result.data);
                }
            }
        });
        HttpClient.instance().request(request);
    }

    private void downloadUpdate(final String version, String url) {
        RequestParam param = RequestParam.builder(config.getBaseUrl());
        param.setUrl(url);
        param.setMethod(5);
        File cacheDir = config.getContext().getExternalCacheDir();
        // Without external storage there is nowhere to save the zip, so the update is skipped
        // without notice until the next check.
        if (cacheDir == null) {
            return;
        }
        param.setDefaultSavePath(cacheDir.getAbsolutePath() + File.separator + "temp/");
        param.setWillReportProgress(true);
        final Request request = HttpParams.toRequest(param, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onProgress(long count, double percent) {
            }

            @Override
            public void onFinish(HttpResult result) {
                HttpDownload dload = (HttpDownload) request;
                String zipPath = dload.getSavePath();
                // The zip is unpacked straight into the directory PrivacyDialog loads from when a
                // privacy version is stored.
                boolean retUnzip = FileUtils.unzip(zipPath, PrivacyUpdateChecker.this.getUnzipDir());
                if (retUnzip) {
                    // Resetting the agreement makes isAccepted false when consent is required, so
                    // the new page is shown on the next showIfNeeded. If the unzip fails, both
                    // prefs stay as they were and the zip file is kept.
                    Prefs.getInstance().setPrivacyAgreed(false);
                    Prefs.getInstance().setPrivacyVersion(version);
                    File zipFile = new File(zipPath);
                    FileUtils.delete(zipFile);
                }
            }
        });
        HttpClient.instance().request(request);
    }

    private void handleResponse(String rspString) {
        JSONObject obj = parseResult(rspString);
        if (obj != null) {
            boolean bUpdate = obj.optBoolean("update");
            String version = obj.optString("version");
            final String url = obj.optString("url");
            // A download starts only when the server reports an update and its version differs
            // from the value sent in the request; both conditions must hold.
            if (bUpdate && !StringUtils.isEqual(version, this.config.getDeviceKey())) {
                downloadUpdate(version, url);
            }
        }
    }
}
