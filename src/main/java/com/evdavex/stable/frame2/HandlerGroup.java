package com.evdavex.stable.frame2;

import java.util.ArrayList;

public class HandlerGroup extends ArrayList<EventHandlers.EventHandler> {

    private static final long serialVersionUID = -2568467951674817189L;

    private boolean persistent;

    public boolean getPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

}
