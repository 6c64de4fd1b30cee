/*
 * Registers the "refresh" component type: it builds RefreshHeaderView instances and hands every
 * one the same RefreshHeaderParser for property writes. The custom properties "statechange" and
 * "pulling" switch on script events for a view. Both go through one RefreshEventForwarder, created
 * lazily and installed as the view's StateListener. When the view reports pull or state callbacks,
 * the forwarder fills an EventDetail and calls the matching function on the view's subscription
 * object, but only for the event kinds whose flag is set.
 */
package com.evdavex.stable.refresh;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.style.StyleManager;

public class RefreshHeaderManager extends ViewComponent<RefreshHeaderView> {

    /**
     * Built once in the constructor; getAccessor returns it whatever view is passed.
     */
    private final RefreshHeaderParser parser;

    @Override
    public RefreshHeaderView createView(JsonMap initialProps) {
        return new RefreshHeaderView(getHost());
    }

    @Override
    public RefreshHeaderParser getAccessor(RefreshHeaderView view) {
        return parser;
    }

    public RefreshHeaderManager(RefererListener app) {
        super(app);
        parser = new RefreshHeaderParser(app);
    }

    @Override
    public String getType() {
        return "refresh";
    }

    /**
     * Reusing the forwarder already on the view keeps both flags on one object. Making a new one
     * per property would replace the listener and lose the other flag. The cast requires that any
     * listener already set on the view is a RefreshEventForwarder.
     */
    private RefreshEventForwarder getOrCreateEmitter(RefreshHeaderView bar) {
        RefreshEventForwarder emitter = (RefreshEventForwarder)bar.getListener();
        if (emitter == null) {
            // The subscription object is looked up only once, when the forwarder is made. If it is
            // null, the forwarder never emits anything.
            ScriptObject node = getHost().getRegistry().getSubscriptionsOf(bar);
            emitter = new RefreshEventForwarder(node);
            bar.setListener(emitter);
        }
        return emitter;
    }

    @Override
    public void setCustomProperty(String sign, RefreshHeaderView bar, String name, boolean enabled) {
        // Any other name falls through to the base component's handling.
        if ("statechange".equals(name)) {
            applyStateChange(sign, bar, name, enabled);
        } else if ("pulling".equals(name)) {
            applyPulling(sign, bar, name, enabled);
        } else {
            super.setCustomProperty(sign, bar, name, enabled);
        }
    }

    private void applyPulling(String sign, RefreshHeaderView bar, String name, boolean enabled) {
        RefreshEventForwarder emitter = getOrCreateEmitter(bar);
        emitter.setPullingEnabled(enabled);
    }

    private void applyStateChange(String sign, RefreshHeaderView bar, String name, boolean enabled) {
        RefreshEventForwarder emitter = getOrCreateEmitter(bar);
        emitter.setStateEnabled(enabled);
    }

    /**
     * Turns the view's StateListener callbacks into "pulling" and "statechange" script calls, each
     * gated by its own flag.
     */
    class RefreshEventForwarder implements StateListener {

        boolean stateEnabled;
        boolean pullingEnabled;

        ScriptObject eventSink;
        /**
         * A single EventDetail is reused for every event. Each callback clears it first, so a
         * "distance" key from a pull does not remain in a later statechange.
         */
        EventDetail payload;

        void setStateEnabled(boolean enabled) {
            this.stateEnabled = enabled;
        }

        RefreshEventForwarder(ScriptObject eventSink) {
            this.eventSink = eventSink;
            this.payload = new EventDetail();
        }

        void setPullingEnabled(boolean enabled) {
            this.pullingEnabled = enabled;
        }

        @Override
        public void onPulling(int offset) {
            if (pullingEnabled && eventSink != null) {
                payload.clear();
                // The sign of the offset is dropped before the pixel conversion, so offsets of
                // -120 and 120 both report convertIntPx(120).
                payload.put("distance", StyleManager.convertIntPx(Math.abs(offset)));
                eventSink.invokeFunctionWithArgs("pulling", payload);
            }
        }

        @Override
        public void onStateChanged(int state) {
            if (stateEnabled && eventSink != null) {
                payload.clear();
                // Only 0 maps to "normal"; every other value, 2 included, is reported as
                // "dragging".
                payload.put("state", state == 0 ? "normal" : "dragging");
                eventSink.invokeFunctionWithArgs("statechange", payload);
            }
        }

        /**
         * Deliberately emits no event.
         */
        @Override
        public void onForceRefresh() {

        }

        @Override
        public void onRefreshing() {
            if (stateEnabled && eventSink != null) {
                payload.clear();
                payload.put("state", "refreshing");
                eventSink.invokeFunctionWithArgs("statechange", payload);
            }
        }

        /**
         * A release is reported to script as a return to "normal".
         */
        @Override
        public void onRelease() {
            if (stateEnabled && eventSink != null) {
                payload.clear();
                payload.put("state", "normal");
                eventSink.invokeFunctionWithArgs("statechange", payload);
            }
        }
    }
}
