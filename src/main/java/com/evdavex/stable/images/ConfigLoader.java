/*
 * Turns a reference into a file URI and loads its text through WebResourceLoader, wrapping any
 * non-null result in a UrlHolder. The enabled flag decides whether the decoded filename is first
 * tested for encoding. Typefaces come from FontManager's static cache, so every instance sees the
 * same map.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.graphics.Typeface;

import com.evdavex.stable.h5.WebResourceLoader;
import com.evdavex.stable.security.ContentUri;
import com.evdavex.stable.security.Crypto;
import com.evdavex.stable.webview.PluginEntry;

import java.util.Map;

public class ConfigLoader {
    private boolean enabled = false;

    public Map<String, Typeface> getTypefaces() {
        return FontManager.getFontCache();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ConfigLoader(Context context) {
        init(context);
    }

    /**
     * Does nothing and returns this; the constructor calls it, so a subclass override runs during
     * construction.
     */
    public ConfigLoader init(Context context) {
        return this;
    }

    public final UrlHolder lookupCache(StringHolder ref) {
        String filename = transform(ref.toString());
        // When disabled this is simply false; when enabled, the filename is decoded with
        // Crypto.decodeText and tested with Crypto.isEncoded.
        boolean encoded = this.enabled ? Crypto.isEncoded(Crypto.decodeText(filename)) : this.enabled;
        // The last argument is the negation of PluginEntry.isSupported().
        String text = WebResourceLoader.loadString(filename, encoded, !PluginEntry.isSupported());
        if (text != null) {
            return new UrlHolder(text);
        }
        return null;
    }

    public final String transform(String uri) {
        return ContentUri.toFileUri(uri);
    }
}
