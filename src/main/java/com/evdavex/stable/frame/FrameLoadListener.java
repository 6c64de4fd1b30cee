/*
 * Forwards frame-loaded callbacks to a script object as a named event carrying the frame's index
 * and name, but only after setEnabled(true), since a new listener starts disabled.
 */
package com.evdavex.stable.frame;

import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.task.FrameListener;

class FrameLoadListener implements FrameListener {

    final String eventName;
    final ScriptObject sink;
    boolean enabled;

    void setEnabled( boolean  enabled){
        this.enabled=enabled;
    }
    FrameLoadListener(ScriptObject sink, String eventName) {
        this.sink=sink;
        this.eventName=eventName;
    }

    @Override
    public void onFrameLoaded(int index, String name) {
        // A null sink drops the event even while enabled.
        if (enabled&&sink!=null){
            EventDetail data=new EventDetail();
            data.put("index",index);
            data.put("name",name);
            sink.invokeFunction(eventName,data);
        }
    }
}
