/*
 * Defines the "swiper" view component. It creates a SwiperLayout for the host, exposes the load,
 * insert and remove actions through a binding spec, and routes those actions to item-list changes
 * on the layout. Attribute writes go through a single SwiperAttributeUpdater, which getAccessor
 * returns for every view. The "itemclick" and "transition" flags are handled here, and any other
 * flag goes to the superclass.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;

import java.util.List;

public class SwiperComponent extends ViewComponent<SwiperLayout> {

    /**
     * These names must match the cases in invokeCustomMethod; an action listed here but missing
     * there does nothing.
     */
    private static String[] ACTIONS = {
            "load",
            "insert",
            "remove",
    };
    private final SwiperAttributeUpdater attributeUpdater;

    public SwiperComponent(RefererListener pageContext) {
        super(pageContext);
        this.attributeUpdater = new SwiperAttributeUpdater(pageContext);
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(ACTIONS, null);
    }

    @Override
    public String getType() {
        return "swiper";
    }

    @Override
    public SwiperLayout createView(JsonMap properties) {
        // The properties argument is ignored, and a new layout is built from the host.
        return new SwiperLayout(getHost());
    }

    @Override
    public void release(SwiperLayout view) {
        // Items are cleared while the view is still held, and only then is the base release run.
        view.clearItems();
        super.release(view);
    }

    @Override
    public void bind(String viewId, SwiperLayout view) {
        super.bind(viewId, view);
    }

    @Override
    public void setCustomProperty(String viewId, SwiperLayout view, String key, boolean on) {
        switch (key) {
            case "itemclick":
                // Switching "itemclick" off passes a null listener, which detaches item events.
                view.setAdapter(on ? new ItemEventDispatcher(getHost(), view) : null);
                break;

            case "transition":
                view.setTransitionEnabled(on);
                break;

            default:
                super.setCustomProperty(viewId, view, key, on);
        }
    }

    @Override
    public Object invokeCustomMethod(SwiperLayout view, String method, JsonMap properties, CallbackHandle callback) {
        // An unknown method name matches no case and is ignored. The result is null in every case.
        switch (method) {
            case "load":
                applyLoad(view, properties);
                break;

            case "insert":
                applyInsert(view, properties);
                break;

            case "remove":
                applyRemove(view, properties);
                break;
        }

        return null;
    }


    private void applyInsert(SwiperLayout view, JsonMap properties) {
        // index is unboxed to int, so insert needs it present. A missing "data" list leaves the
        // layout unchanged.
        int index = properties.getInteger("index");
        List data = properties.getList("data", null);

        if (data != null) {
            view.insertItems(index, data);
        }
    }

    private void applyLoad(SwiperLayout view, JsonMap properties) {
        List data = properties.getList("data", null);

        if (data != null) {
            view.loadItems(data);
        }
    }

    private void applyRemove(SwiperLayout view, JsonMap properties) {
        // Both index and count are unboxed as ints, so remove needs both keys.
        view.removeItems(properties.getInteger("index"),
                properties.getInteger("count"));
    }

    @Override
    public SwiperAttributeUpdater getAccessor(SwiperLayout view) {
        // The same updater instance serves every view; it keeps no per-view fields of its own.
        return attributeUpdater;
    }

}
