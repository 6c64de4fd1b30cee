/*
 * Exposes Timer to scripts as the "$timer" module. create builds a fresh Timer on each call
 * without reading type or params, and every timer's attributes go through one
 * TimerAttributeParser. invokeWithArgs maps "start" to start and both "cancel" and "dispose" to
 * cancel. release also cancels, so a released timer stops posting ticks. Unknown method names do
 * nothing, and every call returns null.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.module.JsModule;
import com.evdavex.stable.operator.Accessor;

public class TimerElement extends JsModule<Timer> {

    /**
     * One parser is shared by all timers; it keeps no fields of its own.
     */
    private TimerAttributeParser attributeHandler = new TimerAttributeParser();

    public TimerElement(RefererListener host) {
        super(host);
    }

    @Override
    public String getModuleName() {
        return "$timer";
    }

    @Override
    public Timer create(String type, JsonMap params) {
        return new Timer(getHost());
    }

    @Override
    public Accessor<Timer> getAccessor(Timer target) {
        return attributeHandler;
    }

    @Override
    public void release(Timer target) {
        target.cancel();
    }

    @Override
    public Object invokeWithArgs(Timer target, String method, JsonMap params, CallbackHandle callback) {
        switch (method) {
            case "start":
                target.start();
                break;
            case "cancel":
            case "dispose":
                target.cancel();
                break;
        }
        return null;
    }
}
