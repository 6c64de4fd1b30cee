/*
 * Static accessors over build-time values read from compile.Properties, such as hosts, app id and
 * key, channel, mode flags and the cloud stamp. A few checks are built on top of these values.
 * Several methods are aliases: getHost returns the management host, getBaseUrl the analysis host,
 * getSeed the cloud key, getBuildMode the descriptor and isEnabled the encrypt flag. Nothing is
 * cached, so each call reads Properties again.
 */
package com.evdavex.stable.config2;

import com.evdavex.stable.identity.IdProvider;
import com.evdavex.stable.util2.DateUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import compile.Properties;

public class FeatureFlags {

    private static final String stypete = "sdk";

    public static String getAnalysisHost() {
        return Properties.analysisHost();
    }

    public static String getCloudKey() {
        return Properties.cloudKey();
    }

    public static String getMamHost() {
        return Properties.mamHost();
    }

    /**
     * The generated UUID comes first and the suffix is appended after it.
     */
    public static String appendUuid(String suffix) {
        return UZCoreUtil.getUUID() + suffix;
    }

    public static String decodeValue(String source) {
        return IdProvider.computeId(source);
    }

    public static String encodeValue(String source) {
        return IdProvider.getId(source);
    }

    public static String getSandbox() {
        return Properties.sandbox();
    }

    /**
     * Only loader builds can expire. With a stamp 31 days old, now minus stamp exceeds 2592000000
     * ms and the result is true. Non-loader builds always get false.
     */
    public static boolean isCloudExpired() {
        if (isLoader()) {
            long s = getCloudStamp();
            // 30 days
            if (System.currentTimeMillis() - s > 2592000000L) {
                return true;
            }
        }

        return false;
    }

    public static String getModeAppId() {
        // Loader builds get the fixed string; every other build returns getAppId, whether or not
        // the descriptor equals stypete.
        return isLoader() ? "APP_ID_PLACEHOLDER" : (stypete.equals(getDescriptor()) ? getAppId() : getAppId());
    }

    public static String getAppId() {
        return Properties.appId();
    }

    public static String getLoaderVersion() {
        return Properties.loaderVer();
    }

    /**
     * The same cloud stamp that isCloudExpired checks, formatted by DateUtils with dashes.
     */
    public static String getFormattedStamp() {
        return DateUtils.formatDateTimeDashed(getCloudStamp());
    }

    public static long getCloudStamp() {
        return Properties.cloudStamp();
    }

    public static String getDescriptor() {
        return Properties.descriptor();
    }

    public static boolean isLoader() {
        return Properties.loader();
    }

    public static boolean isSecureMode() {
        return Properties.smode();
    }

    /**
     * The management server (startup report, update checks).
     */
    public static String getHost() {
        return getMamHost();
    }

    /**
     * The analysis server (statistics, patch status reports).
     */
    public static String getBaseUrl() {
        return getAnalysisHost();
    }

    public static String getChannel() {
        return Properties.channel();
    }

    public static String getAppKey() {
        return Properties.appKey();
    }

    public static String getServerMode() {
        return Properties.serverMode();
    }

    public static String getBuildMode() {
        return getDescriptor();
    }

    public static boolean isNativeSdk() {
        return Properties.nativeSdk();
    }

    public static boolean isJsonActivity() {
        return Properties.jsonActivity();
    }

    /**
     * Whether the widget's files are shipped encrypted.
     */
    public static boolean isEncryptEnabled() {
        return Properties.encrypt();
    }

    public static boolean isEnabled() {
        return isEncryptEnabled();
    }

    public static String getSeed() {
        return getCloudKey();
    }

    public static boolean isOverridden() {
        return Properties.forceDebug();
    }

    public static boolean getOverride() {
        return Properties.debug();
    }

    /**
     * Constant true, whatever the build values.
     */
    public static boolean isSupported() {
        return true;
    }
}
