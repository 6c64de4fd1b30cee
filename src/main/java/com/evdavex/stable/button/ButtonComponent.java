/*
 * Supplies the "button" component type: it creates ButtonView instances, hands every view the same
 * ButtonRenderer for writing attributes, and gives default padding, border, corner radius and
 * background options.
 */
package com.evdavex.stable.button;

import android.widget.Button;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class ButtonComponent<T extends Button> extends ViewComponent<T> {
    private final ButtonRenderer renderer;

    /**
     * The view argument is ignored, because the single renderer built in the constructor serves
     * every view of this component.
     */
    @Override
    public ButtonRenderer getAccessor(T view) {
        return renderer;
    }

    public ButtonComponent(RefererListener referer) {
        super(referer);
        renderer = new ButtonRenderer<>(referer);
    }

    @Override
    public String getType() {
        return "button";
    }

    @Override
    public T createView(JsonMap attributes) {
        // The attributes are not read, and a ButtonView is returned through an unchecked cast to
        // whatever T the caller expects.
        return (T) new ButtonView(getContext());
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap defaultOptions = new JsonMap();
        defaultOptions.putValue("padding", "6px 20px");
        defaultOptions.putValue("border", "1px solid #dfdfdf");
        defaultOptions.putValue("borderRadius", "4px");
        defaultOptions.putValue("backgroundColor", "#f8f8f8");
        return defaultOptions;
    }
}
