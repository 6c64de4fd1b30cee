/*
 * Thin wrapper around an SvgRenderer. load parses bytes into a renderer, and every getter, setter
 * and render call delegates to it.
 */
package com.evdavex.stable.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.evdavex.stable.render.SvgRenderer;

public class SvgDocument {

    private SvgRenderer document;

    public RectF getBounds() {
        return document.getBounds();
    }

    public float getWidth() {
        return document.getWidth();
    }

    /**
     * Parse errors surface as SvgParseException from SvgRenderer.load.
     */
    public static SvgDocument load(byte[] data) throws SvgParseException {
        return new SvgDocument(SvgRenderer.load(data));
    }

    public void setDpi(float dpi) {
        document.setDpi(dpi);
    }

    public void render(Canvas canvas, Viewport renderViewport) {
        document.render(canvas, renderViewport);
    }

    public void setScale(float scale) {
        document.setScale(scale);
    }

    public void setPreserveAspectRatio(PreserveAspectRatio preserveAspectRatio) {
        document.setPreserveAspectRatio(preserveAspectRatio);
    }

    public void setViewBox(float minX, float minY, float vbWidth, float vbHeight) {
        document.setViewBox(minX, minY, vbWidth, vbHeight);
    }

    /**
     * Private, so instances come only from load.
     */
    private SvgDocument(SvgRenderer document) {
        this.document = document;

    }

    public float getHeight() {
        return document.getHeight();
    }
}
