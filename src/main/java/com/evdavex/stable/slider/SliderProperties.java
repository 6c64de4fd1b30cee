/*
 * Maps property keys onto Slider setters: write walks the keys and applyProperty sends each
 * recognised one to its handler, ignoring the rest. Numeric handlers change the slider only when
 * the key yields a value, and colour handlers skip empty strings and parse with a fallback. Slider
 * re-syncs progress from its stored value whenever min, max or step changes, so the key order
 * within one write does not change the final position.
 */
package com.evdavex.stable.slider;

import android.graphics.Color;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.ValueParser;

public class SliderProperties extends ComponentModule<Slider> {
    public SliderProperties(RefererListener context) { super(context); }

    private void applyMax(Slider slider, JsonMap properties) {
        Double max = properties.getDouble("max");
        if (max != null) {
            slider.setMaxValue(max);
        }
    }

    private void applyMin(Slider slider, JsonMap properties) {
        Double min = properties.getDouble("min");
        if (min != null) {
            slider.setMinValue(min);
        }
    }

    private void applyValue(Slider slider, JsonMap properties) {
        Double value = properties.getDouble("value");
        if (value != null) {
            slider.setValue(value);
        }
    }

    private void applyStep(Slider slider, JsonMap properties) {
        Double step = properties.getDouble("step");
        if (step != null) {
            slider.setStep(step);
        }
    }

    private void applyActiveColor(Slider slider, JsonMap properties) {
        String activeColor = properties.getString("activeColor");
        if (ValueParser.isEmpty(activeColor)) {
            return;
        }
        slider.setProgressColor(parseColor(activeColor, 0xFF006BFF));
    }

    private void applyBackgroundColor(Slider slider, JsonMap properties) {
        String backgroundColor = properties.getString("backgroundColor");
        if (ValueParser.isEmpty(backgroundColor)) {
            return;
        }
        slider.setTrackColor(parseColor(backgroundColor, 0xFFEBEBEB));
    }

    /**
     * When both keys are present, applyProperty calls this twice, and each call prefers the
     * hyphenated value.
     */
    private void applyBlockColor(Slider slider, JsonMap properties) {
        // The hyphenated key is read first; "blockColor" is used when it gives no value.
        String blockColor = properties.getString("block-color");
        if (ValueParser.isEmpty(blockColor)) {
            blockColor = properties.getString("blockColor");
        }
        if (ValueParser.isEmpty(blockColor)) {
            return;
        }
        slider.setThumbColor(parseColor(blockColor, Color.WHITE));
    }

    private void applyBlockSize(Slider slider, JsonMap properties) {
        // Non-positive sizes are ignored. The hyphenated key is used when present, otherwise
        // "blockSize", like block-color.
        String sizeKey = properties.hasKey("block-size") ? "block-size" : "blockSize";
        int blockSize = getIntAttribute(properties, sizeKey);
        if (blockSize > 0) {
            slider.setThumbSize(blockSize);
        }
    }

    @Override
    public void write(Slider view, JsonMap properties) {
        // Keys are handled in the map's own iteration order; handlers that accept two spellings
        // read the other key straight from the map.
        for (String key : properties.keySet())
            applyProperty(key, properties, view);
    }

    /**
     * Several keys share a handler so that either spelling works.
     */
    protected void applyProperty(String key, JsonMap properties, Slider slider) {
        switch (key) {
            case "min":
                applyMin(slider, properties);
                break;
            case "max":
                applyMax(slider, properties);
                break;
            case "value":
                applyValue(slider, properties);
                break;
            case "step":
                applyStep(slider, properties);
                break;
            case "backgroundColor":
                applyBackgroundColor(slider, properties);
                break;
            case "activeColor":
                applyActiveColor(slider, properties);
                break;
            case "block-color":
            case "blockColor":
                applyBlockColor(slider, properties);
                break;
            case "block-size":
            case "blockSize":
                applyBlockSize(slider, properties);
                break;
        }
    }

    /**
     * Each caller's fallback equals the colour Slider sets for that part at construction:
     * progress, track or thumb.
     */
    private static int parseColor(String color, int fallback) {
        return ColorUtils.parseColorOr(color, fallback);
    }
}
