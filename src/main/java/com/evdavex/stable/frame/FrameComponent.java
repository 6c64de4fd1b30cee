/*
 * Registers the "frame" view type: it builds the view through the host settings, falls back to a
 * blank frame when they return none, and sends every property write to one shared
 * FramePropsMapper. It exposes no custom methods and by default sizes the view to fill its parent.
 */
package com.evdavex.stable.frame;

import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;

/**
 * <h2 class="zh-cn">frame 组件</h2>
 */
public class FrameComponent extends ViewComponent<View> {


    /**
     * One mapper serves every view of this component, because getAccessor ignores its argument and
     * returns it.
     */
    private final FramePropsMapper<View> propsMapper;

    public FrameComponent(RefererListener listener) {
        super(listener);
        this.propsMapper = new FramePropsMapper<>(listener);
    }

    /**
     * <h2 class="en">Component name</h2>
     * <h2 class="zh-cn">组建名称</h2>
     */
    @Override
    public String getType() {
        return "frame";
    }

    @Override
    public FramePropsMapper<View> getAccessor(View view) {
        return propsMapper;
    }


    /**
     * <h2 class="zh-cn">创建视图</h2>
     *
     * @param data 数据
     */
    @Override
    public View createView(JsonMap data) {
        FrameView frameView = getHost().getSettings().createFrameView(data);
        // A null result still yields a view, so layout goes on with an empty frame; a non-null
        // result must be an Android View or the cast below fails.
        if (frameView == null) {
            return new BlankFrameView(getHost().getContext());
        }
        return (View) frameView;
    }


    @Override
    public Object invokeCustomMethod(View view, String method, JsonMap args, CallbackHandle callback) {
        return null;
    }

    @Override
    public JsonMap getDefaultOptions() {
        final JsonMap defaults = new JsonMap();
        defaults.putValue("height", "100%");
        defaults.putValue("width", "100%");
        return defaults;
    }

    @Override
    public void release(View view) {
        super.release(view);
    }

}
