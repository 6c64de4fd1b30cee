/*
 * Applies the frame component's properties to a FrameView: write hands each key of the map to
 * dispatchProperty, which maps each of sixteen known keys to one setter and ignores the rest.
 * Boolean values are skipped when absent, maps are skipped when null or empty, and three string
 * keys are skipped when StringUtils.isEmpty reports them empty. The exceptions are that "progress"
 * accepts an empty map, "name" is passed as read, and "url" is resolved against the current page
 * or cleared to null.
 */
package com.evdavex.stable.frame;

import android.net.Uri;
import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.util2.StringUtils;

import java.util.Set;

/**
 * <h2 class="zh-cn">frame 组件属性</h2>
 */
public class FramePropsMapper<T extends View> extends ComponentModule<T> {

    public FramePropsMapper(RefererListener listener) {
        super(listener);
    }

    @Override
    public void write(T view, JsonMap properties) {
        // The view must implement FrameView; keys follow the map's iteration order, so the
        // relative order of, say, "data" and "url" is not fixed here.
        Set<String> keys = properties.keySet();
        for (String name : keys) {
            dispatchProperty(name, properties, (FrameView) view);
        }
    }

    /**
     * Protected, so a subclass can override it to handle extra keys; each apply method reads its
     * value from the map by its own fixed key, not from name.
     */
    protected void dispatchProperty(String name, JsonMap map, FrameView view) {
        switch (name) {
            case "bounces":
                applyBounces(view, map);
                break;
            case "scaleEnabled":
                applyScaleEnabled(view, map);
                break;
            case "allowEdit":
                applyAllowEdit(view, map);
                break;
            case "headers":
                applyHeaders(view, map);
                break;
            case "pageParam":
                applyPageParam(view, map);
                break;
            case "progress":
                applyProgress(view, map);
                break;
            case "reload":
                applyReload(view, map);
                break;
            case "name":
                applyName(view, map);
                break;
            case "vScrollBarEnabled":
                applyVScrollBarEnabled(view, map);
                break;
            case "hScrollBarEnabled":
                applyHScrollBarEnabled(view, map);
                break;
            case "historyGestureEnabled":
                applyHistoryGestureEnabled(view, map);
                break;
            case "overScrollMode":
                applyOverScrollMode(view, map);
                break;
            case "customRefreshHeader":
                applyCustomRefreshHeader(view, map);
                break;
            case "avm":
                applyAvm(view, map);
                break;
            case "data":
                applyData(view, map);
                break;
            case "url":
                applyUrl(view, map);
                break;
            default:
                break;
        }
    }

    /**
     * <h2 class="en">Bouncing when refreshing</h2>
     * <h2 class="zh-cn">是否支持刷新时下拉反弹</h2>
     *
     * @en-param true to enabled, false to disable
     * @zh-cn-param 是否开启
     */
    private void applyBounces(FrameView view, JsonMap map) {
        // A null from getBoolean means no usable value, so the setter is skipped and the view
        // keeps its current setting; the other boolean keys use the same guard.
        Boolean bounces = map.getBoolean("bounces");
        if (bounces != null) view.setBounces(bounces);
    }

    @Override
    public Object read(T object, String method) {
        return super.read(object, method);
    }

    /**
     * <h2 class="en">Scale enabled</h2>
     * <h2 class="zh-cn">放大缩小</h2>
     */
    private void applyScaleEnabled(FrameView view, JsonMap map) {
        Boolean scaleEnabled = map.getBoolean("scaleEnabled");
        if (scaleEnabled != null) view.setScaleEnabled(scaleEnabled);
    }

    /**
     * <h2 class="en">Allow editing</h2>
     * <h2 class="zh-cn">允许修改</h2>
     */
    private void applyAllowEdit(FrameView map, JsonMap properties) {
        Boolean allowEdit = properties.getBoolean("allowEdit");
        if (allowEdit != null) map.setAllowEdit(allowEdit);
    }

    /**
     * <h2 class="en">Request header</h2>
     * <h2 class="zh-cn">请求头</h2>
     */
    private void applyHeaders(FrameView map, JsonMap properties) {
        // JsonMap is passed where RequestData is expected, so JsonMap must be a RequestData; a
        // missing or empty map leaves the view's earlier headers in place.
        JsonMap value = properties.getMap("headers");
        if (value == null || value.isEmpty()) {
            return;
        }
        map.setHeaders(value);
    }

    /**
     * <h2 class="en">URL Params</h2>
     * <h2 class="zh-cn">url 参数</h2>
     */
    private void applyPageParam(FrameView map, JsonMap properties) {
        // Same rule as headers: an empty map sends nothing to the view.
        JsonMap value = properties.getMap("pageParam");
        if (value != null && !value.isEmpty()) {
            map.setPageParam(value);
        }
    }

