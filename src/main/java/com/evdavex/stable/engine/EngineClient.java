/*
 * Plain holder: setSettings stores the object as given, and getColor returns the stored color,
 * which starts as null.
 */
package com.evdavex.stable.engine;

/**
 * Settings of a script page's engine, given by its container; getColor is the edge-effect color,
 * null for the theme's own.
 */
public class EngineClient {
    private Object settings;
    private Integer color;

    public void setSettings(Object settings) {
        this.settings = settings;
    }

    public Integer getColor() {
        return color;
    }
}
