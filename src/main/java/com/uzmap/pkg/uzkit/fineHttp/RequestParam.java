/*
 * Collects a request's settings, either through the setters or from a page's JSON options, then
 * prepares them for sending. transToAESBody can seal the values into an encrypted body, and
 * makeRealUrl turns widget-relative paths into real ones. HttpParams.toRequest later reads the
 * public fields to build the actual request, so both preparation steps must run before that.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import android.util.Base64;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import compile.Properties;

/**
 * Everything one request of the client needs, set by the program or read from a page's options:
 * {url, method (get post put delete head options trace patch), tag, cache, timeout (seconds),
 * charset, headers {}, data {values {}, files {}, body (text or JSON)}, report, safeMode,
 * certificate {path, password}, savePath, allowResume}. Method codes: 0 GET, 1 POST, 2 PUT,
 * 3 DELETE, 4 HEAD, 5 download (a GET into a file), 6 OPTIONS, 7 TRACE, 8 PATCH.
 */
public class RequestParam {
    /**
     * The position in this array is the method code, so the order must stay in step with the
     * method table in HttpParams.
     */
    public static final String[] METHODS = {"get", "post", "put", "delete", "head", "download", "options", "trace", "patch"};
    public boolean cache;
    public String url;
    public String tag;
    public int method;
    public int timeout;
    public String charset;
    /**
     * On by default; only setEscape turns it off.
     */
    public boolean escape = true;
    public boolean report;
    public boolean safeMode;
    public boolean needErrorInfo;
    public boolean allowResume;
    public int resultDataType;
    public String savePath;
    public String defaultSavePath;
    public String certificatePath;
    public String certificatePassword;
    public String appId;
    public String apiVersion;
    public final Map<String, String> values = new LinkedHashMap<>();
    public final Map<String, String> files = new LinkedHashMap<>();
    public final Map<String, String> heads = new LinkedHashMap<>();
    public String body;
    public String bodyType;

    public RequestParam() {
    }

    /**
     * A null context, or one with no JSON object, leaves every field at its default, as the empty
     * constructor does.
     */
    public RequestParam(JsonContext context) {
        JSONObject json = context != null ? context.asJSONObject() : null;
        if (json == null) {
            return;
        }
        url = json.optString("url", null);
        // Matching ignores case, so "POST" gives 1. An unknown name such as "fetch" gives -1,
        // which the next line turns into GET.
        int index = Arrays.asList(METHODS).indexOf(json.optString("method", "get").toLowerCase());
        method = index < 0 ? 0 : index;
        tag = json.optString("tag", null);
        cache = json.optBoolean("cache", false);
        // Zero means no timeout was given, and HttpParams then leaves the request's own default.
        timeout = json.optInt("timeout", 0);
        charset = json.optString("charset", null);
        report = json.optBoolean("report", false);
        safeMode = json.optBoolean("safeMode", false);
        savePath = json.optString("savePath", null);
        allowResume = json.optBoolean("allowResume", false);
        putAll(heads, json.optJSONObject("headers"));
        JSONObject certificate = json.optJSONObject("certificate");
        if (certificate != null) {
            certificatePath = certificate.optString("path", null);
            certificatePassword = certificate.optString("password", null);
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            putAll(values, data.optJSONObject("values"));
            putAll(files, data.optJSONObject("files"));
            // A JSON object or array becomes JSON text with a JSON content type. Any other value
            // becomes its string form with no type set, and a JSON null leaves the body unset.
            Object raw = data.opt("body");
            if (raw instanceof JSONObject || raw instanceof org.json.JSONArray) {
                body = raw.toString();
                bodyType = "application/json; charset=utf-8";
            } else if (raw != null && raw != JSONObject.NULL) {
                body = raw.toString();
            }
        }
    }

    private static void putAll(Map<String, String> map, JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into text, so {"n": 3} stores "3"; a key already
            // present is overwritten.
            map.put(key, json.optString(key));
        }
    }

    /**
     * A param for the management server, sent with the app's id and the API version.
     */
    public static RequestParam builder(String appId) {
        // The one-argument form leaves apiVersion null.
        return builder(appId, null);
    }

    public static RequestParam builder(String appId, String apiVersion) {
        RequestParam param = new RequestParam();
        param.appId = appId;
        param.apiVersion = apiVersion;
        return param;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setEscape(boolean escape) {
        this.escape = escape;
    }

    public void setRqValue(String name, String value) {
        values.put(name, value);
    }

    public void setRqValue(Map<String, String> map) {
        if (map != null) {
            values.putAll(map);
        }
    }

    public void setRqHeads(Map<String, String> map) {
        if (map != null) {
            heads.putAll(map);
        }
    }

    public void setResultDataType(int type) {
        this.resultDataType = type;
    }

    public void setDefaultSavePath(String path) {
        this.defaultSavePath = path;
    }

    public void setWillReportProgress(boolean report) {
        this.report = report;
    }

    /**
     * Only turns a download on; false leaves the method as it was.
     */
    public void setAsDownloadRequest(boolean download) {
        if (download) {
            this.method = 5;
        }
    }

    public void setNeedErrorInfo(boolean need) {
        this.needErrorInfo = need;
    }

    /**
     * Replaces the values by one body: their URL-encoded form, AES/CBC encrypted with the key and
     * iv shared with the management server (the settings cipherKey/cipherIv), Base64 text.
     */
    public void transToAESBody() {
        transToAESBody(null, null);
    }

    /**
     * As transToAESBody(), with this key and iv (UTF-8, 16 bytes; a null one is the shared one).
     */
    public void transToAESBody(String key, String iv) {
        // Encoding example: values {a: "x y", b: null} give "a=x+y&b=" before encryption. With no
        // values the empty text still encrypts to one 16-byte padding block, which is 24 Base64
        // characters.
        StringBuilder plain = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (plain.length() > 0) {
                    plain.append('&');
                }
                plain.append(java.net.URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(value.getValue() != null ? value.getValue() : "", "UTF-8"));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // keyBytes fits each text to exactly 16 bytes, padding a shorter one with zero bytes
            // and cutting a longer one, so the key is always AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key != null ? key : Properties.cipherKey()), "AES"),
                    new IvParameterSpec(keyBytes(iv != null ? iv : Properties.cipherIv())));
            byte[] sealed = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
            body = Base64.encodeToString(sealed, Base64.NO_WRAP);
            bodyType = "text/plain; charset=utf-8";
            // The values are cleared only after the body is set, so on failure they stay and the
            // body is unchanged.
            values.clear();
        } catch (Exception e) {
            // Any failure, from URL encoding to the cipher, reaches the caller as an unchecked
            // exception.
            throw new IllegalStateException("body not encrypted", e);
        }
    }

    private static byte[] keyBytes(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    /**
     * Resolves the URL, the files and the save path from the widget's schemes to real ones.
     */
    public void makeRealUrl(UZWidgetInfo widgetInfo) {
        url = realPath(url, widgetInfo, false);
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Each value is changed in place through its entry; keys and order stay the same.
            file.setValue(realPath(file.getValue(), widgetInfo, true));
        }
        savePath = realPath(savePath, widgetInfo, true);
        certificatePath = realPath(certificatePath, widgetInfo, true);
    }

    private static String realPath(String path, UZWidgetInfo widgetInfo, boolean file) {
        // Absolute paths and web URLs pass through unchanged, and null stays null.
        if (path == null || path.startsWith("/") || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String real = UrlHelper.resolveUrl(path, widgetInfo);
        if (real == null) {
            return path;
        }
        return file && real.startsWith("file://") ? real.substring(7) : real;
    }
}
