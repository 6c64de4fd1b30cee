/*
 * Holds the timing record of one page load. startNavigation clears everything and stamps
 * originTime, startTime and responseStart with one clock reading. markNavigationStart, markEnd and
 * markTraceEnd stamp later points, and total, fcp and traceDuration subtract pairs of stamps,
 * using the current time for any stamp still at zero. Resource timings are stored as offsets from
 * originTime, and HTTP errors take their duration from the matching resource. Web-vitals values
 * come from an optional TimingQuota and read 0 when it is absent. The getters hand out the live
 * collections.
 */
package com.evdavex.stable.log;

import android.webkit.ConsoleMessage;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 一个页面一旦加载，就会存在新的标示，例如总耗时、首次内容绘制耗时等。一个页面可能有多个资源，每个资源会记录加载耗时、拦截耗时等。
 * 开始加载新页面时先做页面清理工作，不然会存在数据累加现象，例如资源重复了。
 */
public class PagePerformance extends PerformanceContext {

    /**
     * A plain ArrayList, while the maps below are Hashtables. getConsoleList returns this same
     * list to callers.
     */
    private List<ConsoleMessage> consoleMessages = new ArrayList<>();
    private Map<String, String> jsTimings = new Hashtable<>();
    private Map<String, HttpError> httpErrors = new Hashtable<>();
    private Map<String, Long> marks = new Hashtable<>();
    private Map<String, ResourceTiming> resourceTimings = new Hashtable<>();
    private Map<String, HttpTiming> httpTimings = new Hashtable<>();

    private String title;
    private String url;
    private TimingQuota timingQuota;
    private boolean reuseMode;//是否复用模式

    private long startTime;
    private long endTime;
    private long traceEnd;
    /**
     * Set only by startNavigation and not reset by clear, so resource offsets keep measuring from
     * the last navigation start.
     */
    private long originTime;

    private long navigationStart;
    private long responseStart;


    @Override
    public final void clear() {
        this.resourceTimings.clear();
        this.jsTimings.clear();
        this.consoleMessages.clear();
        this.httpTimings.clear();
        this.marks.clear();
        this.httpErrors.clear();
        this.url = null;
        this.startTime = 0;
        this.endTime = 0;
        this.traceEnd = 0;
        this.responseStart = 0;
        this.navigationStart = 0;
        this.title = null;
        this.timingQuota = null;
        this.reuseMode = false;
    }

    @Override
    public final List<ConsoleMessage> getConsoleList() {
        return this.consoleMessages;
    }

    @Override
    public final Map<String, HttpError> getHttpErrors() {
        return this.httpErrors;
    }

    @Override
    public final Map<String, HttpTiming> getHttpTimings() {
        return this.httpTimings;
    }

    @Override
    public final Map<String, String> getJSTimings() {
        return this.jsTimings;
    }

    @Override
    public final Map<String, ResourceTiming> getResourceTimings() {
        return this.resourceTimings;
    }

    @Override
    public final TimingQuota getTimingQuota() {
        return this.timingQuota;
    }

    @Override
    public final String indexId() {
        StringBuilder builder = new StringBuilder();
        builder.append("P");
        // A null url yields "P0", and the same normalized url always gives the same id.
        builder.append(Math.abs((this.url != null ? this.url.hashCode() : 0)));
        return builder.toString();
    }

    @Override
    public final boolean isReuseMode() {
        return this.reuseMode;
    }

    @Override
    public final void mark(String name) {
        // Null or empty names are ignored, and marking a name again overwrites its time.
        boolean hasName = !StringUtils.isEmpty(name);
        if (hasName) {
            this.marks.put(name, Clock.nowMillis());
        }
    }

    @Override
    public final long measure(String startMark, String endMark) {
        Long start = this.marks.get(startMark);
        Long end = this.marks.get(endMark);
        // Returns 0 unless both marks exist. Example: a start at 1000 and an end at 1250 give 250,
        // and an end marked before its start gives a negative value.
        if (start != null && end != null) {
            return end.longValue() - start.longValue();
        }
        return 0;
    }

    @Override
    public final void setTimingQuota(TimingQuota timingQuota) {
        this.timingQuota = timingQuota;
    }

    @Override
    public final long timeOrigin() {
        return this.originTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("total=").append(total()).append(", ");
        builder.append("fcp=").append(fcp()).append(", ");
        builder.append("traceDuration=").append(traceDuration());
        return builder.toString();
    }

    @Override
    public final long traceDuration() {
        // Example: responseStart 1000, traceEnd unset and the clock at 1800 give 800. After
        // markTraceEnd the value stops growing.
        return traceEndOrNow() - responseStartOrNow();
    }

    @Override
    public final long traceEndTime() {
        return this.traceEnd;
    }

    @Override
    public final String url() {
        return this.url;
    }

    @Override
    public final long ttfb() {
        if (this.timingQuota != null) {
            return this.timingQuota.ttfb;
        }
        return 0;
    }

    @Override
    public final long total() {
        // Example: startTime 1000, endTime unset and the clock at 3500 give 2500. After clear,
        // both ends read the clock, giving about 0.
        return endTimeOrNow() - startTimeOrNow();
    }

