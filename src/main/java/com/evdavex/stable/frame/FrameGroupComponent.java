/*
 * Registers the "frame-group" view type, whose view comes from the host settings or is a blank
 * group view when they return none. Plain properties go through a shared FrameGroupPropsMapper,
 * while script calls named "setIndex" and "load" are routed by invokeCustomMethod to loadPage and
 * loadFrames on the view. Setting the boolean property "change" reuses the listener the view
 * already holds, or creates a FrameLoadListener when it holds none, and switches that listener on
 * or off.
 */
package com.evdavex.stable.frame;

import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.task.FrameListener;
import com.evdavex.stable.task.RequestData;

import java.util.List;

/**
 * <h2 class="zh-cn">frame-group 组件</h2>
 */
public class FrameGroupComponent<T extends View> extends ViewComponent<View> {

    final private FrameGroupPropsMapper<View> propsMapper;

    public FrameGroupComponent(RefererListener listener) {
        super(listener);
        this.propsMapper = new FrameGroupPropsMapper<>(listener);
    }

    /**
     * <h2 class="en">Component name</h2>
     * <h2 class="zh-cn">组建名称</h2>
     */
    @Override
    public String getType() {
        return "frame-group";
    }

    @Override
    public FrameGroupPropsMapper<View> getAccessor(View view) {
        return propsMapper;
    }

    /**
     * <h2 class="zh-cn">创建视图</h2>
     *
     * @param data 数据
     */
    @Override
    public View createView(JsonMap data) {
        FrameGroupView frameView = getHost().getSettings().createFrameGroupView(data);
        if (frameView == null) {
            return new BlankFrameGroupView(getContext());
        }
        return (View) frameView;
    }

    private void applyIndex(FrameGroupView view, JsonMap data) {
        Integer index = data.getInt("index");
        // Nothing happens without an integer "index"; "url" defaults to null and "scroll" and
        // "reload" to false, so {"index":2,"scroll":true} becomes loadPage(2, null, true, false).
        if (index == null) return;

        String url = data.getValueOr("url", (String) null);
        boolean animated = data.getValueOr("scroll", false);
        boolean force = data.getValueOr("reload", false);
        view.loadPage(index, url, animated, force);
    }

    private void loadFrames(FrameGroupView view, JsonMap data) {
        List<RequestData> frames = data.getList("frames", RequestData.class);
        // Frames are loaded against the resolver's base path, and a missing "frames" list makes
        // this call a no-op.
        if (frames != null) {
            view.loadFrames(getHost().getResolver().getBasePath(), frames);
        }
    }

    /**
     * Command names advertised to script through the binding spec; each must match a case in
     * invokeCustomMethod, where any other name falls to the default branch and does nothing.
     */
    private static String[] COMMANDS = {"load", "setIndex"};

    @Override
    final public Object getBridgeObject() {
        return ViewUtils.createBindingSpec(COMMANDS, null);
    }

    @Override
    public Object invokeCustomMethod(View view, String method, JsonMap data, CallbackHandle callback) {
        switch (method) {
            case "setIndex": {
                applyIndex((FrameGroupView) view, data);
                break;
            }
            case "load": {
                loadFrames((FrameGroupView) view, data);
                break;
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public void setCustomProperty(String name, View element, String property, boolean value) {
        if ("change".equals(property)) {
            applyChangeListener(name, (FrameGroupView) element, property, value);
            return;
        }
        super.setCustomProperty(name, element, property, value);
    }

    /**
     * 按需创建 change 监听并设置是否启用
     */
    private void applyChangeListener(String name, FrameGroupView view, String property, boolean value) {
        // When the view stores the listener it is created once, so later "change" values only
        // toggle it; the property name itself becomes the event name that the listener fires.
        FrameListener listener = view.getListener();
        if (listener == null) {
            ScriptObject viewWrapper = getViewWrapper((View) view);
            listener = new FrameLoadListener(viewWrapper, property);
            view.setListener(listener);
        }
        ((FrameLoadListener) listener).setEnabled(value);
    }

    @Override
    public void release(View view) {
        super.release(view);
    }
}
