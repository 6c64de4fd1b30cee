/*
 * Adds textarea handling on top of the shared input attribute writer. It can switch the view to
 * auto height, which sets the layout height to WRAP_CONTENT and the stored height value to "auto".
 * It can also map textAlign names to horizontal gravity.
 */
package com.evdavex.stable.textarea;

import java.util.Set;

import android.view.Gravity;
import android.view.ViewGroup;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.input.InputAttributeHandler;
import com.evdavex.stable.layout.FlexContainer;

public class TextAreaParser<T extends TextAreaView>
        extends InputAttributeHandler<T> {
    public TextAreaParser(RefererListener app) {
        super(app);
    }

    @Override
    public void write(T view, JsonMap properties) {
        // Common input attributes are applied first, so auto height and the textAlign override act
        // on top of them.
        super.write(view, properties);
        Set<String> keys = properties.keySet();
        for (String key : keys) {
            switch (key) {
                case "auto-height":
                case "autoHeight":
                    parseAutoHeight(view, properties);
                    // Returning stops the loop after the first auto-height key, so the second
                    // spelling is never handled twice.
                    return;
            }
        }
    }

    protected void parseAutoHeight(TextAreaView view,
                                   JsonMap properties) {
        String proName = "autoHeight";
        // If both spellings are present, "auto-height" wins.
        if (properties.containsKey("auto-height")) {
            proName = "auto-height";
        }
        Boolean autoHeight = properties.getBoolean(proName);
        if (autoHeight == null) {
            return;
        }
        // A false value does nothing, so it never undoes an earlier auto height.
        if (autoHeight) {
            // The cast requires that the view already has FlexContainer layout params.
            FlexContainer.LayoutParams lay = (FlexContainer.LayoutParams)view.getLayoutParams();
            lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ComponentModule.getViewProperties(view).setHeightValue("auto");
            view.setAutoHeight(true);
        }
    }

    @Override
    protected void applyTextAlign(T view, JsonMap properties) {
        // A null or unknown textAlign leaves the gravity unchanged.
        String type = properties.getString("textAlign");
        if (type == null) {
            return;
        }
        // Each accepted name maps to one horizontal constant, for example "center" to
        // CENTER_HORIZONTAL.
        int gravity = 0;
        switch (type) {
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "center":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            default:
                return;
        }
        view.setGravity(gravity);
    }
}
