/*
 * Connects the "audio" component type to AudioView. It creates a view for each element and passes
 * property reads and writes to a single AudioPropertyMapper that every view of this component
 * shares. Event-subscription toggles and the play and pause method calls go to the view, and
 * release frees the player. The default options give a 300 by 44 pixel box with display none, so
 * the element stays out of layout until its controls are switched on.
 */
package com.evdavex.stable.audio2;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;

public class AudioComponent extends ViewComponent<AudioView> {
    final private AudioPropertyMapper propertyMapper ;
    /**
     * Event names handed to ViewUtils.createBindingSpec by getBridgeObject.
     */
    private static String[] EVENTS = { "play", "pause" };

    public AudioComponent( RefererListener host ) {
        super( host );
        propertyMapper = new AudioPropertyMapper( host ) ;
    }

    @Override
    public Accessor<AudioView> getAccessor(AudioView audio) {
        // The same mapper instance is returned whatever view is passed in.
        return propertyMapper;
    }

    @Override
    public String getType() {
        return "audio" ;
    }

    @Override
    public void release( AudioView audio ) {
        audio.release();
    }

    @Override
    public AudioView createView(JsonMap options ) {
        return new AudioView(getHost());
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap properties = new JsonMap();
        properties.putValue( "width", "300px" );
        properties.putValue( "height", "44px" );
        properties.putValue( "display", "none" );
        return properties;
    }

    @Override
    public void setCustomProperty(String category, AudioView audio, String name, boolean active) {
        // Each recognised name turns one kind of event report on or off in the view's event
        // sender. Any other name falls through to the superclass.
        switch( name ) {
            case "play" : audio.setPlayEvents( active ) ; return;
            case "pause" : audio.setPauseEvents( active ) ; return;
            case "progress" : audio.setProgressEvents( active ) ; return;
            case "ended" : audio.setEndedEvents( active ) ; return;
            case "error" : audio.setErrorEvents( active ) ; return;
            case "waiting" : audio.setWaitingEvents( active ) ; return;
            case "timeupdate" : audio.setTimeUpdateEvents( active ) ; return;
        }
        super.setCustomProperty(category, audio, name, active);
    }

    @Override
    public Object invokeCustomMethod(AudioView audio, String method, JsonMap properties, CallbackHandle callback) {
        // Only play and pause act. Every method name returns null, and the callback is not invoked
        // here.
        switch( method ) {
            case "play" : audio.play() ; return null;
            case "pause" : audio.pause() ; return null;
        }

        return null ;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(EVENTS, null);
    }
}
