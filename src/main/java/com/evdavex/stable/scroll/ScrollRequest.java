/*
 * Queue of scroll requests made before a ScrollComponent is attached. It holds a view id and two
 * offsets, and applyPendingRequest clears each one after it runs.
 */
package com.evdavex.stable.scroll;

public class ScrollRequest {
    String viewId;
    int offsetY;
    int offsetX;

    // Integer.MAX_VALUE marks an offset that has not been requested
    public ScrollRequest() {
        this.offsetX = Integer.MAX_VALUE;
        this.offsetY = Integer.MAX_VALUE;
        this.viewId = null;
    }

    /**
     * True only when all three parts are unset, which lets applyPendingRequest skip posting.
     */
    public boolean isIdle() {
        return !hasOffsetX() && !hasOffsetY() && !hasViewId();
    }

    public boolean hasViewId() {
        return viewId != null;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    public boolean hasOffsetY() {
        return offsetY != Integer.MAX_VALUE;
    }

    public boolean hasOffsetX() {
        return offsetX != Integer.MAX_VALUE;
    }
}
