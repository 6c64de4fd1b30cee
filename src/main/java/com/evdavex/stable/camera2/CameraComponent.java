/*
 * Binds the camera view to scripts: it creates a CameraView per element, registers it for activity
 * results, and routes option writes to one shared CameraOptionsHandler. Script event names toggle
 * flags on a CameraEvents object that is created lazily and stored on the view. Bridged method
 * calls are dispatched to the view by name. On release the view is unregistered from results
 * before its camera stops.
 */
package com.evdavex.stable.camera2;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.camera.AspectRatio;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.events.ObjectList;
import com.evdavex.stable.operator.Accessor;

import java.util.Set;

public class CameraComponent extends ViewComponent<CameraView> {

    /**
     * Names exposed to scripts through getBridgeObject; each must match a case in
     * invokeCustomMethod, or a call to it falls through and returns null.
     */
    private static String[] methodNames = {
            "takePhoto",
            "startRecord",
            "stopRecord",
            "getSupportAspectRatio",
            "setAspectRatio",
    };

    private final CameraOptionsHandler optionsHandler;

    public CameraComponent(RefererListener context) {
        super(context);
        optionsHandler = new CameraOptionsHandler(context);
    }

    @Override
    public String getType() {
        return "camera";
    }

    @Override
    public CameraView createView(JsonMap options) {
        CameraView view = new CameraView(getHost());
        // Registering here lets onResult resume or stop the camera; release removes the
        // registration again.
        getHost().addResultListener(view);
        return view;
    }

    @Override
    public Accessor getAccessor(CameraView view) {
        return getOptionsHandler(view);
    }

    /**
     * The view argument is ignored: every view shares the single handler made in the constructor.
     */
    public CameraOptionsHandler getOptionsHandler(CameraView view) {
        return optionsHandler;
    }

    @Override
    public void release(CameraView view) {
        getHost().removeResultListener(view);
        view.release();
        super.release(view);
    }

    /**
     * Creates the events object on first use and keeps it on the view, so the four setters below
     * all change one shared set of flags.
     */
    private CameraEvents getCameraEvents(CameraView view) {
        CameraEvents events = view.getListener();
        if (events == null) {
            events = new CameraEvents(getHost(), view);
            view.setListener(events);
        }
        return events;
    }

    private void setInitListening(CameraView view, boolean value) {
        getCameraEvents(view).setInitListening(value);
    }

    private void setStopListening(CameraView view, boolean value) {
        getCameraEvents(view).setStopListening(value);
    }

    private void setScanCodeListening(CameraView view, boolean value) {
        getCameraEvents(view).setScanCodeListening(value);
    }

    private void setErrorListening(CameraView view, boolean value) {
        getCameraEvents(view).setErrorListening(value);
    }

    @Override
    public void setCustomProperty(String eventName, CameraView view, String eventType, boolean forStatic) {
        switch (eventType) {
            case "initdone" -> setInitListening(view, forStatic);
            case "stop" -> setStopListening(view, forStatic);
            case "scancode" -> setScanCodeListening(view, forStatic);
            case "error" -> setErrorListening(view, forStatic);
            default -> super.setCustomProperty(eventName, view, eventType, forStatic);
        }
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildSingleBridgeScript(methodNames);
    }

    @Override
    public Object invokeCustomMethod(CameraView view, String name, JsonMap options, CallbackHandle handle) {
        switch (name) {
            case "takePhoto" -> {
                // A missing or unknown quality label resolves to NORMAL in PhotoQuality.fromLabel.
                String value = options.getString("quality");
                PhotoQuality quality = PhotoQuality.fromLabel(value);
                view.takePhoto(quality, handle);
            }
            case "startRecord" -> view.startRecord();
            case "stopRecord" -> {
                view.stopRecord(handle);
            }
            // Each supported ratio is sent as its string form; when the view has no camera, ratios
            // is null and the method returns null.
            case "getSupportAspectRatio" -> {
                Set<AspectRatio> ratios = view.getSupportedAspectRatios();
                if (ratios != null) {
                    ObjectList array = new ObjectList();
                    for (AspectRatio ratio : ratios) {
                        array.add(ratio.toString());
                    }
                    return array;
                }
            }
            case "setAspectRatio" -> {
                // The ratio is read from aspectRatio, then from js_parameters with an empty
                // default; a string that AspectRatio.fromString rejects leaves the ratio
                // unchanged.
                String value = options.getString("aspectRatio");
                if (value == null) {
                    value = options.getString("js_parameters", "");
                }
                AspectRatio ratio = AspectRatio.fromString(value);
                if (ratio != null) {
                    view.setAspectRatio(ratio);
                }
            }
        }
        return null;
    }
}
