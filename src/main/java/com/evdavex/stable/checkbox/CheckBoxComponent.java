/*
 * Registers plain checkboxes for script pages under the type "checkbox". Each view it creates is a
 * CheckBoxView aligned to the start edge with a ViewTransformation set. The default options give
 * an equal height and width of 25, and getAccessor hands back the same ButtonRenderer for every
 * view.
 */
package com.evdavex.stable.checkbox;

import android.view.Gravity;
import android.widget.CheckBox;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.button.ButtonRenderer;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.button.ViewTransformation;

/**
 * The checkbox view for JS.
 */
public class CheckBoxComponent extends ViewComponent<CheckBox> {
    protected String type = "checkbox";

    /**
     * Built once from the host in the constructor; getAccessor ignores its view argument, so all
     * boxes share this renderer.
     */
    private final ButtonRenderer<CheckBox> renderer;

    public CheckBoxComponent(RefererListener host) {
        super(host);
        renderer = new ButtonRenderer<>(host);
    }

    @Override
    public ButtonRenderer<CheckBox> getAccessor(CheckBox view) {
        return renderer;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap options = new JsonMap();
        Integer size = 25;
        options.putValue("height", size);
        options.putValue("width", size);
        return options;
    }

    @Override
    public CheckBox createView(JsonMap options) {
        // The options are not read here, so every box starts with the same setup.
        CheckBoxView checkBox = new CheckBoxView(getContext());
        checkBox.setGravity(Gravity.START);
        checkBox.setTransformationMethod(new ViewTransformation());
        return checkBox;
    }
}
