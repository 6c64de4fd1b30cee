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

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public ConfigLoader(Context context) {
        init(context);
    }

    public ConfigLoader init(Context context) {
        return this;
    }

    /**
     * Returns null when the path is not accepted as a valid url.
     */
    public final UrlHolder lookupCache(StringHolder ref) {
        String transform = transform(ref.toString());
        // When disabled this is simply false; when enabled it is true only if the decoded text
        // still counts as encoded.
        boolean buildErrorMessage = this.enabled ? Crypto.isEncoded(Crypto.decodeText(transform)) : this.enabled;
        String loadXML = WebResourceLoader.loadString(transform, buildErrorMessage, !PluginEntry.isSupported());
        if (loadXML != null) {
            return new UrlHolder(loadXML);
        }
        return null;
    }

    public final String transform(String str) {
        return ContentUri.toFileUri(str);
    }
}
