/*
 * Names the user inputs a page can subscribe to; each constant carries the event name its page
 * event uses.
 */
package com.uzmap.pkg.uzcore;

import android.view.KeyEvent;

/**
 * User input a page can listen to.
 */
public class UserInput {

    public enum Action {
        LONG_PRESS("longpress"),
        BACK("keyback"),
        MENU("keymenu");

        /**
         * The name the page event is raised under; for example, BACK is raised as "keyback".
         */
        public final String eventName;

        Action(String eventName) {
            this.eventName = eventName;
        }
    }

    /**
     * Keys the system keeps for itself; pages never see them.
     */
    public static boolean isReservedKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_ENDCALL:
                return true;
            default:
                return false;
        }
    }
}
