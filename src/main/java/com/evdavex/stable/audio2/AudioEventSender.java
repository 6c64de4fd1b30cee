/*
 * Forwards player events to a script-side subscription object, keeping one flag per event kind.
 * Every flag starts false until its setter turns it on. Each send method does nothing unless its
 * flag is set and the listener is non-null. Pause and play go out through emitEvent with no
 * payload. Ended and error go through invokeFunctionWithArgs with no payload. Progress and time
 * updates also use invokeFunctionWithArgs and reuse the single eventData instance, overwriting its
 * entries before each call.
 */
package com.evdavex.stable.audio2;

import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

class AudioEventSender {
    private ScriptObject listener;
    private final EventDetail eventData = new EventDetail() ;
    private boolean errorEvents;
    private boolean pauseEvents;
    private boolean progressEvents;
    private boolean endedEvents;
    private boolean timeUpdateEvents;
    private boolean playEvents;
    private boolean waitingEvents;

    AudioEventSender( ScriptObject sender) {
        listener = sender;

    }

    public void sendEnded() {
        if( endedEvents && listener != null ) {
            listener.invokeFunctionWithArgs("ended", null);
        }
    }

    public void sendError(String message ) {
        if( errorEvents && listener != null ) {
            listener.invokeFunctionWithArgs( "error", null );
        }
    }

    public void sendPause() {
        if( pauseEvents && listener != null ) {
            listener.emitEvent( "pause", null );
        }
    }

    public void sendPlay() {
        if( playEvents && listener != null ) {
            listener.emitEvent( "play", null );
        }
    }

    /**
     * buffered carries the buffering percentage that PlayerController receives from the player.
     */
    public void sendProgress( int buffered ) {
        if( progressEvents && listener != null ) {
            eventData.put("buffered", Integer.valueOf(buffered) );
            listener.invokeFunctionWithArgs("progress", eventData );
        }
    }

    /**
     * Both values arrive in whole seconds. For example, a position of 65,400 ms and a duration of
     * 180,000 ms are sent as 65 and 180.
     */
    public void sendTimeUpdate( int currentTime, int duration ) {
        if( timeUpdateEvents && listener != null ) {
            eventData.put("currentTime", Integer.valueOf(currentTime) );
            eventData.put("duration", Integer.valueOf(duration) );
            listener.invokeFunctionWithArgs("timeupdate", eventData );
        }
    }

    public void setEndedEvents(boolean endedEvents) {
        this.endedEvents = endedEvents;
    }

    public void setErrorEvents( boolean errorEvents ) {
        this.errorEvents = errorEvents;
    }

    public void setPauseEvents( boolean pauseEvents ) {
        this.pauseEvents = pauseEvents;
    }

    public void setProgressEvents(boolean progressEvents) {
        this.progressEvents = progressEvents;
    }

    public void setPlayEvents(boolean playEvents) {
        this.playEvents = playEvents;
    }

    public void setWaitingEvents(boolean waitingEvents) {
        this.waitingEvents = waitingEvents;
    }

    public void setTimeUpdateEvents(boolean active) {
        timeUpdateEvents = active ;
    }
}
