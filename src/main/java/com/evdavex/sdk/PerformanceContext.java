/*
 * Declares what a page's performance record provides to a log backend, plus the plain holders its
 * getters return. The error and timing maps are keyed by string. Page metrics come back as longs,
 * except cls, which is a double, and rating and score, which are ints. TimingQuota holds the same
 * quota figures as the ttfb through score getters and is swapped as a whole through getTimingQuota
 * and setTimingQuota.
 */
package com.evdavex.sdk;

import android.webkit.ConsoleMessage;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Performance record of one loaded page, as handed to a log backend: page timings, resource and
 * HTTP timings, HTTP errors, console messages and the quota figures the page reports.
 */
public abstract class PerformanceContext {

    /**
     * Implementations decide what clear empties; the contract only asks that the record can be
     * reset.
     */
    public abstract void clear();

    public abstract List<ConsoleMessage> getConsoleList();

    public abstract Map<String, HttpError> getHttpErrors();

    public abstract Map<String, HttpTiming> getHttpTimings();

    public abstract Map<String, String> getJSTimings();

    public abstract Map<String, ResourceTiming> getResourceTimings();

    public abstract TimingQuota getTimingQuota();

    public abstract void setTimingQuota(TimingQuota timingQuota);

    public abstract String indexId();

    public abstract boolean isReuseMode();

    /**
     * Records a named point in time; measure later refers to such names.
     */
    public abstract void mark(String name);

    /**
     * Takes two mark names and returns the span between them as a long.
     */
    public abstract long measure(String startMark, String endMark);

    public abstract long timeOrigin();

    public abstract long traceDuration();

    public abstract long traceEndTime();

    public abstract String url();

    public abstract String title();

    public abstract long total();

    public abstract long ttfb();

    public abstract long fcp();

    public abstract long lcp();

    public abstract long inp();

    public abstract long si();

    public abstract long tbt();

    public abstract double cls();

    public abstract int rating();

    public abstract int score();

    /**
     * A failed HTTP response of a page resource.
     */
    public static class HttpError {
        /**
         * Public mutable fields with only the default constructor, so responseStatus and duration
         * stay 0 and the references stay null until set.
         */
        public String name;
        public String method;
        public JSONObject requestHeader;
        public JSONObject responseHeader;
        public int responseStatus;
        public String errorData;
        /**
         * Redirect responses are recorded here too, told apart by this flag.
         */
        public boolean isRedirect;
        public long duration;
    }

    /**
     * Load times of one resource, in milliseconds from the page's time origin.
     */
    public static class ResourceTiming {
        /**
         * Fixed at construction; the other two fields can be filled in later.
         */
        public final long interceptTime;
        /**
         * Stays 0 until assigned, as method stays null.
         */
        public long loadTime;
        public String method;

        public ResourceTiming(long interceptTime) {
            this.interceptTime = interceptTime;
        }
    }

    /**
     * Timing of one HTTP request made by the page.
     */
    public static class HttpTiming {
    }

    /**
     * Quota figures reported by the page: times in milliseconds, layout shift, rating and score.
     */
    public static class TimingQuota {
        /**
         * All quota fields default to 0 until the page reports them.
         */
        public long ttfb;
        public long lcp;
        public long inp;
        public long si;
        public long tbt;
        public double cls;
        public int rating;
        public int score;
    }
}
