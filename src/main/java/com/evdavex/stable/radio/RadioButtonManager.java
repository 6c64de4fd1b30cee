/*
 * Supplies the "radio" component: its default options give a 25 by 25 size, createView builds a
 * left-aligned, vertically centred RadioButtonView with a text transformation, and every view
 * shares the one renderer made in the constructor.
 */
package com.evdavex.stable.radio;

import android.view.Gravity;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.button.ButtonRenderer;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.button.TextTransformation;

public class RadioButtonManager extends ViewComponent<RadioButtonView> {

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        Integer size = 25;
        map.putValue("height", size);
        map.putValue("width", size);
        return map;
    }

    @Override
    public String getType() {
        return "radio";
    }

    @Override
    public RadioButtonView createView(JsonMap widgetInfo) {
        RadioButtonView mButton = new RadioButtonView(getContext());
        mButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mButton.setTransformationMethod(new TextTransformation());
        return mButton;
    }

    /**
     * Built once per manager, so getAccessor hands this same renderer to every radio view the
     * manager creates.
     */
    private final ButtonRenderer<RadioButtonView> renderer;

    public RadioButtonManager(RefererListener factory) {
        super(factory);
        renderer = new ButtonRenderer<>(factory);
    }

    @Override
    public ButtonRenderer<RadioButtonView> getAccessor(RadioButtonView view) {
        return renderer;
    }
}
