/*
 * Static helpers for URLs and launch parameters. resolveUrl maps the app's URL forms onto
 * PathManager roots, asset URLs or the widget path. fixupUrl joins relative paths to a base.
 * extractAppParams turns a launch Intent into a JSON string, trying the data URI first, then the
 * appParam extra, then all extras. isLocalUrl, isSpecialUrl and isRemoteUrl only delegate to
 * AppUrl.
 */
package com.evdavex.stable.web2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdavex.stable.device3.DeviceIdUtils;
import com.evdavex.stable.security.ContentUri;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util.MediaSaver;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UrlHelper {
    public final static boolean isLocalUrl(final String url) {
        return AppUrl.isUrlSafe(url);
    }

    public final static boolean isSpecialUrl(final String url) {
        return AppUrl.isWhitespace(url);
    }

    public final static boolean isRemoteUrl(final String url) {
        // Of the three checks, only this one rejects empty input before calling AppUrl.
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return AppUrl.isCached(url);
    }


    /**
     * Returns null for an empty URL, a javascript URL with an empty path, or a local URL with no
     * widget. Absolute URLs come back unchanged, and the app's own schemes (widget, fs, box, cache,
     * ...) are mapped onto their storage roots.
     */
    public final static String resolveUrl(final String url, final UZWidgetInfo capWidget) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        // Absolute URLs that PathUtils does not class as local are returned as given, before any
        // parsing.
        if (PathUtils.isAbsoluteUrl(url) && !PathUtils.isLocalUrl(url)) {
            return url;
        }

        final String dir = "";
        // The converted URL is what gets parsed, and some branches below return it as it is.
        final String furl = ContentUri.toFileUri(url);
        AppUrl appUrl = AppUrl.parse(furl);
        if (appUrl.isJavascriptUrl()) {
            String rawPath = appUrl.getRawPath();
            // A blank path gives null. A path naming a local file returns the whole converted URL;
            // any other path is returned on its own.
            if (rawPath == null || rawPath.trim().length() == 0) {
                return null;
            }

            if (PathUtils.isLocalFile(rawPath)) {
                return furl;
            }

            return rawPath;

        } else if (!appUrl.isLocalUrl()) {
            // Scheme checks run in this order and the first match wins. Every branch except the
            // blob one appends the scheme-specific part and fragment to a root.
            if (appUrl.isSecureUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                return PathManager.getInstance().getPageRoot(capWidget == null ? dir : capWidget.id) + path;
            }

            if (appUrl.isNetworkUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                return PathManager.getInstance().getDocumentRoot() + path;
            }

            if (appUrl.isDataUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                String rid = capWidget == null ? dir : capWidget.id;
                return PathManager.getInstance().getWidgetDir(rid) + path;
            }

            if (appUrl.isMediaUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                return "file:///android_asset/" + path;
            }

            if (appUrl.isContentUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                return PathManager.getInstance().getExternalCacheDir() + path;
            }

            if (appUrl.isScriptUrl()) {
                final String path = appUrl.getSchemeSpecificWithFragment();
                return PathManager.getInstance().getScriptRoot() + path;
            }

            if (appUrl.isBlobUrl()) {
                return MediaSaver.getFilePath(appUrl.getUri());
            }

            // Nothing matched: the URL is returned as it is if PathManager says it exists.
            // Otherwise it is read as relative to the widget's page root.
            if (PathManager.getInstance().exists(furl)) {
                return furl;
            }

            return PathManager.getInstance().getPageRoot(capWidget == null ? dir : capWidget.id) + furl;

        } else {
            // Local URLs resolve against the widget's widgetPath, so they need a widget.
            if (capWidget == null) {
                return null;
            }

            final String path = appUrl.getSchemeSpecificWithFragment();
            return capWidget.widgetPath + path;
        }

    }

    public final static String fixupUrl(final String baseUrl, final String furl) {
        // Empty or absolute values pass through unchanged. Only a non-empty relative furl is
        // joined to the base, after the base goes through toFileUri.
        if (!StringUtils.isEmpty(furl) && !PathUtils.isAbsolutePath(furl)) {
            return PathUtils.join(ContentUri.toFileUri(baseUrl), furl);
        }

        return furl;
    }

    public final static String getAppKey() {
        return DeviceIdUtils.getDeviceId(AppLifecycle.requireInstance().getAppContext());
    }

    public final static String encodeValue(final String value) {
        return PathUtils.encode(value);
    }

    public final static String decodeValue(final String value) {
        return PathUtils.decode(value);
    }

    public static String extractAppParams(Intent intent) {
        if (intent == null) {
            // Returns "{}" here but null further down when the intent has no usable URI, no
            // appParam and no extras, so callers must handle both.
            return "{}";
        }
        Uri uri = intent.getData();
        if (uri != null) {
            JsonBuilder builder = parseUriParams(uri);
            // A null result from the URI falls through to the extras.
            if (builder != null) {
                return builder.toString();
            }
        }

        final String param = intent.getStringExtra("appParam");
        if (param != null) {
            return param;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return null;
        }

        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object val = bundle.get(key);
            // Primitive arrays such as int[] are skipped because only Object[] can be cast; object
            // arrays become a JSONArray.
            if (val != null && val.getClass().isArray()) {
                if (!(val instanceof Object[])) {
                    continue;
                }
                try {
                    Object[] arr = (Object[]) val;
                    JSONArray jsonArray = new JSONArray();
                    for (Object item : arr) {
                        try {
                            jsonArray.put(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    json.put(key, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }

            try {
                json.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }


    public static JsonBuilder parseUriParams(Uri uri) {
        // Opaque URIs such as mailto:x produce only a data entry holding the whole URI.
        if (!uri.isHierarchical()) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("data", uri.toString());
            return builder;
        }

        Set<String> keys = uri.getQueryParameterNames();
        if (keys == null) {
            return null;
        }

        JsonBuilder builder = new JsonBuilder();
        for (String key : keys) {
            builder.put(key, uri.getQueryParameter(key));
        }

        // The query parameters go under appParam and the full URI under data.
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("iosUrl", "");
        jsonBuilder.put("appParam", builder);
        jsonBuilder.put("data", uri.toString());
        jsonBuilder.put("iosUrl", uri.toString());

        return jsonBuilder;
    }

}
