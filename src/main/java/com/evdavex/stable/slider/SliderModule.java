/*
 * Binds the "slider" component type. It creates a Slider with its own SliderListener, routes
 * properties through one SliderProperties, exposes stepUp, stepDown and getValue to scripts, and
 * switches the listener's event flags when setCustomProperty names an event.
 */
package com.evdavex.stable.slider;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;

public class SliderModule extends ViewComponent<Slider> {
    /**
     * These names must match the cases in invokeCustomMethod.
     */
    private static String[] methodNames = {"stepUp", "stepDown","getValue"};

    private final SliderProperties mapper;
    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(methodNames, null);
    }

    @Override
    public String getType() {
        return "slider";
    }

    public SliderModule(RefererListener context) {
        super(context);
        mapper = new SliderProperties(context);
    }

    @Override
    public SliderProperties getAccessor(Slider view) {
        return mapper;
    }

    @Override
    public Slider createView(JsonMap properties) {
        Slider slider = new Slider(getContext());
        // The listener must be set here, because dispatchEvent reads it back from the slider.
        slider.setListener(new SliderListener(getHost()));
        return slider;
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap options = new JsonMap();
        options.putValue("height", 31);
        options.putValue("width", 160);
        return options;
    }

    /**
     * Event names other than "changing" and "change" are ignored.
     */
    protected void dispatchEvent(Slider slider, String eventType, boolean shouldHandle) {
        SliderListener listener = slider.getListener();
        switch (eventType) {
            case "changing":
                listener.setNotifyChanging(shouldHandle);
                break;
            case "change":
                listener.setNotifyChange(shouldHandle);
                break;
        }
    }

    @Override
    public void setCustomProperty(String key, Slider view, String eventName, boolean isEnabled) {
        dispatchEvent(view, eventName, isEnabled);
    }

    @Override
    public Object invokeCustomMethod(Slider view, String methodName, JsonMap args, CallbackHandle callbackHandler) {
        // Counts are floored, so 2.7 moves two positions and a missing argument moves one. The
        // moves are in positions, not value units, and unknown method names return null.
        switch(methodName) {
            case "stepUp":
                Float stepFactorUp = args.getFloat("js_parameters", 1.0f);
                view.incrementProgress((int) Math.floor(stepFactorUp));
                break;
            case "stepDown":
                Float stepFactorDown = args.getFloat("js_parameters", 1.0f);
                view.decrementProgress((int) Math.floor(stepFactorDown));
                break;
            case "getValue":
                return view.getValue();
        }
        return null;
    }

    @Override
    public void bindArgs(String key, Slider view, JsonMap args) {
        // write applies every recognised key in args, not only backgroundColor; the colour key is
        // then removed so the base binding does not handle it again.
        if (args.hasKey("backgroundColor")) {
            getAccessor(view).write(view, args);
            args.remove("backgroundColor");
        }
        super.bindArgs(key, view, args);
    }

}
