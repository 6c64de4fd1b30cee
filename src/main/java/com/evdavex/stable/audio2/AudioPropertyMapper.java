/*
 * Maps script-side audio properties onto an AudioView. Reads of currentTime, duration and speed
 * are answered from the view, and any other name goes to the superclass. write walks every key in
 * the incoming map and applies the names it knows. Each setter skips its key when the typed getter
 * returns null. Time crosses this boundary in seconds while the view works in milliseconds, and
 * source strings with no scheme are resolved through the host's resolver.
 */
package com.evdavex.stable.audio2;

import android.net.Uri;
import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;

public class AudioPropertyMapper extends ComponentModule<AudioView> {
    public AudioPropertyMapper(RefererListener host) {
        super(host);
    }

    private Object getCurrentTime( AudioView widget ) {
        // Integer division truncates, so a position of 65,400 ms reads as 65.
        return widget.getCurrentPosition() / 1000 ;
    }

    private Object getDuration( AudioView widget ) {
        return widget.getDuration() ;
    }

    private Object getSpeed( AudioView widget ) {
        // The view reports 1 when no rate has been set.
        return widget.getPlaybackRate() ;
    }

    @Override
    public Object read( AudioView widget, String name ) {
        switch( name ) {
            case "currentTime" : return getCurrentTime( widget ) ;
            case "duration" : return getDuration( widget ) ;
            case "speed"  : return getSpeed( widget  ) ;
        }
        return super.read( widget, name );
    }

    /**
     * Unknown names are ignored. loop and muted use break instead of return, which has the same
     * effect because nothing follows the switch.
     */
    protected void setProperty(String name, JsonMap values, AudioView widget) {
        switch( name ) {
            case "src" : setSrc( widget, values ) ; return;
            case "controls" : setControls( widget, values ) ; return;
            case "currentTime" : setCurrentTime( widget, values ) ; return;
            case "loop" : setLoop( widget, values ) ; break;
            case "muted" : setMuted( widget, values ) ; break;
            case "playbackRate" : setPlaybackRate( widget, values ) ; return;
            case "autoplay" : setAutoplay( widget, values ) ; return;
        }
    }

    private void setAutoplay( AudioView widget, JsonMap values ) {
        Boolean autoplay = values.getBoolean( "autoplay" );
        if( autoplay != null ) {
            widget.setAutoPlay(autoplay.booleanValue());
        }
    }

    private void setControls( AudioView widget, JsonMap values ) {
        // Controls also set the layout display (0 flex, 1 none) and visibility; the element is
        // removed from layout when hidden.
        Boolean visible = values.getBoolean( "controls" ) ;
        if( visible!= null ) {
            widget.setControls(visible.booleanValue());
            if( visible ) {
                getViewProperties( widget ).setDisplay( 0 );
                widget.setVisibility( View.VISIBLE );
            } else {
                getViewProperties( widget ).setDisplay( 1 );
                widget.setVisibility( View.GONE );
            }
            // Requests a new layout so the changed display and visibility take effect.
            widget.requestLayout();
        }
    }



    private void setCurrentTime( AudioView widget, JsonMap values ) {
        Integer time = values.getInteger( "currentTime" ) ;
        if( time != null ) {
            // Converts seconds to milliseconds, so 12 becomes 12,000. Values above 2,147,483
            // seconds overflow int.
            widget.seekTo( time.intValue() * 1000 );
        }
    }

    private void setLoop( AudioView widget, JsonMap values ) {
        Boolean loop = values.getBoolean( "loop" ) ;
        if( loop != null ) {
            widget.setLoop( loop );
        }
    }

    private void setMuted( AudioView widget, JsonMap values ) {
        Boolean muted = values.getBoolean( "muted" ) ;
        if( muted != null ) {
            widget.setMuted( muted );
        }
    }

    private void setPlaybackRate( AudioView widget, JsonMap values ) {
        Float rate = values.getFloat( "playbackRate" ) ;
        if( rate != null ) {
            widget.setPlaybackRate( rate.floatValue() );
        }
    }

    private void setSrc( AudioView widget, JsonMap values ) {
        // A missing key leaves the current source alone. An empty string, or a value
        // PathUtils.isData accepts, clears it by passing null.
        if( values.isSet( "src" ) ) {
            String src = values.getString( "src" );
            Uri uri = StringUtils.isEmpty( src ) || PathUtils.isData( src ) ? null : resolveUri( src );
            widget.setSource( uri );
        }
    }

    private Uri resolveUri(String url ) {
        Uri result = Uri.parse( url );
        // A string with no scheme, such as "sounds/a.mp3", is passed through the host resolver and
        // parsed again. Strings that have a scheme are used as they are.
        if( result.isRelative() ) {
            result = Uri.parse( getHost().getResolver().resolve( url ) );
        }
        return result ;
    }

    @Override
    public void write(AudioView widget, JsonMap values) {
        // Keys are applied in keySet iteration order, and each setter reads only its own key from
        // the map.
        for( String name : values.keySet() ) {
            setProperty( name, values, widget );
        }
    }

}
