/*
 * Turns the transform string from a style map into the view's translation, rotation and scale.
 * Both entries are cast to String, so a non-String value throws ClassCastException. The map is
 * returned unchanged.
 */
package com.evdavex.stable.background;

import android.os.Build;
import android.view.View;

import com.evdavex.stable.anim.TransitionHelper;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.TransformParser;
import com.evdavex.stable.style.BoxValues;

class TransformStyleHandler extends StyleHandler {

    public TransformStyleHandler(RefererListener context) {
        super(context);
    }

    @Override
    public JsonMap applyStyles(View view, JsonMap map) {
        String transform = (String) map.opt("transform");
        if (transform != null) {
            applyTransform(view, transform);
        }

        String transformOrigin = (String) map.opt("transformOrigin");
        if (transformOrigin != null) {
            applyTransformOrigin(view, transformOrigin);
        }
        return map;
    }

    private void applyTransformOrigin(View view, String transformOrigin) {
    }

    /**
     * TransformParser returns a BoxValues in which the resolved left and top carry translation,
     * the right, left and top offsets carry rotation about z, x and y, and width and height carry
     * scale. A null parse result changes nothing.
     */
    private void applyTransform(View view, String transformOrigin) {
        if (transformOrigin == null) {
            return;
        }
        BoxValues values = TransformParser.parseTransform(transformOrigin);
        if (values == null) {
            return;
        }
        TransitionHelper.prepare(view);
        // When hasValues is true, all seven properties are written. Otherwise only the groups
        // flagged present are written, and the rest keep their current values on the view.
        if (values.hasValues()) {
            view.setTranslationX(values.resolveLeft(view));
            view.setTranslationY(values.resolveTop(view));
            view.setRotation(values.getRightOffset());
            view.setRotationX(values.getLeftOffset());
            view.setRotationY(values.getTopOffset());
            view.setScaleX(values.getWidth());
            view.setScaleY(values.getHeight());
        } else {
            // cascade
            if (values.hasPosition()) {
                view.setTranslationX(values.resolveLeft(view));
                view.setTranslationY(values.resolveTop(view));
                int sdkVersion = Build.VERSION.SDK_INT;
            }
            if (values.hasOffsets()) {
                view.setRotation(values.getRightOffset());
                view.setRotationX(values.getLeftOffset());
                view.setRotationY(values.getTopOffset());
            }
            if (values.hasSize()) {
                view.setScaleX(values.getWidth());
                view.setScaleY(values.getHeight());
            }
            values.hasExtra();
        }

    }
}
