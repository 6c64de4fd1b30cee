/*
 * Turns a URL from a page into one the app can load, in two UrlHelper steps, and has only static
 * members, so it is never instantiated.
 */
package com.evdavex.stable.frame2;

import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * Resolves a URL given by a page: a relative path is joined to the page's base URL, then app
 * schemes are mapped to their files.
 */
public final class FrameUrlHelper {

    private FrameUrlHelper() {
    }

    public static String resolve(String baseUrl, String url, UZWidgetInfo widgetInfo) {
        // A null or empty url is returned as given, skipping both steps.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        String fixed = StringUtils.isEmpty(baseUrl) ? url : UrlHelper.fixupUrl(baseUrl, url);
        String resolved = UrlHelper.resolveUrl(fixed, widgetInfo);
        // When resolveUrl finds no app-scheme mapping and returns null, the joined URL is kept.
        return resolved != null ? resolved : fixed;
    }
}
