package com.evdavex.stable.background;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.StyleUtils;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.shadow.ShadowDrawable;
import com.evdavex.stable.style.BoxShadow;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.shape.CornerRadiusSetter;
import com.evdavex.stable.shape.RoundOutlines;

/**
 * 处理阴影相关的css属性： Shadow
 */
class ShadowHandler extends StyleHandler {

    public ShadowHandler(RefererListener listener) {
        super(listener);
    }

    @Override
    public final JsonMap applyStyles(View view, JsonMap styles) {
        return processShadowStyles(view, styles);
    }

    protected JsonMap processShadowStyles(View view, JsonMap styles) {
        Object shadow = styles.getObject("boxShadow");
        if (shadow != null) {
            applyBoxShadow(view, shadow);
        }

        // 只提前box-shadow相关的属性
        JsonMap updated = styles.copy();
        BoxShadow boxShadow = null;
        for(String key : styles.keySet()) {
            if(BoxShadow.isValidValue(key)) {
                if(boxShadow == null) {
                    boxShadow = new BoxShadow();
                }
                boxShadow.queueProperty(key, styles.getValue(key));
            } else {
                updated.putValue(key, styles.getValue(key));
            }
        }

        if(boxShadow != null) {
            if(boxShadow.hasRadius()) {
                if(!boxShadow.isUniformRadius()) {
                    applyBoxShadowSides(view, boxShadow);
                } else {
                    applyBorderRadius(view, boxShadow.getUniformRadius());
                }
            }

            if(!boxShadow.isEmpty()) {
                applyShadowState(view, boxShadow);
            }
        }

        return updated;
    }

    private void applyBoxShadow(View view, Object value) {
        // h-shadow v-shadow blur color
        String[] parts = ValueParser.splitBySpaces(value.toString());
        if(parts.length <= 2) {
            return;
        }

        float v1 = .0F, v2 = .0F, v3 = .0F, v5 = .0F;
        int color = ColorUtils.BLACK;
        if(parts.length > 4) { // 有扩展半径
            v1 = resolveStringLength(parts[0]);
            v2 = resolveStringLength(parts[1]);
            v3 = resolveStringLength(parts[2]);
            v5 = resolveStringLength(parts[3]);
            color = ColorUtils.parseColorOr(parts[4], color);
        } else if(parts.length > 3) {
            v1 = resolveStringLength(parts[0]);
            v2 = resolveStringLength(parts[1]);
            v3 = resolveStringLength(parts[2]);
            color = ColorUtils.parseColorOr(parts[3], color);
        } else if(parts.length > 2) {
            v1 = resolveStringLength(parts[0]);
            v2 = resolveStringLength(parts[1]);
            String text = parts[2];
            if(ColorUtils.isColor(text)) {
                color = ColorUtils.parseColorOr(text, color);
            } else {
                v3 = resolveStringLength(text);
            }
        }

        // 设置阴影的偏移模糊值
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        background.setShadow(v1, v2, v3, color);
        // 设置阴影的扩展半径 （-or+）
        background.setSpreadRadius(v5); // 通常为0
        // 提交改变属性只发生了改变，在底层绘制时，应用属性值
        StyleHandler.getViewStyle(view).setDirty(true);
        BoxStyleHandler.setClipChildren(view, false); // 阴影超出
    }

    private void applyBoxShadowSides(View view, BoxShadow shadow) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        UnitValue topLeft = shadow.getTopRadius();
        float v1 = 0;
        if(topLeft != null) {
            if(3 == topLeft.getValueType()) {
                v1 = topLeft.floatValue();
            } else {
                v1 = resolveLength(topLeft);
            }
        }
        UnitValue v2 = shadow.getRightRadius();
        float f2 = 0;
        if(v2 != null) {
            if(3 == v2.getValueType()) {
                f2 = v2.floatValue();
            } else {
                f2 = resolveLength(v2);
            }
        }
        UnitValue v3 = shadow.getBottomRadius();
        float f3 = 0;
        if(v3 != null) {
            if(3 == v3.getValueType()) {
                f3 = v3.floatValue();
            } else {
                f3 = resolveLength(v3);
            }
        }
        UnitValue v4 = shadow.getLeftRadius();
        float f4 = 0;
        if(v4 != null) {
            if(3 == v4.getValueType()) {
                f4 = v4.floatValue();
            } else {
                f4 = resolveLength(v4);
            }
        }
        background.setCornerRadii(v1, f2, f3, f4);

