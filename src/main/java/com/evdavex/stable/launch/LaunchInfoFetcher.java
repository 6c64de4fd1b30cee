/*
 * Keeps a locally stored launch-screen configuration in step with the server. fetchLaunchInfo
 * posts the OS type to the host's custom-launch endpoint, and its callback parses the reply's
 * "result" object through parseLaunchInfo and hands the LauncherConfig to applyLaunchInfo.
 * applyLaunchInfo compares that config with the one saved in Prefs. An equal config stops there. A
 * disabled config, or one whose image is unchanged, has its flags written back at once. A new
 * image for an enabled config is downloaded first; the config is saved and the replaced file
 * deleted only after the download succeeds. The DeviceAndAppInfo given to the constructor supplies
 * host, base URL and OS type, so it must be non-null before fetchLaunchInfo runs.
 */
package com.evdavex.stable.launch;

import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.update3.LauncherConfig;
import com.evdavex.stable.update3.UpdateParser;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;

import org.json.JSONObject;

public class LaunchInfoFetcher {
    private DeviceAndAppInfo app;
    /**
     * Read once when the instance is created; a non-null value makes fetchLaunchInfo send its
     * parameters through transToAESBody.
     */
    String appKey = DeviceAndAppInfo.getApiVersion();

    /**
     * Stores nothing in three cases: config is null, config matches the saved one, or there is no
     * saved config and the new one is disabled.
     */
    private void applyLaunchInfo(LauncherConfig config) {
        if (config == null) {
            return;
        }

        // A null result means no usable saved config, so an enabled config goes straight to the
        // download path below.
        final LauncherConfig saved = LauncherConfig.parse(Prefs.getInstance().getLauncher());
        String oldImage = null;
        if (saved != null) {
            if (saved.isSameAs(config)) {
                return;
            }

            // Only an enabled config with a different image needs a download, and oldImage
            // remembers the file to delete afterwards. Otherwise the saved config keeps its image
            // fields, takes the new enabled, extra and interval values, and is persisted with no
            // network traffic.
            if (config.enabled && saved.isImageChanged(config.img)) {
                oldImage = saved.localImg;
            } else {
                saved.enabled = config.enabled;
                saved.extra = config.extra;
                saved.interval = config.interval;
                Prefs.getInstance().setLauncher(saved.enabled, saved.toJson());
                return;
            }
        }

        // Final alias so the anonymous download callback can set the local image on it and store
        // it.
        final LauncherConfig target = config;
        if (!config.enabled) {
            return;
        }

        // The image is picked by the screen density in dpi; a null path means nothing is
        // downloaded or saved.
        String imagePath = config.getImageForDensity(DeviceAndAppInfo.requireInstance().getDisplayMetrics().densityDpi);
        if (imagePath == null) {
            return;
        }
        // Absolute http or https paths are used as given; anything else is appended to the host,
        // so "/launch/a.png" becomes host + "/launch/a.png".
        RequestParam param;
        (param = new RequestParam()).setUrl((imagePath.startsWith("https://") || imagePath.startsWith("http://")) ? imagePath : (DeviceAndAppInfo.requireInstance().getHost() + imagePath));
        param.setMethod(5);
        // The file lands in the app's private files directory; the exact path is read back from
        // the HttpDownload in the callback.
        param.setDefaultSavePath(DeviceAndAppInfo.requireInstance().getContext().getFilesDir().getAbsolutePath() + '/');
        final Request request = HttpParams.toRequest(param, HttpClient.instance());
        // Copied into a final local so the callback can capture it.
        final String oldImagePath = oldImage;
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                // A failed download leaves Prefs and the old image untouched.
                if (!result.success()) {
                    return;
                }

                String savePath = ((HttpDownload) request).getSavePath();
                target.setLocalImg(savePath);
                // Saving only after localImg is set keeps the stored config from referring to a
                // file that was never downloaded.
                Prefs.getInstance().setLauncher(target.enabled, target.toJson());
                // the previously downloaded image has been replaced
                if (oldImagePath != null) {
                    try {
                        (new File(oldImagePath)).delete();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        HttpClient.instance().request(request);
    }

    /**
     * Missing keys fall back to the org.json defaults: enabled false, interval 0, extra null, img
     * "".
     */
    private LauncherConfig parseLaunchInfo(JSONObject object) {
        boolean enabled = object.optBoolean("enabled");
        LauncherConfig config = new LauncherConfig(enabled);
        config.extra = object.opt("extra");
        config.interval = object.optInt("interval");
        config.img = object.optString("img");
        return config;
    }

    /**
     * Returns immediately; the reply is handled asynchronously in the callback and may end in a
     * download started by applyLaunchInfo.
     */
    public void fetchLaunchInfo() {
        String url = this.app.getHost() + "/AM_Service_API/GetCustomLaunchInfo_s";
        RequestParam param;
        (param = RequestParam.builder(this.app.getBaseUrl() , appKey))
                .setUrl(url);
        param.setMethod(1);
        param.setEscape(false);
        param.setRqValue("systemType", this.app.getOsType());
        // With a non-null appKey the request parameters are converted to an AES body before
        // sending.
        if (appKey != null) {
            param.transToAESBody();
        }

        final Request request = HttpParams.toRequest(param, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                // When the app runs as a native SDK, even a successful reply is discarded.
                if (app.isNativeSdk()) {
                    return;
                }

                if (!result.success()) {
                    return;
                }

                if (StringUtils.isEmpty(result.data)) {
                    return;
                }
                // A reply that does not parse as JSON yields null and is ignored.
                JSONObject json = UpdateParser.parseJson(result.data);
                if (json != null) {
                    // The payload sits under "result"; if that key is absent, optJSONObject
                    // returns null and the reply is ignored.
                    json = json.optJSONObject("result");
                    if (json == null) {
                        return;
                    }
                    LauncherConfig config = parseLaunchInfo(json);
                    applyLaunchInfo(config);
                }
            }
        });

        HttpClient.instance().request(request);
    }

    /**
     * app must be non-null, because fetchLaunchInfo and its callback dereference it.
     */
    public LaunchInfoFetcher(DeviceAndAppInfo app) {
        this.app = app;
    }
}
