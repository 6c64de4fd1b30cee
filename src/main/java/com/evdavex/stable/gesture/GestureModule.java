/*
 * Operator registered under the type "gesture". create builds a new listener on each call,
 * ignoring id and options. Its onTouch returns false, so the event is not consumed and goes on to
 * other handlers. release does nothing.
 */
package com.evdavex.stable.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.AbstractOperator;

public class GestureModule extends AbstractOperator<GestureListener>{

    RefererListener runtime;

    public GestureModule(RefererListener runtime) {
        this.runtime = runtime;
    }

    @Override
    public String getType() {
        return "gesture";
    }

    @Override
    public void release(GestureListener component) {

    }

    @Override
    public GestureListener create(String id, JsonMap options) {
        GestureListener gesture = new GestureListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };
        return gesture;
    }
}
