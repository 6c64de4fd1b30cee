/*
 * Keeps event handlers grouped by event name in a synchronized Hashtable, one HandlerGroup per
 * event, where a group holds either one handler or many.
 */
package com.evdavex.stable.frame2;

import java.util.Hashtable;

public class ListenerRegistry {

    private Hashtable<String, HandlerGroup> handlers =
            new Hashtable<String, HandlerGroup>();

    public final void clearAll() {
        handlers.clear();
    }

    public final boolean hasHandler(Object event) {
        return handlers.containsKey(event);
    }

    /**
     * Creates and stores an empty group when none exists, so hasHandler returns true for that
     * event afterwards.
     */
    public final HandlerGroup getHandlerGroup(String event) {
        return getOrCreateGroup(event);
    }

    // app intents and handlers that ask for it keep every registered handler
    private boolean prepareHandler(String event, EventHandlers.EventHandler handler, HandlerGroup group) {
        if ("appintent".equals(event) || handler.allowsMultiple()) {
            group.setMultiple(true);
        }

        return group.isMultiple();
    }

    /**
     * A group not marked multiple holds a single handler, so any existing handler is cleared
     * before the new one is added; a group already marked multiple keeps its handlers.
     */
    public final EventHandlers.EventHandler addHandler(String event, EventHandlers.EventHandler handler) {
        HandlerGroup group = getOrCreateGroup(event);
        if (!prepareHandler(event, handler, group)) {
            if (group.size() > 0) {
                group.clear();
            }
        }

        group.add(handler);
        return handler;
    }

    private HandlerGroup getOrCreateGroup(String event) {
        HandlerGroup group = handlers.get(event);
        if (group == null) {
            group = new HandlerGroup();
            handlers.put(event, group);
        }
        return group;
    }

    public final HandlerGroup removeGroup(String event) {
        return handlers.remove(event);
    }
}
