/*
 * Applies declarative camera options to a view. write walks every key in the options map, and
 * applyOption sends known keys to a helper. Each helper re-reads the value, converts it to the
 * view's numeric code and calls the matching view setter. Unknown keys, empty values and
 * unrecognised values are skipped, so the view keeps its current setting.
 */
package com.evdavex.stable.camera2;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.camera.AspectRatio;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.util2.StringUtils;

public class CameraOptionsHandler extends ComponentModule<CameraView> {
    public CameraOptionsHandler(RefererListener context) {
        super(context);
    }

    /**
     * An empty value returns early; a string AspectRatio.fromString cannot parse yields null and
     * is also ignored.
     */
    private void applyAspectRatio(CameraView view, JsonMap options) {
        String value = options.getString("aspect-ratio");
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        AspectRatio ratio = AspectRatio.fromString(value);
        if (ratio != null) {
            view.setAspectRatio(ratio);
        }
    }

    private void applyResolution(CameraView view, JsonMap options) {

    }

    private void applyFrameSize(CameraView view, JsonMap options) {

    }

    private void applyDevicePosition(CameraView view, JsonMap options) {
        String value = options.getString("device-position");
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        int position;
        // Example: front gives 1 and back gives 0; any other text, such as side, returns before
        // the view is touched.
        switch (value) {
            case "front" -> position = 1;
            case "back" -> position = 0;
            default -> {
                return;
            }
        }
        view.setDevicePosition(position);
    }

    private void applyFlash(CameraView view, JsonMap options) {
        String value = options.getString("flash");
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        // flash modes: 0 off, 1 on, 3 auto
        int flash;
        switch (value) {
            case "on" -> flash = 1;
            case "off" -> flash = 0;
            case "auto" -> flash = 3;
            default -> {
                return;
            }
        }
        view.setFlash(flash);
    }

    private void applyMode(CameraView view, JsonMap options) {
        String value = options.getString("mode");
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        int mode;
        // normal maps to 0 and scanCode to 1; the comparison is case-sensitive, so scancode is
        // ignored.
        switch (value) {
            case "normal" -> mode = 0;
            case "scanCode" -> mode = 1;
            default -> {
                return;
            }
        }
        view.setMode(mode);
    }


    protected void applyOption(String name, JsonMap options, CameraView view) {
        switch (name) {
            case "aspect-ratio" -> applyAspectRatio(view, options);
            case "resolution" -> applyResolution(view, options);
            case "frame-size" -> applyFrameSize(view, options);
            case "device-position" -> applyDevicePosition(view, options);
            case "flash" -> applyFlash(view, options);
            case "mode" -> applyMode(view, options);
        }
    }

    @Override
    public void write(CameraView view, JsonMap options) {
        // Options apply in the map's key iteration order, so when keys interact, that ordering
        // decides which one runs last.
        for (String name : options.keySet()) {
            applyOption(name, options, view);
        }
    }
}
