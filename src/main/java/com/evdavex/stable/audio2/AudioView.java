/*
 * AudioView owns a PlayerController from construction and creates two helpers lazily. The
 * MediaController bar is built on the first setControls call, and the AudioEventSender on the
 * first event-flag setter. The sender is built from the host registry's subscriptions for this
 * view and registered with the player only once. After that, flag changes just flip booleans on
 * the same sender. Play and pause both show the bar again with showControls(0) once it exists.
 */
package com.evdavex.stable.audio2;

import android.net.Uri;
import android.view.ViewGroup;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.player.MediaController;

/**
 * Layout hosting one audio element; playback is delegated to a PlayerController and the optional
 * control bar is a MediaController filling the layout.
 */
public class AudioView extends FlexContainer {
    /**
     * Supplies the Android context and the registry used to look up this view's subscriptions.
     */
    protected RefererListener host ;

    private MediaController controls;
    private PlayerController player;
    private AudioEventSender listener;

    public final void setLoop( boolean loop ) { player.setLoop( loop); }
    public final void setMuted( boolean muted ) { player.setMuted( muted ); }
    public final void setAutoPlay( boolean autoplay ) { player.setAutoPlay( autoplay );}
    public final void setVolume( float volume ) { player.setVolume( volume ); }
    public final void setPlaybackRate( float rate ) {
        player.setPlaybackRate( Float.valueOf( rate ) );
    }
    public final void setSource( Uri source ) { player.setSource( source );}
    public final void seekTo( int position ) { player.seekTo( position ); }
    public final void release() { player.release(); }

    public int  getCurrentPosition() {
        return player.getCurrentPosition();
    }
    public final int getDuration() {
        return player.getDuration();
    }
    public final float getVolume() { return player.getVolume(); }
    /**
     * A null rate means none was ever set, and it is reported as 1.
     */
    public final float getPlaybackRate() { return player.playbackRate != null ? player.playbackRate : 1f; }

    public final void pause() {
        player.pause();
        if( controls != null ) {
            controls.showControls(0);
        }
    }

    public final void play() {
        player.start();
        if( controls != null ) {
            controls.showControls(0);
        }
    }

    private void setControlsVisible( boolean visible ) {
        // The bar is created and added on the first call even when visible is false. Later calls
        // only change whether the player is linked to it.
        if( controls == null ) {
            controls = new MediaController( getContext() );
            controls.setBackgroundColor( 0xff484848 );
            controls.lockShowing();
            controls.hideFullscreenButton();
            FlexContainerParams lp = new FlexContainerParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            controls.setLayoutParams( lp );
            addView( controls );
        }
        if( player != null ) {
            // Passing null unlinks the bar from the player without removing it from the layout.
            player.setVideoView( visible ? controls : null );
        }
    }
    public final void setControls( boolean visible ) { setControlsVisible( visible ); }

    public final void setErrorEvents( boolean active ) {
        ensureEventSender();
        listener.setErrorEvents( active );
    }
    public final void setPauseEvents( boolean active ) {
        ensureEventSender();
        listener.setPauseEvents( active );
    }
    public final void setProgressEvents( boolean active ) {
        ensureEventSender();
        listener.setProgressEvents( active );
    }
    public final void setTimeUpdateEvents( boolean active ) {
        ensureEventSender();
        listener.setTimeUpdateEvents( active );
    }
    public final void setPlayEvents( boolean active ) {
        ensureEventSender();
        listener.setPlayEvents( active );
    }
    public void setEndedEvents( boolean active ) {
        ensureEventSender();
        listener.setEndedEvents( active );
    }
    public final void setWaitingEvents( boolean active ) {
        ensureEventSender();
        listener.setWaitingEvents( active );
    }
    private void ensureEventSender() {
        // Only the first event setter builds the sender and hands it to the player, so every later
        // setter updates that one instance.
        if( listener == null ) {
            listener = new AudioEventSender( host.getRegistry().getSubscriptionsOf( this ) );
            player.setListener( listener );
        }
    }
    public AudioView(RefererListener host ) {
        super( host.getContext());
        this.host = host; ;

        // Created eagerly, but the underlying AudioPlayer does not exist until the first start.
        player = new PlayerController( host.getContext() );
    }

    @Override
    public String toString() {
        return "[audio]";
    }
}