    private String normalizeUrl(String url) {
        return UrlHelper.encodeValue(url);
    }

    private long startTimeOrNow() {

        // Zero, which clear and the field defaults leave, means unset and falls back to the
        // current time.
        if (this.startTime <= 0) {
            return Clock.nowMillis();
        }
        return this.startTime;
    }

    private long endTimeOrNow() {

        if (this.endTime <= 0) {
            return Clock.nowMillis();
        }
        return this.endTime;
    }

    private long traceEndOrNow() {
        if (this.traceEnd <= 0) {
            return Clock.nowMillis();
        }
        return this.traceEnd;
    }

    private long responseStartOrNow() {
        if (this.responseStart <= 0) {
            return Clock.nowMillis();
        }
        return this.responseStart;
    }

    private long navigationStartOrNow() {
        if (this.navigationStart <= 0) {
            return Clock.nowMillis();
        }
        return this.navigationStart;
    }

    public final String getCustomTitle() {
        return this.title;
    }

    @Override
    public final String title() {
        // Without a custom title, the page url is returned instead.
        if (this.title == null) {
            return this.url;
        }
        return this.title;
    }

    @Override
    public final double cls() {
        if (this.timingQuota != null) {
            return this.timingQuota.cls;
        }
        return 0;
    }

    @Override
    public final long fcp() {
        // Time from startTime to markNavigationStart. Example: a start of 1000 and a navigation
        // start of 1400 give 400.
        return navigationStartOrNow() - startTimeOrNow();
    }

    @Override
    public final long inp() {
        if (this.timingQuota != null) {
            return this.timingQuota.inp;
        }
        return 0;
    }

    @Override
    public final long lcp() {
        if (this.timingQuota != null) {
            return this.timingQuota.lcp;
        }
        return 0;
    }

    @Override
    public final int rating() {
        if (this.timingQuota != null) {
            return this.timingQuota.rating;
        }
        return 0;
    }

    @Override
    public final int score() {
        if (this.timingQuota != null) {
            return this.timingQuota.score;
        }
        return 0;
    }

    @Override
    public final long si() {
        if (this.timingQuota != null) {
            return this.timingQuota.si;
        }
        return 0;
    }

    @Override
    public final long tbt() {
        if (this.timingQuota != null) {
            return this.timingQuota.tbt;
        }
        return 0;
    }

    public final void markEnd() {
        this.endTime = Clock.nowMillis();
    }

    public final void markNavigationStart() {
        this.navigationStart = Clock.nowMillis();
    }

    public final void markTraceEnd() {
        this.traceEnd = Clock.nowMillis();
    }

    public final void markResourceLoaded(String name) {
        PerformanceContext.ResourceTiming resourceTiming = this.resourceTimings.get(name);
        if (resourceTiming != null) {
            // Stored as an offset from originTime. Names without a startResource entry are
            // ignored.
            resourceTiming.loadTime = Clock.nowMillis() - this.originTime;
        }
    }

    public final void startNavigation(String pageUrl) {
        clear();
        // The url is kept in encoded form, so updateUrl compares against the same encoding.
        this.url = normalizeUrl(pageUrl);
        long nowMillis = Clock.nowMillis();
        this.originTime = nowMillis;
        this.startTime = nowMillis;
        this.responseStart = nowMillis;
    }

    public final void updateUrl(String pageUrl) {
        String normalized = normalizeUrl(pageUrl);
        // With no url yet, or the same url again, startTime restarts as for a reload. A different
        // url replaces the url and keeps all timings. Example: with url A, updateUrl(A) resets
        // startTime, while updateUrl(B) only switches to B.
        if (this.url == null || this.url.equals(normalized)) {
            this.startTime = Clock.nowMillis();
        } else {
            this.url = normalized;
        }
    }

    public final void setCustomTitle(String title) {
        this.title = title;
    }

    public final void addHttpTiming(String name, PerformanceContext.HttpTiming httpTiming) {
        this.httpTimings.put(name, httpTiming);
    }

    public final void startResource(String name, String method) {
        // The start is recorded as an offset from originTime. A second start under the same name
        // replaces the earlier entry, including any load time.
        PerformanceContext.ResourceTiming resourceTiming = new PerformanceContext.ResourceTiming(Clock.nowMillis() - this.originTime);
        resourceTiming.method = method;
        this.resourceTimings.put(name, resourceTiming);
    }

    public final void addConsoleMessage(ConsoleMessage consoleMessage) {
        this.consoleMessages.add(consoleMessage);
    }

    public final void addHttpError(PerformanceContext.HttpError httpError) {
        String name = httpError.name;
        PerformanceContext.ResourceTiming resourceTiming = this.resourceTimings.get(name);
        if (resourceTiming != null) {
            // When a resource with the same name exists, duration becomes the current time minus
            // its interceptTime; otherwise the error's own duration is kept. An error with a
            // repeated name replaces the earlier one.
            httpError.duration = Clock.nowMillis() - resourceTiming.interceptTime;
        }
        this.httpErrors.put(httpError.name, httpError);
    }

    public final void addJsTiming(String name, String value) {
        this.jsTimings.put(name, value);
    }
}
