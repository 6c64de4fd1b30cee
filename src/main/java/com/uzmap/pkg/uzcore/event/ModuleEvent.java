/*
 * Turns an Android key press into a named page event. The two-argument constructor looks the name
 * up through nameOf, so only the back, menu and two volume keys get a name. Any other key yields
 * an event whose name is null. All fields are final and set once.
 */
package com.uzmap.pkg.uzcore.event;

import android.view.KeyEvent;

/**
 * A key press handed to the pages of a window: its page event name (keyback, keymenu, volumeup,
 * volumedown) and the key code.
 */
public class ModuleEvent {

    public static final String KEY_BACK = "keyback";
    public static final String KEY_MENU = "keymenu";
    public static final String VOLUME_UP = "volumeup";
    public static final String VOLUME_DOWN = "volumedown";

    public final String name;
    public final int keyCode;
    public final KeyEvent keyEvent;

    public ModuleEvent(String name, int keyCode, KeyEvent keyEvent) {
        this.name = name;
        this.keyCode = keyCode;
        this.keyEvent = keyEvent;
    }

    /**
     * Example: KEYCODE_VOLUME_UP gives the name "volumeup", while KEYCODE_HOME gives a null name,
     * so callers must check name before dispatching it to a page.
     */
    public ModuleEvent(int keyCode, KeyEvent keyEvent) {
        this(nameOf(keyCode), keyCode, keyEvent);
    }

    /**
     * The page event of the key; null for keys pages do not hear.
     */
    public static String nameOf(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return KEY_BACK;
            case KeyEvent.KEYCODE_MENU:
                return KEY_MENU;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return VOLUME_UP;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return VOLUME_DOWN;
            default:
                return null;
        }
    }

    public String getName() {
        return name;
    }
}
