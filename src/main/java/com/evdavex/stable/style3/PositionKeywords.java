/*
 * Maps the five position words to Android Gravity constants and returns null for anything else,
 * including null once it becomes "", so callers such as DisplayKeywords can go on to try other
 * keyword sets.
 */
package com.evdavex.stable.style3;

import android.view.Gravity;

public class PositionKeywords {


    public static Integer parsePosition(String markup) {

        if(markup == null) {
            markup = "";
        }
        int out;
        switch (markup) {
            case "center":
                out = Gravity.CENTER;
                break;
            case "top":
                out = Gravity.TOP;
                break;
            case "left":
                out = Gravity.LEFT;
                break;
            case "bottom":
                out = Gravity.BOTTOM;
                break;
            case "right":
                out = Gravity.RIGHT;
                break;
            default:
                return null;
        }
        return out;
    }

}
