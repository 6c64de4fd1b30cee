/*
 * Turns an answer's headers into a ResponseCache.Entry whose ttl is an absolute expiry time in
 * local milliseconds. Cache-Control takes precedence: no-cache or no-store gives no entry.
 * Otherwise max-age plus stale-while-revalidate is added to the local clock, and
 * stale-while-revalidate is dropped under must-revalidate or proxy-revalidate. Without
 * Cache-Control, the span from Date to Expires is added instead, so a server clock that differs
 * from the local one does not shift the expiry. Numbers and dates that cannot be parsed count as
 * 0.
 */
package com.evdavex.stable.toolbox;

import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.ResponseCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the caching headers of an answer (Date, Cache-Control, Expires) into a cache entry, and
 * the content type of a header map.
 */
public class HeaderParser {

    /**
     * The cache entry of an answer; null when Cache-Control forbids storing it.
     */
    public static ResponseCache.Entry parseCacheEntry(RawResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDate(headers.get("Date"));
        long serverExpires = parseDate(headers.get("Expires"));
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            // Tokens are trimmed and matched case-sensitively; for example "max-age=60,
            // must-revalidate" sets maxAge to 60 and mustRevalidate to true.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    maxAge = parseLong(token.substring(8));
                } else if (token.startsWith("stale-while-revalidate=")) {
                    staleWhileRevalidate = parseLong(token.substring(23));
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        long finalExpire = 0;
        if (hasCacheControl) {
            // Example: max-age=60 with stale-while-revalidate=30 gives now + 90000 ms, and adding
            // must-revalidate gives now + 60000 ms. A Cache-Control header with no max-age gives a
            // ttl equal to now.
            finalExpire = now + maxAge * 1000 + (mustRevalidate ? 0 : staleWhileRevalidate * 1000);
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            finalExpire = now + (serverExpires - serverDate);
        }
        ResponseCache.Entry entry = new ResponseCache.Entry();
        entry.data = response.data;
        entry.ttl = finalExpire;
        entry.responseHeaders.putAll(headers);
        return entry;
    }

    public static String getContentType(Map<String, String> headers) {
        return headers.get("Content-Type");
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        // A new format is created on each call because SimpleDateFormat keeps state between
        // parses. Dates not in this one pattern fail to parse and give 0.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
