/*
 * Mutable holder of a page's state, index and duration plus a reversed flag. Factory methods fill
 * in normal defaults, which depend on compatible mode, or hidden values, where state -1 marks a
 * hidden page. merge returns a new instance taken from the other state when that state is
 * reversed, and otherwise from this one with its index resolved.
 */
package com.evdavex.stable.web2;

import com.evdavex.stable.animation2.AnimationHelper;
import com.evdavex.stable.runtime.RuntimeMode;

/**
 * State snapshot for page view including animation data.
 */
public class PageState {
    public int state;
    private boolean reversed;
    public int index;
    public long duration;

    /**
     * Fields start at zero and reversed starts false until set.
     */
    public PageState() {
    }

    /**
     * Create a PageState with specified values.
     */
    public static PageState create(int state, int index, long duration) {
        PageState ps = new PageState();
        ps.state = state;
        ps.index = index;
        ps.duration = duration;
        return ps;
    }

    /**
     * Create a PageState with default values.
     */
    public static PageState createDefault() {
        PageState ps = new PageState();
        ps.initDefault();
        return ps;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Create a hidden PageState.
     */
    public static PageState createHidden() {
        PageState ps = new PageState();
        ps.initHidden();
        return ps;
    }

    public boolean isHidden() {
        // Hidden depends only on state; index and duration are ignored.
        return this.state == -1;
    }

    /**
     * Merge from another PageState. If the other is reversed, use its values.
     */
    public PageState merge(PageState other) {
        PageState ps = this;
        // A null or non-reversed other keeps this instance's values.
        boolean useOther = other != null && other.isReversed();
        int s = ps.state;
        // Only this instance's index goes through resolveStyle with fallback -1; an index taken
        // from other is used raw.
        int i = AnimationHelper.resolveStyle(ps.index, -1);
        long d = ps.duration;
        if (useOther) {
            s = other.state;
            i = other.index;
            d = other.duration;
        }
        // The result is a fresh instance, so its reversed flag is always false.
        return create(s, i, d);
    }

    public void initDefault() {
        // Compatible mode gives state 2 and duration 200; otherwise state 0 and duration 300, with
        // index 0 in both.
        if (RuntimeMode.isCompatibleMode()) {
            this.state = 2;
            this.index = 0;
            this.duration = 200L;
        } else {
            this.state = 0;
            this.index = 0;
            this.duration = 300L;
        }
    }

    public void initHidden() {
        this.state = -1;
        this.index = -1;
        this.duration = 300L;
    }
}