    /**
     * <h2 class="en">Progress bar</h2>
     * <h2 class="zh-cn">progress</h2>
     */
    private void applyProgress(FrameView map, JsonMap properties) {
        JsonMap value = properties.getMap("progress");
        // Unlike headers and pageParam, an empty progress map is still passed on.
        if (value != null) {
            map.setProgress(value);
        }
    }

    /**
     * <h2 class="en">Reload</h2>
     * <h2 class="zh-cn">重新加载</h2>
     */
    private void applyReload(FrameView map, JsonMap properties) {
        Boolean reload = properties.getBoolean("reload");
        if (reload != null) map.setReload(reload);
    }

    /**
     * <h2 class="en">Name</h2>
     * <h2 class="zh-cn">名称</h2>
     */
    private void applyName(FrameView map, JsonMap properties) {
        // Called only when the key exists, but the string is passed through without a null or
        // empty check.
        map.setName(properties.getString("name"));
    }

    /**
     * <h2 class="en">Vertical scroll indicator</h2>
     * <h2 class="zh-cn">是否显示垂直滚动条</h2>
     */
    private void applyVScrollBarEnabled(FrameView map, JsonMap properties) {
        Boolean vScrollBarEnabled = properties.getBoolean("vScrollBarEnabled");
        if (vScrollBarEnabled != null) map.setVScrollBarEnabled(vScrollBarEnabled);
    }

    /**
     * <h2 class="en">Horizontal scroll indicator</h2>
     * <h2 class="zh-cn">是否显示水平滚动条</h2>
     *
     * @en-param enabled true is show, false is hidden
     * @zh-cn-param properties 是否显示
     */
    private void applyHScrollBarEnabled(FrameView map, JsonMap properties) {
        Boolean hScrollBarEnabled = properties.getBoolean("hScrollBarEnabled");
        if (hScrollBarEnabled != null) map.setHScrollBarEnabled(hScrollBarEnabled);
    }

    /**
     * <h2 class="en">Enables back/forward navigation gestures </h2>
     * <h2 class="zh-cn">后退或前进是否启动手势</h2>
     *
     * @en-param true to enabled, false to disable
     * @zh-cn-param 是否开启
     */
    private void applyHistoryGestureEnabled(FrameView map, JsonMap properties) {
        Boolean historyGestureEnabled = properties.getBoolean("historyGestureEnabled");
        if (historyGestureEnabled != null) map.setHistoryGestureEnabled(historyGestureEnabled);
    }

    /**
     * <h2 class="en">Over scroll mode</h2>
     * <h2 class="zh-cn">overscroll 的展示效果</h2>
     */
    private void applyOverScrollMode(FrameView map, JsonMap properties) {
        String overScrollMode = properties.getString("overScrollMode");
        // The mode changes only for a non-empty value.
        if (StringUtils.isEmpty(overScrollMode)) {
            return;
        }
        map.setOverScrollMode(overScrollMode);
    }

    private void applyCustomRefreshHeader(FrameView map, JsonMap properties) {
        // Same empty check as overScrollMode; the value is passed as given, without the
        // relative-address resolution that url gets.
        String url = properties.getString("customRefreshHeader");
        if (StringUtils.isEmpty(url)) {
            return;
        }
        map.setCustomRefreshHeader(url);
    }

    private void applyAvm(FrameView view, JsonMap properties) {
        Boolean avm = properties.getBoolean("avm");
        if (avm != null) {
            view.setAvm(avm);
        }
    }

    private void applyData(FrameView map, JsonMap properties) {
        String data = properties.getString("data");
        // An empty value is dropped here, whereas an empty url still reaches the view as null.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        map.setData(data);
    }

    private void applyUrl(FrameView view, JsonMap properties) {
        String srcValue = properties.getString("url");
        // A non-empty value is resolved, while null or "" becomes null, which is still sent to
        // setUrl.
        if (srcValue != null && !srcValue.equals("")) {
            srcValue = resolveUrl(srcValue);
        } else {
            srcValue = null;
        }
        // Any exception from the view is printed and swallowed, so a failing url does not stop
        // write from applying the remaining keys.
        try {
            view.setUrl(srcValue);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 相对地址按当前页面解析
     */
    private String resolveUrl(String url) {
        // Uri.isRelative is true when the string has no scheme: "page/b.html" goes to the host
        // resolver, while a value that starts with a scheme such as http: is returned unchanged.
        Uri uri = Uri.parse(url);
        if (uri.isRelative()) {
            return getHost().getResolver().resolve(url);
        }
        return url;
    }
}
