/*
 * Collects the access origins of a config and answers whether the api is open to every page,
 * whether http pages are refused, and whether a url matches a listed prefix.
 */
package com.evdavex.stable.identity;

import java.util.ArrayList;
import java.util.List;

/**
 * The origins whose pages may call the api, from the config's access elements: "*" opens the
 * api to every page, "local" to the app's own pages only (no http pages); other values are
 * url prefixes. A config without access elements leaves the api open.
 */
public class WhiteList {
    private final List<String> origins = new ArrayList<String>();
    private boolean open;
    private boolean httpOnly;

    public void add(String origin) {
        // Null or empty origins leave every state unchanged.
        if (origin == null || origin.length() == 0) {
            return;
        }
        if ("*".equals(origin)) {
            open = true;
        } else if ("local".equals(origin)) {
            httpOnly = true;
        } else {
            origins.add(origin);
        }
    }

    public boolean isOpen() {
        // For example, no access elements give open; only "local" sets httpOnly with an empty
        // list, so not open; "*" gives open whatever else is listed.
        return open || (!httpOnly && origins.isEmpty());
    }

    /** True when http pages are refused. */
    public boolean isHttpOnly() {
        return httpOnly;
    }

    /** True when the url starts with one of the listed origins. */
    public boolean contains(String url) {
        if (url == null) {
            return false;
        }
        // A plain case-sensitive prefix test; "*" and "local" are never stored in the list, so
        // they match nothing here.
        for (String origin : origins) {
            if (url.startsWith(origin)) {
                return true;
            }
        }
        return false;
    }
}
