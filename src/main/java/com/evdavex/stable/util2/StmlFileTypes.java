package com.evdavex.stable.util2;

public class StmlFileTypes {
    public static String stmlToJs(String url) {
        return isStml(url) ? url.replace(".stml", ".js") : url;
    }

    public static boolean isScriptOrStml(String url) {
        if (url == null) {
            return false;
        }
        url = PathUtils.stripQueryAndFragment(url);
        return url.endsWith(".stml") || url.endsWith(".js");
    }

    public static boolean isJson(String url) {
        url = PathUtils.stripQueryAndFragment(url);
        return url.endsWith(".json");
    }

    public static boolean isStml(String url) {
        if (url == null) {
            return false;
        }
        url = PathUtils.stripQueryAndFragment(url);
        return url.endsWith(".stml");
    }

    public static boolean isConfigXml(String url) {
        url = PathUtils.stripQueryAndFragment(url);
        return url.endsWith("config.xml");
    }
}
