/*
 * Talks to the app-management service: it checks for full and incremental (smart) updates over
 * HTTP, and runs an incremental update or a reset through one shared UpdateTask. checkSmartUpdate
 * stores the parsed packages in packageStore, which smartUpdate uses when it receives no list of
 * its own. The updating flag is set when smartUpdate starts and cleared when the task reports a
 * result; while it is set, checkSmartUpdate, resetApp and smartUpdate refuse to start. Task
 * callbacks go to the listener smartUpdate installed last, and confirmations are granted
 * automatically when none is set.
 */
package com.evdavex.stable.update5;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.update3.UpdateParser;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.update3.WidgetList;
import com.evdavex.stable.update4.UpdateConfirmCallback;
import com.evdavex.stable.update4.UpdateStateListener;
import com.evdavex.stable.update4.UpdateTask;
import com.evdavex.stable.widget.ProgressCallback;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MamClient {

    private static MamClient instance;

    /**
     * Set only by smartUpdate and cleared only by onUpdateResult.
     */
    private boolean updating;
    private UpdateStateListener smartUpdateListener;
    /**
     * A non-null value selects the "_s" endpoints and the AES request bodies below.
     */
    String appKey = DeviceAndAppInfo.getApiVersion();
    private WidgetList packageStore = new WidgetList();
    private DeviceAndAppInfo appConfig = DeviceAndAppInfo.requireInstance();
    /**
     * Handed to callers when an update is running or reporting is enabled; this class adds nothing
     * to it.
     */
    private static List<IncPackage> updatePackages = new ArrayList<>(0);

    /**
     * Bridges the UpdateTask to smartUpdateListener. With no listener installed, a confirmation
     * request is answered true, so the update never waits.
     */
    private UpdateTask callbackAdapter = new UpdateTask(appConfig) {
        @Override
        public void onConfirmRequest(final UpdateConfirmCallback callback) {
            if (smartUpdateListener == null) {
                callback.onConfirm(true);
            } else {
                smartUpdateListener.onConfirmRequest(callback);
            }
        }

        @Override
        public void onUpdateResult(boolean success, WidgetInfo info) {
            // The running flag is cleared before the listener is notified, so the listener may
            // start another update from this callback.
            updating = false;
            if (smartUpdateListener != null) {
                smartUpdateListener.onUpdateResult(success, info);
            }
        }

        @Override
        public void onPatchListLoaded(List<WidgetInfo> packages) {
            if (smartUpdateListener != null) {
                smartUpdateListener.onPatchListLoaded(packages);
            }
        }

        @Override
        public void onUpdateProgress(int type, int index, int count, double percentage, String tips) {
            if (smartUpdateListener != null) {
                smartUpdateListener.onUpdateProgress(type, index, count, percentage, tips);
            }
        }
    };

    private MamClient() {
    }

    /**
     * Maps an HTTP result to the public Results type; when the body is null, the description text
     * goes into data instead.
     */
    private static Results toResults(HttpResult res) {
        Results results = new Results(res.statusCode);
        results.data = res.data == null ? res.getDes() : res.data;
        results.headers = res.headers;
        results.setErrorType(res.getErrorType());
        return results;
    }

    /**
     * Parses the "result" object of the JSON body; a failed request or malformed JSON returns
     * null.
     */
    public static List<WidgetInfo> parseSmartUpdatePackages(HttpResult res) {
        if (!res.success()) {
            return null;
        }
        try {
            return UpdateParser.parseWidgets(new JSONObject(res.data).optJSONObject("result"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the fields IncPackage exposes; a null list yields an empty list, not null.
     */
    private static List<IncPackage> toIncPackages(List<WidgetInfo> widgets) {
        IncPackage incPackage;
        List<IncPackage> packages = new ArrayList<>();
        if (widgets != null) {
            for (WidgetInfo widgetInfo : widgets) {
                incPackage = new IncPackage();
                incPackage.extra = widgetInfo.extra;
                incPackage.silent = widgetInfo.silent;
                incPackage.version = widgetInfo.version;
                incPackage.index = widgetInfo.index;
                incPackage.url = widgetInfo.url;
                packages.add(incPackage);
            }
        }
        return packages;
    }

    public static final MamClient getInstance() {
        if (instance == null) {
            instance = new MamClient();
        }
        return instance;
    }

    /**
     * @see #smartUpdate(SmartUpdateListener, List, UpdateOptions)
     */
    public void checkSmartUpdate(final SmartUpdateCallback callback, UpdateOptions opt) {
        // While an update runs, the callback receives updatePackages with "update running!" and no
        // request is sent.
        if (updating) {
            if (callback != null) {
                callback.onResult(updatePackages, "update running!");
            }
            return;
        }
        // A custom URL in the options wins; otherwise an app key appends "_s", giving host +
        // "/AM_Service_API/CheckSmartUpdate_s".
        String url = appConfig.getHost() + "/AM_Service_API/CheckSmartUpdate";
        UpdateOptions.SmartUpdateConfig options = opt != null ? opt.getSmartUpdate() : null;
        if (options != null && options.url != null) {
            url = options.url;
        } else if (appKey != null) {
            url = url + "_s";
        }
        RequestParam builder = RequestParam.builder(appConfig.getBaseUrl(), appKey);
        builder.setTag("checkSmartUpdate");
        builder.setUrl(url);
        builder.setMethod(1);
        builder.setEscape(false);
        builder.setRqValue("systemType", appConfig.getOsType());
        builder.setRqValue("incNo", String.valueOf(appConfig.getChannelId()));
        // The version code is sent only for SDK builds, the version name always.
        if (appConfig.isSdkBuild()) {
            builder.setRqValue("versionCode", String.valueOf(appConfig.getAppVersionCode()));
        }
        builder.setRqValue("appVersion", String.valueOf(appConfig.getAppVersionName()));
        // Caller params and headers are added after the standard fields.
        if (options != null && options.params != null) {
            builder.setRqValue(options.params);
        }
        if (options != null && options.headers != null) {
            builder.setRqHeads(options.headers);
        }
        // Any options object switches to an AES body with its key and iv, passing null for both
        // when it has no EncryptConfig. Without options, AES is used only when an app key exists.
        if (opt != null) {
            UpdateOptions.EncryptConfig enc = opt.getEncrypt();
            builder.transToAESBody(enc != null ? enc.key : null, enc != null ? enc.iv : null);
        } else if (appKey != null) {
            builder.transToAESBody();
        }
        Request request = HttpParams.toRequest(builder, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                AppUtils.logInfo("MamClient checkSmartUpdate result: " + result);
                if (callback == null) {
                    return;
                }
                // A failed request goes to onError with its error type and description; packages
                // are parsed only after success.
                if (!result.success()) {
                    callback.onError(result.getErrorType(), result.getDes());
                    return;
                }
                List<WidgetInfo> packages = parseSmartUpdatePackages(result);
                // With reporting enabled, the parsed list is not stored and the callback gets
                // updatePackages. Otherwise packageStore is refilled, so a later smartUpdate with
                // a null list can use these packages.
                if (appConfig.isReportEnabled()) {
                    callback.onResult(updatePackages, result.getDes());
                } else {
                    packageStore.clear();
                    packageStore.addAll(packages);
                    callback.onResult(toIncPackages(packages), result.getDes());
                }
            }

        });
        HttpClient.instance().request(request);
    }

    /**
     * Uses the same endpoint rule as checkSmartUpdate, but with no custom URL, extra fields or
     * encryption options. The result is converted with toResults and passed on whatever its
     * status, so the callback has to check the status code.
     */
    public void checkUpdate(final UpdateCallback callback, UpdateOptions options) {
        String url = appConfig.getHost() + "/AM_Service_API/CheckUpdate";
        if (appKey != null) {
            url = url + "_s";
        }
        RequestParam builder = RequestParam.builder(appConfig.getBaseUrl(), appKey);
        builder.setUrl(url);
        builder.setMethod(1);
        builder.setRqValue("systemType", appConfig.getOsType());
        builder.setRqValue("appVersion", appConfig.getAppVersionName());
        builder.setTag("checkUpdate");
        if (appKey != null) {
            builder.transToAESBody();
        }
        Request request = HttpParams.toRequest(builder, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult httpResult) {
                AppUtils.logInfo("MamClient checkUpdate result: " + httpResult);
                if (callback != null) {
                    callback.onResult(toResults(httpResult));
                }
            }
        });
        HttpClient.instance().request(request);
    }

    /**
     * Restores the widget from the APK (WidgetPackageManager.recover), with progress to the listener.
     */
    public void resetApp(final ResetListener resetListener) {
        // Refused during a smart update; the reset itself does not set updating.
        if (updating) {
            if (resetListener != null) {
                resetListener.onError("update running");
            }
            return;
        }
        // Adapts ProgressCallback to ResetListener: onSize becomes onStart with the total,
        // onProgress passes through, and onFinished becomes onEnd.
        ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void onFinished(boolean success, String extra) {
                if (resetListener != null) {
                    resetListener.onEnd(success, extra);
                }
            }

            @Override
            public void onProgress(double progress) {
                if (resetListener != null) {
                    resetListener.onProgress(progress);
                }
            }

            @Override
            public void onSize(long total) {
                if (resetListener != null) {
                    resetListener.onStart(total);
                }
            }
        };
        callbackAdapter.recover(progressCallback);
    }

    /**
     * 使用checkSmartUpdate接口返回的增量包进行更新,如果使用SmartUpdateCallback接口,则需要自行调用该函数进行更新。
     *
     * @param listener 更新状态监听器.
     * @param newPackages 当前增量包
     */
    public void smartUpdate(final SmartUpdateListener listener, List<IncPackage> newPackages, UpdateOptions options) {
        // A running update is checked first, then the absence of any packages; both are reported
        // through onFinish(false, ...).
        if (updating) {
            if (listener != null) {
                listener.onFinish(false, "update running");
            }
            return;
        }
        if (this.packageStore.count() == 0 && newPackages == null) {
            if (listener != null) {
                listener.onFinish(false, "no inc package");
            }
            return;
        }
        // Null reuses what checkSmartUpdate stored; any non-null list, even an empty one, replaces
        // the store.
        if (newPackages != null) {
            this.packageStore.replaceAll(newPackages);
        }
        this.updating = true;
        // Replaces any earlier listener. This one confirms automatically and forwards results and
        // progress to the SmartUpdateListener, converting packages to IncPackage.
        smartUpdateListener = new UpdateStateListener() {
            @Override
            public void onConfirmRequest(UpdateConfirmCallback callback) {
                callback.onConfirm(true);
            }

            @Override
            public void onUpdateResult(boolean success, WidgetInfo info) {
                if (listener != null) {
                    listener.onFinish(success, info.getStatus());
                }
            }

            @Override
            public void onPatchListLoaded(List<WidgetInfo> packages) {
                if (listener != null) {
                    listener.onStart(toIncPackages(packages));
                }
            }

            @Override
            public void onUpdateProgress(int type, int index, int count, double percentage, String tips) {
                if (listener != null) {
                    listener.onStatusChange(type, index, count, percentage, tips);
                }
            }
        };

        // The task is given packageStore as its package source and the options as its report
        // settings before startUpdate runs.
        callbackAdapter.setPatchProvider(packageStore);
        callbackAdapter.setReportConfig(options);
        callbackAdapter.startUpdate();
    }

}
