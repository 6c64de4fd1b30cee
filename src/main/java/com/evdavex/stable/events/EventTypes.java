/*
 * Groups event names into kinds: input or change count as input, and click or tap count as click.
 */
package com.evdavex.stable.events;

public class EventTypes {

    public static boolean isInputEvent(String eventType) {
        return "input".equals(eventType) || "change".equals(eventType);
    }

    public static boolean isClickEvent(String eventType) {
        return "click".equals(eventType) || "tap".equals(eventType);
    }
}
