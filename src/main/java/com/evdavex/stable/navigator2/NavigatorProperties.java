/*
 * Supplies navigator-style values about the device and app. getProperty maps a property name to a
 * getter that reads Build fields, package info, the system locale or the global user agent, or
 * returns a fixed string. Values are computed on each read rather than cached, and one lazily
 * created instance is shared by all callers.
 */
package com.evdavex.stable.navigator2;

import android.os.Build;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.images.UserAgentManager;
import com.evdavex.stable.util.PackageInfoReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class NavigatorProperties {
    private static NavigatorProperties instance;

    private NavigatorProperties() {
    }

    /**
     * Unknown names return null. Oscpu and system give the same text, and appCodeName and product
     * return the same constant.
     */
    final Object getProperty(String name) {
        Object o = null;
        switch (name) {
            case "language":
                o = getLanguage();
                break;
            case "system":
                o = getSystem();
                break;
            case "vendor":
                o = getVendor();
                break;
            case "appName":
                o = getAppName();
                break;
            case "product":
                o = getProduct();
                break;
            case "appCodeName":
                o = getAppCodeName();
                break;
            case "brand":
                o = getBrand();
                break;
            case "model":
                o = getModel();
                break;
            case "oscpu":
                o = getOscpu();
                break;
            case "userAgent":
                o = getUserAgent();
                break;
            case "appVersion":
                o = getAppVersion();
                break;
            case "languages":
                o = getLanguages();
                break;
            case "platform":
                o = getPlatform();
                break;
        }
        return o;
    }

    private final String getAppCodeName() {
        return "APICloud";
    }

    private final String getAppName() {
        return PackageInfoReader.getInstance().getAppName();
    }

    private final String getAppVersion() {
        return PackageInfoReader.getInstance().getVersionName();
    }

    private final String getBrand() {
        return Build.BRAND;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    static final NavigatorProperties getInstance() {
        if (instance == null) {
            instance = new NavigatorProperties();
        }
        return instance;
    }

    private final String getLanguage() {
        // Comes from UiStrings, unlike languages, which lists the runtime's available locales.
        return UiStrings.getSystemLocaleTag();
    }

    private final List<String> getLanguages() {
        // Lists every locale the runtime makes available, not just the user's chosen languages,
        // each in Locale.toString form such as en_US.
        Locale[] allLocale = Locale.getAvailableLocales();
        List<String> localeTemp = new ArrayList<String>();
        for (Locale locale : allLocale) {
            localeTemp.add(locale.toString());
        }
        return localeTemp;
    }

    private final String getModel() {
        return Build.MODEL;
    }

    private final String getOscpu() {
        return getSystem();
    }

    private final String getPlatform() {
        return "Android";
    }

    private final String getProduct() {
        return "APICloud";
    }

    private final String getSystem() {
        // Prefixes the release string, so a release of 13 reads as Android 13.
        return "Android " + Build.VERSION.RELEASE;
    }

    private final String getUserAgent() {
        return UserAgentManager.getGlobalUserAgent();
    }

    private final String getVendor() {
        return "Google Inc.";
    }
}
