package com.evdavex.stable.color;

/**
 * Something with one main colour that can be read and set.
 */
public interface Colorable {

    void setColor(int color);

    int getColor();
}
