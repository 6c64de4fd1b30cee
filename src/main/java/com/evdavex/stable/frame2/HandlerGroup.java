/*
 * An ordered list of handlers registered under one event name, with a multiple flag that callers
 * set and read.
 */
package com.evdavex.stable.frame2;

import java.util.ArrayList;

public class HandlerGroup extends ArrayList<EventHandlers.EventHandler> {

    private static final long serialVersionUID = -2568467951674817189L;

    private boolean multiple;

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

}
