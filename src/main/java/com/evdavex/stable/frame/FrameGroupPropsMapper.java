/*
 * Applies the frame-group component's properties to its view: write walks each key of the given
 * map and routes the four it knows, scrollEnabled, preload, name and index, to the matching setter
 * on the FrameGroupView, ignoring any other key. Reads go to the base class unchanged.
 */
package com.evdavex.stable.frame;

import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

import java.util.Set;

/**
 * <h2 class="zh-cn">frame-group 组件属性</h2>
 */
public class FrameGroupPropsMapper<T extends View> extends ComponentModule<T> {

    public FrameGroupPropsMapper(RefererListener listener) {
        super(listener);
    }

    @Override
    public void write(T view, JsonMap properties) {
        // Keys are handled in the map's own iteration order, and the view must implement
        // FrameGroupView or the casts below fail; for example {"preload":2,"width":"100%"} calls
        // only setPreload(2).
        Set<String> keys = properties.keySet();
        for (String name : keys) {
            switch (name) {
                case "scrollEnabled":
                    applyScrollEnabled((FrameGroupView) view, properties);
                    break;
                case "preload":
                    applyPreload((FrameGroupView) view, properties);
                    break;
                case "name":
                    applyName((FrameGroupView) view, properties);
                    break;
                case "index":
                    applyIndex((FrameGroupView) view, properties);
                    break;
            }
        }
    }

    @Override
    public Object read(T object, String method) {
        return super.read(object, method);
    }

    /**
     * <h2 class="en">Scroll enabled</h2>
     * <h2 class="zh-cn">是否允许滑动</h2>
     */
    private void applyScrollEnabled(FrameGroupView view, JsonMap properties) {
        Boolean scrollEnabled = properties.getBoolean("scrollEnabled");
        // When getBoolean yields null the view's current setting is left as it is; the same null
        // guard protects preload and index.
        if (scrollEnabled != null) view.setScrollEnabled(scrollEnabled);
    }

    /**
     * <h2 class="en">Preload count</h2>
     * <h2 class="zh-cn">预加载数量</h2>
     */
    private void applyPreload(FrameGroupView view, JsonMap properties) {
        Integer preload = properties.getInt("preload");
        if (preload != null) view.setPreload(preload);
    }

    /**
     * <h2 class="en">Name</h2>
     * <h2 class="zh-cn">名称</h2>
     */
    private void applyName(FrameGroupView view, JsonMap properties) {
        view.setName(properties.getString("name"));
    }

    /**
     * 设置当前索引
     */
    private void applyIndex(FrameGroupView view, JsonMap properties) {
        Integer index = properties.getInt("index");
        if (index != null) view.setIndex(index);
    }
}