        // 一致处理背景的圆角关系
        if(view instanceof CornerRadiusSetter) {
            ((CornerRadiusSetter) view).setRadii(v1, f2, f4, f3);
        }
    }

    private void applyShadowState(View view, BoxShadow shadow) {
        FlexItem style = StyleHandler.getViewStyle(view);
        if(!style.isFlexLayout()) {
            applyShadowPadding(view, shadow);
            return;
        }

        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        float[] radii = background.getWidths();
        if(shadow.isFullBorderSet()) { // 统一属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float v = toPixels(radius);
                if(isChanged(radii, v)) {
                    background.setBorderWidth(v);
                    style.setPadding(v);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setBorderColor(color);
            }
            // shadow-color
            Integer shadowColor = side.getStyle();
            if (shadowColor != null) {
                background.setStrokePosition(shadowColor);
            }
        } else { // 使用多个属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[0];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(0, v);
                    style.setPaddingLeft(v);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setColorValue(0, color);
            }
            side = shadow.getTopBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[1];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(1, v);
                    style.setPaddingTop(v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(1, color);
            }
            side = shadow.getRightBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[2];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(2, v);
                    style.setPaddingRight(v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(2, color);
            }

            side = shadow.getBottomBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[3];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(3, v);
                    style.setPaddingBottom(v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(3, color);
            }

            // shadow-color
            Integer shadowColor = side.getStyle();
            if (shadowColor != null) {
                background.setStrokePosition(shadowColor);
            }
        }
        background.updateDrawable();
    }

    private void applyShadowPadding(View view, BoxShadow shadow) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        int viewPadding = view.getPaddingLeft();
        int viewPaddingTop = view.getPaddingTop();
        int viewPaddingRight = view.getPaddingRight();
        int viewPaddingBottom = view.getPaddingBottom();
        boolean paddingChanged = false;
        float[] radii = background.getWidths();
        if(shadow.isFullBorderSet()) { // 统一属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float v = toPixels(radius);
                if(isChanged(radii, v)) {
                    background.setBorderWidth(v);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPadding = (int) ((int) (viewPadding - radii[0]) + v);
                    viewPaddingTop = (int) ((int) (viewPaddingTop - radii[1]) + v);
                    viewPaddingRight = (int) ((int) (viewPaddingRight - radii[2]) + v);
                    viewPaddingBottom = (int) ((int) (viewPaddingBottom - radii[3]) + v);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setBorderColor(color);
            }
            // shadow-color
            Integer shadowColor = side.getStyle();
            if (shadowColor != null) {
                background.setStrokePosition(shadowColor);
            }
        } else { // 使用多个属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[0];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(0, v);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPadding = (int) ((int) (viewPadding - rds) + v);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setColorValue(0, color);
            }
            side = shadow.getTopBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[1];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(1, v);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingTop = (int) ((int) (viewPaddingTop - rds) + v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(1, color);
            }
            side = shadow.getRightBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[2];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(2, v);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingRight = (int) ((int) (viewPaddingRight - rds) + v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(2, color);
            }

            side = shadow.getBottomBorder();
            radius = side.getWidth();
            if(side.isNone()) {
                radius = 0F;
            }
            if(radius != null) {
                float rds = radii[3];
                float v = toPixels(radius);
                if(v != rds) {
                    background.setWidthValue(3, v);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingBottom = (int) ((int) (viewPaddingBottom - rds) + v);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(3, color);
            }
        }
        if(paddingChanged) {
            view.setPadding(viewPadding, viewPaddingTop, viewPaddingRight, viewPaddingBottom);
        }
        background.updateDrawable();
    }

    private void applyBorderRadius(View view, UnitValue borderRadius) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        float v = 0;
        if(3 == borderRadius.getValueType()) {
            v = borderRadius.floatValue();
        } else {
            v = resolveLength(borderRadius);
        }
        background.setCornerRadius(v);

        // 一致处理背景的圆角关系
        if(view instanceof CornerRadiusSetter) {
            ((CornerRadiusSetter) view).setRadii(v, v, v, v);
        }
        // 控制外形轮廓
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToOutline(true);
                view.setOutlineProvider(RoundOutlines.createRoundOutline(v));
            }
        }
    }

    private static boolean isChanged(float[] radii, float radius) {
        for(float r : radii) {
            if(radius != r) {
                return true;
            }
        }

        return false;
    }

}
