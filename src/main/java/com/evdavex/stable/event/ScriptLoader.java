/*
 * Resolves a script name through its PathResolver and reads the text when the resolved location is
 * a file: URI.
 */
package com.evdavex.stable.event;

import android.content.Context;

import com.evdavex.stable.util2.FileUtils;

public class ScriptLoader {
    private PathResolver source;
    protected Context context;


    public ScriptLoader(Context context, PathResolver source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Lookups run in order of cache, bundled, then resolver, and the first non-null answer wins.
     */
    private String resolveSource(String x) {
        String y = lookupCache(x);
        if (y != null) return y;
        y = lookupBundled(x);
        if (y != null) return y;
        return this.source.resolve(x);
    }

    private String lookupCache(final String x) {
        return null;
    }

    private String lookupBundled(final String x) {
        return null;
    }

    public String loadScript( String sname ) {
        String uri = resolveSource(sname).toString();
        try {
            // Any other scheme, and any read failure, gives null, which RequireCallback treats as
            // a missing module.
            if (uri.startsWith("file:")) {
                return FileUtils.readText(uri);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
