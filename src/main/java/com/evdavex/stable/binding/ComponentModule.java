/*
 * Base accessor for one kind of Android view, holding the RefererListener host that supplies the
 * context, the object registry and the style manager. It turns CSS-style value strings into pixel
 * numbers by parsing them with ValueParser and resolving them through the host's StyleManager;
 * values that do not parse give 0. read exposes a fixed set of view properties by name, and write
 * does nothing here. findChildByKey searches every View in the host's registry for the one whose
 * ViewState key matches.
 */
package com.evdavex.stable.binding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.operator.NoopAccessor;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.style3.ViewPropsProvider;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;

import java.util.Collection;

/**
 * Subclasses override write and read for their own attributes, and call super.read to keep the
 * shared names.
 */
public class ComponentModule<T extends View> extends NoopAccessor<T> {
    public final ObjectRegistry getRootFrame(){
        return host.getObjectRegistry();
    }

    /**
     * Goes through resolveIndex, so a value that does not parse gives 0.
     */
    public final int getIntAttribute(JsonMap data, String name){
        String attr = data.getString(name);
        return resolveIndex(attr);
    }

    public static FlexItem getViewProperties(View view){
        return ViewPropsProvider.getLayoutInfo(view);
    }

    /**
     * Resolves with resolveUnitValue and drops any fraction with intValue, where toPixels uses
     * resolveValue and keeps the float.
     */
    public final int resolveIndex(String expression){
        UnitValue uv = ValueParser.parseSingleValue(expression);
        if (uv == null){
            return 0;
        }
        return getHost().getStyleManager().resolveUnitValue(uv).intValue();
    }

    /**
     * A css length ("12px", "1.5rem", "2") in device pixels; 0 when it does not parse.
     */
    public final float toPixels(String value) {
        UnitValue uv = ValueParser.parseSingleValue(value);
        if (uv == null) {
            return 0;
        }
        return getHost().getStyleManager().resolveValue(uv).floatValue();
    }

    /**
     * As toPixels, truncated to whole pixels.
     */
    public final int parseLength(String value) {
        // The cast truncates toward zero, so "12.9px" resolving to 12.9 gives 12, and -1.5 gives
        // -1.
        return (int) toPixels(value);
    }

    /**
     * The length under name in data, in device pixels; 0 when it is missing.
     */
    public final float getPixels(JsonMap data, String name) {
        String value = data.getString(name);
        return value == null ? 0 : toPixels(value);
    }

    /**
     * Default does nothing, so attributes written to a plain module are dropped.
     */
    @Override
    public void write(T view, JsonMap data) {

    }

    public final Context getContext(){
        return host.getContext();
    }

    /**
     * Alpha comes back as a float. Every visibility other than VISIBLE reads as "hidden". The
     * offsets are the view's raw pixel bounds run through StyleManager.convertIntPx, and any other
     * name gives null.
     */
    @Override
    public Object read(T view, String name) {
        switch (name){
            case "opacity":
                return view.getAlpha();
            case "visibility":
                return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
            case "offsetWidth":
                return StyleManager.convertIntPx(view.getWidth());
            case "offsetHeight":
                return StyleManager.convertIntPx(view.getHeight());
            case "offsetLeft":
                return StyleManager.convertIntPx(view.getLeft());
            case "offsetTop":
                return StyleManager.convertIntPx(view.getTop());
        }
        return null;
    }

    /**
     * Final and set only in the constructor, so every helper here reads the same host.
     */
    private final RefererListener host;

    /**
     * Linear scan in registry order that returns the first match. hasViewKey attaches an empty
     * ViewState to any view that has none, so one search can add state to every registered view.
     */
    public final View findChildByKey(String ref){
        if (TextUtils.isEmpty(ref)){
            return null;
        }
        ObjectRegistry reg = getRootFrame();
        Collection<View> views = reg.getAll(View.class);
        for (View view : views){
            if (ViewUtils.hasViewKey(view, ref)){
                return view;
            }
        }
        return null;

    }

    public final RefererListener getHost(){
        return this.host;
    }

    public ComponentModule(RefererListener host) {
        this.host = host;
    }
}
