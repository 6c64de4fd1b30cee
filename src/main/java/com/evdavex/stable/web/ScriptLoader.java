package com.evdavex.stable.web;

import com.evdavex.stable.build.BuildInfo;
import com.evdavex.stable.crypto.Base64Util;
import com.evdavex.stable.crypto.Rc4Codec;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.PathUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptLoader {

    private static final String scriptPath = Base64Util.decodeBase64("YXZtLm1pbi5qcy5zZWM=");
    private static String cachedScript;
    private boolean loadable = true;
    private String baseUrl;

    public ScriptLoader(String url) {
        baseUrl = url;
        // Only the first "contents:" is turned back into "file:", so the page is read through the
        // file scheme.
        baseUrl = baseUrl.replaceFirst("contents:", "file:");
    }

    private String trimPath(String absolutePath) {
        try {
            String[] toks = absolutePath.split(File.separator);
            if (toks == null || toks.length == 0) {
                return absolutePath;
            }
            if (toks.length <= 2) {
                absolutePath = toks[0] + (2 == toks.length ? File.separator + toks[1] : "");
            } else {
                absolutePath = toks[toks.length - 2] + File.separator + toks[toks.length - 1];
            }
        } catch (Exception ignored) {
            ;
        }

        return absolutePath;
    }

    private static String fetchScript(String url) {
        try {
            return UrlFetcher.fetchText(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void loadDefaultScript() {
        if (cachedScript != null) {
            return;
        } else {
            String script = "dist/" + scriptPath;
            String url = resolveUrl(script);
            // A null result is not cached, so each later buildScripts call retries the decrypt.
            cachedScript = decryptScript(url);
            return;
        }
    }

    private static String resolveUrl(String path) {
        try {
            String url = path;
            if (!PathUtils.isAbsolutePath(path)) {
                url = "file:///android_asset/" + path;
            }

            URI uri = new URI(url);
            url = uri.normalize().toString();
            return url;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Map<String, String> buildScripts() {
        // Insertion order is kept, so the bundled script comes first, then "$api.js", then the
        // page script.
        AbstractMap<String, String> scripts = new LinkedHashMap<String, String>();

        loadDefaultScript();
        if (cachedScript != null)
            scripts.put("avm.js", cachedScript);

        String bundleScript = BuildInfo.getApiScript();
        if (bundleScript != null)
            scripts.put("$api.js", bundleScript);

        if (scripts.isEmpty()) {
            throw new RuntimeException("Could not load avm.js file from local!");
        } else {
            if (this.baseUrl != null) {
                String url = resolveUrl(this.baseUrl);
                String script = readScript(url);
                if (script != null) {
                    scripts.put(this.trimPath(url), script);
                }
            }

            if (scripts.size() < 2)
                loadable = true;
            return scripts;
        }
    }

    private static String readScript(String url) {
        try {
            if (PathUtils.isHttpUrl(url))
                return fetchScript(url);
            else {
                // The cache gives the file's text; the path itself comes back when nothing was read.
                String script = ImageLoader.resolveCachedPath(url);
                return script.equals(FileUtils.toLocalPath(url)) ? null : script;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String decryptScript(String url){
        byte[] buff = FileUtils.readBytesFromPath(url);
        // When no bytes come back, null is returned and avm.js is left out of the map.
        if (buff == null) {
            return null;
        }
        return Rc4Codec.decryptToText(buff);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
