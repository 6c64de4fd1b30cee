/*
 * Turns SeekBar callbacks into "changing" and "change" events for the slider's subscribers. Each
 * event is sent only while its flag is on; both flags start off and are switched by SliderModule.
 */
package com.evdavex.stable.slider;

import android.widget.SeekBar;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.EventDetail;

class SliderListener implements SeekBar.OnSeekBarChangeListener {
    private final RefererListener runtime;
    private boolean notifyChanging;
    private boolean notifyChange;

    SliderListener(RefererListener runtime) {
        this.runtime = runtime;
    }

    final void setNotifyChanging(boolean enabled) {
        this.notifyChanging = enabled;
    }

    final void setNotifyChange(boolean enabled) {
        this.notifyChange = enabled;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven moves count, so programmatic changes from setValue, stepUp or stepDown
        // send nothing. The value sent is the snapped one from getValue.
        if (notifyChanging) {
            if (fromUser) {
                EventDetail detail = new EventDetail();
                Object value = ((Slider) seekBar).getValue();
                detail.put("value", value);
                runtime.getRegistry().getSubscriptionsOf(seekBar).dispatch("changing", detail);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent once at the end of each drag, whether or not the value moved.
        if (notifyChange) {
            EventDetail detail = new EventDetail();
            Object value = ((Slider) seekBar).getValue();
            detail.put("value", value);
            runtime.getRegistry().getSubscriptionsOf(seekBar).dispatch("change", detail);
        }
    }
}
