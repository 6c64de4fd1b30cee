/*
 * Holds per-view flags that decide whether camera lifecycle events reach script subscribers, and
 * forwards enabled events to the view's subscription object from the registry.
 */
package com.evdavex.stable.camera2;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;

class CameraEvents {

    /**
     * All flags start false, so no event is sent until CameraComponent enables it.
     */
    private boolean scanCodeListening;
    private boolean stopListening;
    private boolean errorListening;
    private boolean initListening;

    private final CameraView view;

    private RefererListener context;
    /**
     * Looked up once in the constructor; when it is null every on-method does nothing.
     */
    private ScriptObject eventSink;

    public void setScanCodeListening(boolean enable) {
        this.scanCodeListening = enable;
    }

    public void setErrorListening(boolean errorListening) {
        this.errorListening = errorListening;
    }

    public void setInitListening(boolean initListening) {
        this.initListening = initListening;
    }

    public void setStopListening(boolean stopListening) {
        this.stopListening = stopListening;
    }

    /**
     * The error kind is not forwarded; subscribers receive the error event with a null argument.
     */
    public final void  onError(CameraError error){
        if(errorListening && eventSink!=null){
            eventSink.invokeFunction("error",null);
        }
    }

    public final void  onStop(){
        if(stopListening && eventSink!=null){
            eventSink.invokeFunction("stop",null);
        }
    }

    public final void  onInitDone(){
        if(initListening && eventSink!=null){
            eventSink.invokeFunction("initdone",null);
        }
    }

    public CameraEvents(RefererListener context, CameraView view) {
        this.context = context;
        this.view = view;
        eventSink = context.getRegistry().getSubscriptionsOf(view);
    }
}
