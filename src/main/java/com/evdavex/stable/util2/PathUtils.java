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
    private static final String appDomain = AppContext.getPackageName();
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

    public static URI normalizeUri(URI httpUri, boolean forceNonSSL) {
        String urlScheme = httpUri.getScheme();
        if (StringUtils.isEmpty(urlScheme) || "http".equals(urlScheme))
            urlScheme = "ws";
        else if ("https".equals(urlScheme))
            urlScheme = forceNonSSL ? "ws" : "wss";
        String webSocketScheme = urlScheme;
        String host = httpUri.getHost();
        int port = httpUri.getPort();
        if (port <= 0)
            port = "wss".equals(webSocketScheme) ? 443 : 80;
        String path = httpUri.getRawPath();
        String query = httpUri.getRawQuery();
        String fragment = httpUri.getRawFragment();
        String webSocketSchemeSpecificPart =
                "" +
                        "://" + host + ":" + port + (path == null ? "" : path) +
                        (query == null ? "" : ("?" + query)) +
                        (fragment == null ? "" : ("#" + fragment));
        return URI.create(webSocketScheme + webSocketSchemeSpecificPart);
    }

    public static String getHost(String url) {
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

    /**
     * A url with a scheme or a path from the file system root.
     */
    public static boolean isAbsolutePath(String path) {
        return null != path && (path.startsWith("/") || isAbsoluteUrl(path));
    }

    public static boolean isAsset(String url) {
        return null != url && url.startsWith("file:///android_asset/");
    }

    public static boolean isAssetPath(String path) {
        return null != path && (isAsset(path) || path.startsWith("/android_asset/"));
    }

    public static boolean isBlob(String url) {
        return (null != url && url.startsWith("blob:"));
    }

    public static boolean isResourceUri(String url) {
        return (null != url && (url.startsWith("android.resource:") || url.startsWith("res:")));
    }

    /**
     * A file url or a path from the file system root, outside the assets.
     */
    public static boolean isLocalFile(String path) {
        return null != path && (isFile(path) || path.startsWith("/")) && !isAssetPath(path);
    }

    /**
     * Urls of a page's own start that the web client does not follow: empty and about: urls.
     */
    public static boolean isIgnoredUrl(String url) {
        return StringUtils.isEmpty(url) || url.startsWith("about:");
    }

    /**
     * Image, audio or video by the extension of a relative path.
     */
    public static boolean isMedia(String url) {
        String mimeType = url == null || isAbsolutePath(url) ? null : FileUtil.getMimeTypeFromUrl(url);
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("audio/")
                || mimeType.startsWith("video/"));
    }

    public static boolean isScript(String url) {
        return null != url && !isAbsolutePath(url) && stripQueryAndFragment(url).toLowerCase().endsWith(".js");
    }

    public static boolean isWhitespace(String text) {
        return null != text && text.trim().length() == 0;
    }

    /**
     * Only characters that need no escaping in a url: letters, digits and "-_.~".
     */
    public static boolean isUrlSafe(String text) {
        return null != text && text.matches("[A-Za-z0-9._~-]*");
    }

    /**
     * The widget's own storage (file system dir, app data, cache and schemes of the app's boxes)
     * needs no external storage.
     */
    public static boolean isAlwaysAccessible(String path) {
        if (isLocalUrl(path) || isAsset(path)) {
            return true;
        }
        String plain = path.replaceFirst("file://", "");
        String dataDir = AppContext.getContext().getApplicationInfo().dataDir;
        return dataDir != null && plain.startsWith(dataDir);
    }

    public static boolean requiresExternalStorage(String path) {
        return path.replaceFirst("file://", "").startsWith(getCacheDirPath());
    }

    /**
     * Relative paths resolve under the asset root; others stay as they are.
     */
    public static String resolvePath(String path) {
        if (path == null || isAbsolutePath(path)) {
            return path;
        }
        return "file:///android_asset/" + path;
    }

    /**
     * Resolves path against the base url, keeping a scheme the base has (e.g. widget: or file:).
     */
    public static String join(String base, String path) {
        if (StringUtils.isEmpty(base) || isAbsolutePath(path)) {
            return path;
        }
        if (path == null) {
            return base;
        }
        try {
            URI resolved = URI.create(base).resolve(path);
            // URI drops the empty authority of "file:///", which the asset checks need back.
            if (resolved.getAuthority() == null && base.contains(":///")) {
                return resolved.getScheme() + "://" + resolved.getRawPath()
                        + (resolved.getRawQuery() != null ? "?" + resolved.getRawQuery() : "")
                        + (resolved.getRawFragment() != null ? "#" + resolved.getRawFragment() : "");
            }
            return resolved.toString();
        } catch (Exception e) {
            String dir = base.endsWith("/") ? base : base.substring(0, base.lastIndexOf('/') + 1);
            return ThreadNames.normalizePath(dir + path);
        }
    }

    /**
     * Escapes what a url may not hold, leaving its reserved characters and escapes as they are.
     */
    public static String encode(String value) {
        return value == null ? null : Uri.encode(value, ":/?#[]@!$&'()*+,;=%");
    }

    public static String decode(String value) {
        return value == null ? null : Uri.decode(value);
    }

    /**
     * A store name per origin of a url, e.g. "http_example.com_8080".
     */
    public static String normalize(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getScheme() + "_" + uri.getHost();
        if (uri.getPort() > 0) {
            name += "_" + uri.getPort();
        }
        return name;
    }

    /**
     * An asset path as a file url other apps can open: the asset is copied once into the cache
     * dir. Any other path comes back unchanged, as does an asset that cannot be read.
     */
    public static String getAssetFileUri(android.content.Context context, String path) {
        if (!isAssetPath(path)) {
            return path;
        }
        String name = stripAndroidAssetPrefix(path);
        java.io.File file = new java.io.File(context.getCacheDir(), "assets/" + name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (java.io.InputStream in = context.getAssets().open(name);
                 java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (java.io.IOException e) {
                file.delete();
                return path;
            }
        }
        return "file://" + file.getAbsolutePath();
    }
}
