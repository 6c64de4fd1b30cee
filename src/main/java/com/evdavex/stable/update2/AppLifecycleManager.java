/*
 * Routes host-app lifecycle events to the reporting and update components held by one lazily
 * created instance. The constructor builds every component around the shared DeviceAndAppInfo
 * singleton, so the Context and provider given to the first getInstance call fix that state for
 * all later calls. dispatchStartup uses the app key and provider flags to choose which startup
 * report and checks to run, and it runs the startup reports on new threads. Pause, resume and
 * finish only forward to the ReportManager, and each listener registration hands its listener to
 * two components.
 */
package com.evdavex.stable.update2;

import android.content.Context;

import com.evdavex.stable.launch.LaunchInfoFetcher;
import com.evdavex.stable.privacy.PrivacyUpdateChecker;
import com.evdavex.stable.v2.ReportManager;
import com.evdavex.stable.update.SmartUpdateClient;
import com.evdavex.stable.update.UpdateChecker;
import com.evdavex.stable.update4.UpdateCheckListener;
import com.evdavex.stable.update4.UpdateManager;
import com.evdavex.stable.update4.UpdateStateListener;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.ThreadNames;

/**
 * 宿主 App 生命周期的统一调度器（单例）。
 * 将启动、恢复、暂停、退出事件分发给上报与更新组件。
 */
public class AppLifecycleManager {

    private static AppLifecycleManager instance;

    /**
     * Later calls return the existing instance and ignore both arguments, so the first caller's
     * Context and provider stay in effect.
     */
    public static final AppLifecycleManager getInstance(Context context, AppInfoProvider appInfoProvider) {
        if (null == instance) {
            instance = new AppLifecycleManager(context, appInfoProvider);
        }
        return instance;
    }

    /**
     * 宿主 App 退出时回调。
     */
    public final void onAppFinish() {
        AppUtils.logInfo("MAM DisPatchAppFinish");
        mReportManager.finish();
    }

    private ReportManager mReportManager;

    private UpdateManager mUpdateReporter;

    private SmartUpdateClient mResumeReporter;

    private UpdateChecker mFinishReporter;

    private PrivacyUpdateChecker mUsageReporter;

    private LaunchInfoFetcher mConfigSyncer;

    private DeviceAndAppInfo mDeviceInfo;

    /**
     * The one listener is handed to both the UpdateManager and the SmartUpdateClient, so both
     * report state through it.
     */
    public void addUpdateListener(UpdateStateListener updateListener) {
        mUpdateReporter.setStateListener(updateListener);
        mResumeReporter.setListener(updateListener);
    }


    public void addUpdateEventListener(UpdateCheckListener updateEventListener) {
        mUpdateReporter.setResultListener(updateEventListener);
        mFinishReporter.setListener(updateEventListener);
    }



    private AppLifecycleManager(Context context, AppInfoProvider appInfoProvider) {
        mDeviceInfo = DeviceAndAppInfo.getInstance(context, appInfoProvider);
        mReportManager = ReportManager.create(context, mDeviceInfo);
        mUpdateReporter = new UpdateManager(mDeviceInfo);
        mUsageReporter = new PrivacyUpdateChecker(mDeviceInfo);

        mFinishReporter = new UpdateChecker(mDeviceInfo);

        mResumeReporter = new SmartUpdateClient(mDeviceInfo);

        mConfigSyncer = new LaunchInfoFetcher(mDeviceInfo);
    }

    /**
     * Runs the report on its own named thread so the caller returns at once. When the report call
     * returns, reportStartupIfReady notifies the ReportManager only if isFirstRun holds.
     */
    private void reportStartup() {
        Thread thread = new Thread("Evdavex-startupReport-" + ThreadNames.nextId()) {
            @Override
            public void run() {
                mUpdateReporter.reportStartup();
                reportStartupIfReady();
            }
        };
        thread.start();
    }

    private void reportStartupYmpd() {
        Thread thread = new Thread("Evdavex-startupReport-YMPD-" + ThreadNames.nextId()) {
            @Override
            public void run() {
                mUpdateReporter.reportStartupYmpd();
                reportStartupIfReady();
            }
        };
        thread.start();
    }

    /**
     * 宿主 App 暂停时回调。
     */
    public final void onAppPause() {
        AppUtils.logInfo("MAM DisPatchAppPause");
        mReportManager.pause();
    }

    /**
     * 宿主 App 恢复时回调。
     */
    public final void onAppResume() {
        AppUtils.logInfo("MAM DisPatchAppResume");
        mReportManager.resume();
    }

    /**
     * 应用启动后调用：按配置发起启动上报与各项更新检查。
     */
    public final void dispatchStartup() {
        // With no app key, the only startup work is the plain startup report, sent when isFirstRun
        // is true and either isDevMode or isReportEnabled is true. With a key, each check below is
        // tested on its own, so several may run in one call.
        if (StringUtils.isEmpty(mDeviceInfo.getAppKey())) {
            if (mDeviceInfo.isFirstRun() && (mDeviceInfo.isDevMode() || mDeviceInfo.isReportEnabled())) {
                reportStartup();
            }
        } else {
            if (mDeviceInfo.isAutoUpdateOn()) {
                reportStartupYmpd();
            }
            if (mDeviceInfo.isFirstRun() && mDeviceInfo.isDevMode()) {
                mFinishReporter.requestUpdate();
            }
            if (mDeviceInfo.isFirstRun() && mDeviceInfo.isReportEnabled()) {
                mResumeReporter.checkSmartUpdate();
            }
            if (StringUtils.isEqual("true", mDeviceInfo.getConfigHost())) {
                mConfigSyncer.fetchLaunchInfo();
            }
        }
        // This is checked after either branch, so the privacy update check can run whether or not
        // an app key is set.
        if (mDeviceInfo.isSmartUpdateEnabled()) {
            mUsageReporter.checkUpdate();
        }
    }

    /**
     * 启动上报线程结束后通知上报管理器。
     */
    public final void reportStartupIfReady() {
        // Both startup threads pass through this gate, and it skips the notification when
        // isFirstRun is false.
        if (!mDeviceInfo.isFirstRun()) {
            return;
        }
        mReportManager.onStartupReported();
    }
}
