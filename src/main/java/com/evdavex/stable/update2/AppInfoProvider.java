/*
 * Supplies host-app settings to the update and reporting code. Subclasses answer the abstract
 * queries. The final methods build report endpoints by appending fixed paths to getBaseUrl, or to
 * getHost for the startup report.
 */
package com.evdavex.stable.update2;

public abstract class AppInfoProvider {
    public abstract boolean isDebug();

    public abstract String getAppId();

    public abstract boolean isAutoUpdate();

    public abstract String getChannel();

    public abstract String getAppKey();

    public abstract String getBaseUrl();

    public String getWidgetVersion() {
        return "1.0.0";
    }

    /**
     * Only the exact lowercase string "sdk" from getServerMode counts, and a null mode yields
     * false rather than throwing.
     */
    public final boolean isSdkMode() {
        return "sdk".equals(getServerMode());
    }

    public abstract String getServerMode();

    public abstract String getHost();

    public abstract boolean isNativeSdk();

    public final String getStatisticUrl() {
        String host = getBaseUrl();
        return host + "/AM_Service_API/StatisticAnalysis";
    }

    public final String getIncpkgStatusUrl() {
        String host = getBaseUrl();
        return host + "/AM_Service_API/IncpkgUpdateStatusReport";
    }

    public final String getStartupUrl() {
        String host = getHost();
        return host + "/AM_Service_API/StartupReport";
    }

    public abstract boolean isReportEnabled();

}
