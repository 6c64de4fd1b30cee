/*
 * Subclass of ViewportBase that re-exposes its has* queries through plain super calls. It gives
 * setViewBox a Viewport return type so calls can be chained.
 */
package com.evdavex.stable.svg;

import com.evdavex.stable.render.ViewportBase;

public class Viewport extends ViewportBase {

    @Override
    public boolean hasAspectRatio() {
        return super.hasAspectRatio();
    }

    /**
     * 设置 viewBox 并返回自身（支持链式调用）
     */
    public Viewport setViewBox(float minX, float minY, float width, float height) {
        // The cast succeeds only if applyViewBox returns this object or another Viewport.
        return (Viewport) super.applyViewBox(minX, minY, width, height);
    }

    @Override
    public boolean hasStyle() {
        return super.hasStyle();
    }

    @Override
    public boolean hasTarget() {
        return super.hasTarget();
    }

    @Override
    public boolean hasView() {
        return super.hasView();
    }

    @Override
    public boolean hasViewBox() {
        return super.hasViewBox();
    }

    @Override
    public boolean hasViewPort() {
        return super.hasViewPort();
    }
}
