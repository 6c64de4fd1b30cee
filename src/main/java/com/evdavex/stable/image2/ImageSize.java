/*
 * A float width and height whose public fields stay writable after construction.
 */
package com.evdavex.stable.image2;

/**
 * A width and height in pixels.
 */
public class ImageSize {
    public float width;
    public float height;

    public ImageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
