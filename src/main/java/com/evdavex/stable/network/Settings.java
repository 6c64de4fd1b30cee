/*
 * Process-wide on/off flag held in a lazily created singleton. initialize takes effect only before
 * the first getInstance or initialize call; after that, setEnabled is the way to change it.
 * getInstance creates the instance enabled by default.
 */
package com.evdavex.stable.network;

public class Settings {
    private static Settings instance;
    private boolean enabled;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings(true);
        }

        return instance;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static final void initialize(boolean enabled) {
        if (instance == null) {
            instance = new Settings(enabled);
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private Settings(boolean enabled) {
        this.enabled = enabled;
    }
}
