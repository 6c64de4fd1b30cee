package com.evdavex.stable.util2;

import android.net.Uri;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util.DeviceStorage;

import java.net.URI;
import java.net.URL;

/**
 * 文件路径帮助类
 *
 */
public class PathUtils {
    private static final String appDomain = AppContext.getPackageName2();
    private static String cacheDirPath = null;

    public static final String stripQueryAndFragment(final String url) {
        int poundPos = url.indexOf("#");
        String retval = url;
        if (0 < poundPos) {
            retval = retval.substring(0, poundPos);
        }
        //do query portion
        int questPos = retval.indexOf("?");
        if (0 < questPos) {
            retval = retval.substring(0, questPos);
        }
        if (retval.endsWith("/")) {
            retval = retval.substring(0, retval.length() - 1);
        }
        return retval;
    }

    public static final String getQueryOrFragment(final String url) {
        String rval = "";
        int questPos = url.indexOf("?");

        if (0 < questPos) {
            rval = url.substring(questPos);
        } else {
            int poundPos = url.indexOf("#");

            if (0 < poundPos) {
                rval = url.substring(poundPos);
            }
        }
        return rval;
    }

    private static URL resolveUrl(String base, String url, boolean useRegex) throws Exception {
        URL result;
        if (!useRegex && '?' == url.charAt(0)) {
                /*
                 * url is query only - replaces the query string of base
                 */

            int idx = base.lastIndexOf(63);

            if (-1 != idx) {
                base = base.substring(0, idx);
            }

            result = new URL(base + url);
        } else {
            result = new URL(new URL(base), url);
        }

        boolean modded = false;
        String file = result.getFile();
        if (!url.startsWith("/")) {
            while (file.startsWith("/.")) {
                int offset = -1;
                if (file.startsWith("/../")) {
                    offset = 3;
                } else if (file.startsWith("/./") && file.startsWith("/../")) {
                    offset = 2;
                } else {
                    break;
                }
                file = file.substring(offset);
                modded = true;
            }
        }

        while (true) {
            int idx = file.indexOf("/\\");
            if (-1 == idx) {
                break;
            }

            file = file.substring(0, idx + 1) + file.substring(2 + idx);
            modded = true;
        }

        return modded ? new URL(result, file) : result;
    }

    private static String resolveUrlString(String base, String url, boolean useRegex) {
        String newUrl = url;
        if (url == null || "".equals(url)) {
            newUrl = "";
        } else {
            try {
                URL newURL = PathUtils.resolveUrl(base, url, useRegex);
                String protocol = newURL.getProtocol();
                newUrl = protocol.contains("http") ? newURL.toExternalForm() : protocol + "://" + newURL.getFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newUrl;
    }

    private static String getCacheDirPath() {
        if (PathUtils.cacheDirPath == null) {
            PathUtils.cacheDirPath = DeviceStorage.getExternalStorageDir().getAbsolutePath();
        }
        return PathUtils.cacheDirPath;
    }

    public static String resolveUrlString(String base, String url) {
        return PathUtils.resolveUrlString(base, url, false);
    }

    public static URI toWebSocketUri(URI httpUri, boolean forceNonSSL) {
        String urlScheme = httpUri.getScheme();
        if (StringUtils.isEmpty(urlScheme) || "http".equals(urlScheme))
            urlScheme = "ws";
        else if ("https".equals(urlScheme))
            urlScheme = forceNonSSL ? "ws" : "wss";
        String webSocketScheme = urlScheme;
        String host = httpUri.getHost();
        int port = httpUri.getPort();
        if (port <= 0)
            port = 80;
        String path = httpUri.getRawPath();
        String query = httpUri.getRawQuery();
        String fragment = httpUri.getRawFragment();
        String webSocketSchemeSpecificPart =
                "" +
                        "://" + host + ":" + port + (path == null ? "" : path) +
                        (query == null ? "" : ("?" + query)) +
                        (fragment == null ? "" : ("#" + fragment));
        URI webSocketUri = URI.create(webSocketScheme + webSocketSchemeSpecificPart);
        return webSocketUri;
    }

    public static String getHost2(String url) {
        return URI.create(url).getHost();
    }

    public static boolean isAbsoluteUrl(String uri) {
        boolean isAbsoluteUrl = false;
        try {
            Uri aUri = Uri.parse(uri);
            isAbsoluteUrl = aUri != null && aUri.getScheme() != null;
        } catch (Exception e) {
        }
        return isAbsoluteUrl;
    }

    public static boolean isApiUrl(String url) {
        return (null != url && url.startsWith("api:"));
    }

    public static boolean isAndroidAsset(String url) {
        return (null != url && -1 != url.indexOf("/android_asset/"));
    }

    public static boolean isWidgetAsset(String url) {
        return (null != url && url.startsWith("file:///android_asset/widget/"));
    }

    public static boolean isBox(String url) {
        return (null != url && url.startsWith("box:"));
    }

    public static boolean isCache(String url) {
        return (null != url && url.startsWith("cache:"));
    }

    public static boolean isContent(String url) {
        return (null != url && url.startsWith("content:"));
    }

    public static boolean isDataCache(String url) {
        return (null != url && url.startsWith("datacache:"));
    }

    public static boolean isData(String url) {
        return (null != url && url.startsWith("data:"));
    }

    public static boolean isLocalUrl(String url) {
        if (StringUtils.isEmpty(url)) return false;
        else return isWidget(url) || isFs(url) || isBox(url) || isCache(url) || isPackage(url)
                || isDataCache(url) || isApiUrl(url) || isStore(url);
    }

    public static boolean isCacheDirUrl(String url){
        return url.contains(PathUtils.getCacheDirPath());
    }

    public static boolean isAppUrl(String url){
        return url.contains(PathUtils.appDomain);
    }

    public static boolean isFile(String url) {
        return (null != url && url.startsWith("file://"));
    }

    public static boolean isFs(String url) {
        return (null != url && url.startsWith("fs:"));
    }

    public static boolean isHttp(String url) {
        return (null != url && url.length() > 6 && url.substring(0,7).equalsIgnoreCase("http://"));
    }

    public static boolean isHttps(String url) {
        return (null != url && url.length() > 7 && url.substring(0,8).equalsIgnoreCase("https://"));
    }

    public static boolean isJavascript(String url) {
        return (null != url && url.startsWith("javascript:"));
    }

    public static boolean isHttpUrl(String url) {
        return null != url && url.length() != 0 && (isHttp(url) || isHttps(url));
    }

    public static boolean isPackage(String url) {
        return (null != url && url.startsWith("package:"));
    }

    public static boolean isStore(String url) {
        return (null != url && url.startsWith("store:"));
    }

    public static boolean isNetworkUrl(String url) {
        return null != url && url.length() != 0 && (isAndroidAsset(url) || isFile(url) || isHttp(url) || isHttps(url) || isContent(url));
    }

    public static boolean isWidget(String url) {
        return (null != url && url.startsWith("widget:"));
    }

    public static String stripAndroidAssetPrefix(String url) {
        final String FILE_ANDROID_ASSET_PREFIX = "/android_asset/";
        final int ANDROID_ASSET_PREFIX_LENGTH = FILE_ANDROID_ASSET_PREFIX.length();

        int slashPos = url.indexOf(FILE_ANDROID_ASSET_PREFIX);

        if (0 > slashPos) {
            return url;
        }

        return url.substring(slashPos + ANDROID_ASSET_PREFIX_LENGTH);
    }
}
