/*
 * Applies shadow, corner-radius and shadow-side styles to an Android view through a ShadowDrawable
 * that StyleUtils fetches or creates on the view. A boxShadow string sets offset, blur, spread and
 * colour. The other shadow keys are gathered into a BoxShadow, which then drives corner radii and
 * per-side widths and colours. Side widths also change the view's padding: views in a flex layout
 * get it through their FlexItem style, and other views through setPadding. Widths are indexed
 * left, top, right, bottom in both paths.
 */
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

    /**
     * The boxShadow string is applied first, before the other keys are gathered. The BoxShadow is
     * built only when at least one key passes isValidValue.
     */
    protected JsonMap processShadowStyles(View view, JsonMap styles) {
        Object shadow = styles.getObject("boxShadow");
        if (shadow != null) {
            applyBoxShadow(view, shadow);
        }

        // 只提前box-shadow相关的属性
        JsonMap updated = styles.copy();
        BoxShadow boxShadow = null;
        for(String key : styles.keySet()) {
            // Keys accepted by BoxShadow are queued on it and applied together after the loop, not
            // one at a time.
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
            // Radius handling runs before the side widths, so the corners are set before
            // updateDrawable is called in applyShadowState.
            if(boxShadow.hasRadius()) {
                if(!boxShadow.isUniformRadius()) {
                    applyBoxShadowSides(view, boxShadow);
                } else {
                    // A uniform radius goes through applyBorderRadius, which also clips the view
                    // outline. Per-corner radii do not.
                    applyBorderRadius(view, boxShadow.getUniformRadius());
                }
            }

            // Side widths and colours are applied only when the BoxShadow holds more than radius
            // data.
            if(!boxShadow.isEmpty()) {
                applyShadowState(view, boxShadow);
            }
        }

        return updated;
    }

    /**
     * Parses "dx dy [blur] [spread] color" by token count. Fewer than three tokens are ignored.
     * Five or more tokens read spread from the fourth and colour from the fifth. Four tokens read
     * blur and colour. Three tokens read either a colour or a blur, e.g. "2px 4px red" sets a red
     * colour with zero blur.
     */
    private void applyBoxShadow(View view, Object value) {
        // h-shadow v-shadow blur color
        String[] parts = ValueParser.splitBySpaces(value.toString());
        if(parts.length <= 2) {
            return;
        }

        float dx = .0F, dy = .0F, blurRadius = .0F, spreadRadius = .0F;
        // Black is the fallback colour whenever no colour token is given or parseColorOr cannot
        // read one.
        int color = ColorUtils.BLACK;
        if(parts.length > 4) { // 有扩展半径
            dx = resolveStringLength(parts[0]);
            dy = resolveStringLength(parts[1]);
            blurRadius = resolveStringLength(parts[2]);
            spreadRadius = resolveStringLength(parts[3]);
            color = ColorUtils.parseColorOr(parts[4], color);
        } else if(parts.length > 3) {
            dx = resolveStringLength(parts[0]);
            dy = resolveStringLength(parts[1]);
            blurRadius = resolveStringLength(parts[2]);
            color = ColorUtils.parseColorOr(parts[3], color);
        } else if(parts.length > 2) {
            dx = resolveStringLength(parts[0]);
            dy = resolveStringLength(parts[1]);
            String text = parts[2];
            if(ColorUtils.isColor(text)) {
                color = ColorUtils.parseColorOr(text, color);
            } else {
                blurRadius = resolveStringLength(text);
            }
        }

        // 设置阴影的偏移模糊值
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        background.setShadow(dx, dy, blurRadius, color);
        // 设置阴影的扩展半径 （-or+）
        background.setSpreadRadius(spreadRadius); // 通常为0
        // 提交改变属性只发生了改变，在底层绘制时，应用属性值
        StyleHandler.getViewStyle(view).setDirty(true);
        // Child clipping is turned off so that a shadow drawn past the view's bounds stays
        // visible.
        BoxStyleHandler.setClipChildren(view, false); // 阴影超出
    }

    /**
     * Each corner defaults to 0 when absent. Value type 3 is used as a raw float, and any other
     * type is converted with resolveLength.
     */
    private void applyBoxShadowSides(View view, BoxShadow shadow) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        UnitValue topValue = shadow.getTopRadius();
        float top = 0;
        if(topValue != null) {
            if(3 == topValue.getValueType()) {
                top = topValue.floatValue();
            } else {
                top = resolveLength(topValue);
            }
        }
        UnitValue rightValue = shadow.getRightRadius();
        float right = 0;
        if(rightValue != null) {
            if(3 == rightValue.getValueType()) {
                right = rightValue.floatValue();
            } else {
                right = resolveLength(rightValue);
            }
        }
        UnitValue bottomValue = shadow.getBottomRadius();
        float bottom = 0;
        if(bottomValue != null) {
            if(3 == bottomValue.getValueType()) {
                bottom = bottomValue.floatValue();
            } else {
                bottom = resolveLength(bottomValue);
            }
        }
        UnitValue leftValue = shadow.getLeftRadius();
        float left = 0;
        if(leftValue != null) {
            if(3 == leftValue.getValueType()) {
                left = leftValue.floatValue();
            } else {
                left = resolveLength(leftValue);
            }
        }
        // The drawable gets the corners in the order top, right, bottom, left.
        background.setCornerRadii(top, right, bottom, left);

        // 一致处理背景的圆角关系
        if(view instanceof CornerRadiusSetter) {
            ((CornerRadiusSetter) view).setRadii(top, right, left, bottom);
        }
    }

    /**
     * Flex-layout views take the side width as padding on their FlexItem style; all other views go
     * through applyShadowPadding. Both paths end with updateDrawable.
     */
    private void applyShadowState(View view, BoxShadow shadow) {
        FlexItem style = StyleHandler.getViewStyle(view);
        if(!style.isFlexLayout()) {
            applyShadowPadding(view, shadow);
            return;
        }

        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        // The current widths are indexed 0 left, 1 top, 2 right, 3 bottom, and are compared to
        // find out whether padding must change.
        float[] widths = background.getWidths();
        // When all sides share one setting, the left side holds the values for all four sides.
        if(shadow.isFullBorderSet()) { // 统一属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float width = side.getWidth();
            // A side marked none counts as width 0, which also clears a width set earlier.
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float pixels = toPixels(width);
                // isChanged is true if any side differs, e.g. widths {2,2,2,4} and a new width of
                // 2 still sets all sides and padding to 2.
                if(isChanged(widths, pixels)) {
                    background.setBorderWidth(pixels);
                    style.setPadding(pixels);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setBorderColor(color);
            }
            // shadow-color
            Integer shadowColor = side.getStyle();
            // The side's style value goes to setStrokePosition. In the multi-side branch only the
            // bottom side's style is read.
            if (shadowColor != null) {
                background.setStrokePosition(shadowColor);
            }
        } else { // 使用多个属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[0];
                float pixels = toPixels(width);
                // Only a side whose width actually changes gets a new width and new padding, so
                // unchanged sides keep their current padding.
                if(pixels != oldWidth) {
                    background.setWidthValue(0, pixels);
                    style.setPaddingLeft(pixels);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setColorValue(0, color);
            }
            side = shadow.getTopBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[1];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(1, pixels);
                    style.setPaddingTop(pixels);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(1, color);
            }
            side = shadow.getRightBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[2];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(2, pixels);
                    style.setPaddingRight(pixels);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(2, color);
            }

            side = shadow.getBottomBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[3];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(3, pixels);
                    style.setPaddingBottom(pixels);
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
        // updateDrawable runs after every width and colour has been set, so the drawable is
        // rebuilt only once.
        background.updateDrawable();
    }

    /**
     * Adjusts the view's own padding by swapping each old side width for the new one, so that
     * padding set apart from the shadow is kept. Example: left padding 10, old width 2, new width
     * 5 gives 10 - 2 + 5 = 13.
     */
    private void applyShadowPadding(View view, BoxShadow shadow) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        int viewPaddingLeft = view.getPaddingLeft();
        int viewPaddingTop = view.getPaddingTop();
        int viewPaddingRight = view.getPaddingRight();
        int viewPaddingBottom = view.getPaddingBottom();
        // Padding is applied in one setPadding call at the end, and only if some side changed.
        boolean paddingChanged = false;
        float[] widths = background.getWidths();
        if(shadow.isFullBorderSet()) { // 统一属性值
            BoxShadow.ShadowSide side = shadow.getLeftBorder();
            Float width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float pixels = toPixels(width);
                if(isChanged(widths, pixels)) {
                    background.setBorderWidth(pixels);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingLeft = (int) ((int) (viewPaddingLeft - widths[0]) + pixels);
                    viewPaddingTop = (int) ((int) (viewPaddingTop - widths[1]) + pixels);
                    viewPaddingRight = (int) ((int) (viewPaddingRight - widths[2]) + pixels);
                    viewPaddingBottom = (int) ((int) (viewPaddingBottom - widths[3]) + pixels);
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
            Float width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[0];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(0, pixels);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingLeft = (int) ((int) (viewPaddingLeft - oldWidth) + pixels);
                }
            }
            // side-color
            Integer color = side.getColor();
            if (color != null) {
                background.setColorValue(0, color);
            }
            side = shadow.getTopBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[1];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(1, pixels);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingTop = (int) ((int) (viewPaddingTop - oldWidth) + pixels);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(1, color);
            }
            side = shadow.getRightBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[2];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(2, pixels);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingRight = (int) ((int) (viewPaddingRight - oldWidth) + pixels);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(2, color);
            }

            side = shadow.getBottomBorder();
            width = side.getWidth();
            if(side.isNone()) {
                width = 0F;
            }
            if(width != null) {
                float oldWidth = widths[3];
                float pixels = toPixels(width);
                if(pixels != oldWidth) {
                    background.setWidthValue(3, pixels);

                    paddingChanged = true;
                    // 容器上的padding只发生了变化，当使用radius，padding相应的会减小或增大
                    viewPaddingBottom = (int) ((int) (viewPaddingBottom - oldWidth) + pixels);
                }
            }
            // side-color
            color = side.getColor();
            if (color != null) {
                background.setColorValue(3, color);
            }
        }
        if(paddingChanged) {
            view.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom);
        }
        background.updateDrawable();
    }

    /**
     * Value type 3 is used as a raw float; other values are converted with resolveLength. The same
     * radius then goes to the drawable, to CornerRadiusSetter views, and to the outline.
     */
    private void applyBorderRadius(View view, UnitValue borderRadius) {
        ShadowDrawable background = StyleUtils.getOrCreateBackground(view, true);
        float radius = 0;
        if(3 == borderRadius.getValueType()) {
            radius = borderRadius.floatValue();
        } else {
            radius = resolveLength(borderRadius);
        }
        background.setCornerRadius(radius);

        // 一致处理背景的圆角关系
        if(view instanceof CornerRadiusSetter) {
            ((CornerRadiusSetter) view).setRadii(radius, radius, radius, radius);
        }
        // 控制外形轮廓
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, only ViewGroups are clipped to a rounded outline, so their
            // children are cut to the same corner radius.
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToOutline(true);
                view.setOutlineProvider(RoundOutlines.createRoundOutline(radius));
            }
        }
    }

    /**
     * Returns true as soon as any entry differs from width. It returns false only when every entry
     * equals it, and also for an empty array.
     */
    private static boolean isChanged(float[] widths, float width) {
        for(float current : widths) {
            if(width != current) {
                return true;
            }
        }

        return false;
    }

}
