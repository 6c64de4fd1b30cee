package com.evdavex.stable.frame;

import com.evdavex.stable.task.RequestData;

/**
 * Setters driven by FramePropsMapper; each is called only when the matching property key is
 * present, and most skip null or empty values first.
 */
public interface FrameView {

    /**
     * <h2 class="zh-cn" title="动作点">加载进度</h2>
     */
    void setProgress(RequestData progress);

    /**
     * <h2 class="en">Allow editing</h2>
     * <h2 class="zh-cn">允许修改</h2>
     */
    void setAllowEdit(boolean allowEdit);

    /**
     * <h2 class="en">URL Params</h2>
     * <h2 class="zh-cn">url 参数</h2>
     */
    void setPageParam(RequestData pageParam);

    /**
     * <h2 class="en">Name</h2>
     * <h2 class="zh-cn">名称</h2>
     */
    void setName(String name);

    /**
     * <h2 class="zh-cn" title="动作点">显示水平滚动条</h2>
     * <p>显示水平滚动条 type : Boolean</p>
     */
    void setHScrollBarEnabled(boolean hScrollBarEnabled);

    /**
     * <h2 class="zh-cn" title="动作点">请求头</h2>
     * <p>请求头 type : JSON</p>
     */
    void setHeaders(RequestData headers);

    /**
     * <h2 class="zh-cn" title="动作点">自定义刷新头</h2>
     * <p>自定义刷新头 type : String</p>
     */
    void setCustomRefreshHeader(String customRefreshHeader);

    /**
     * <h2 class="zh-cn" title="动作点">显示垂直滚动条</h2>
     * <p>显示垂直滚动条 type : Boolean</p>
     */
    void setVScrollBarEnabled(boolean vScrollBarEnabled);

    /**
     * <h2 class="zh-cn" title="动作点">要显示的HTML 文本</h2>
     * <p>要显示的HTML 文本 type : String</p>
     */
    void setData(String data);

    /**
     * <h2 class="zh-cn" title="动作点">网页是否可以缩放</h2>
     * <p>网页是否可以缩放 type : Boolean</p>
     */
    void setScaleEnabled(boolean scaleEnabled);

    /**
     * <h2 class="zh-cn" title="动作点">载入网页地址</h2>
     * <p>载入网页地址 type : String</p>
     */
    void setUrl(String url);

    /*
     * <h2 class="zh-cn" title="动作点">是否支持前进后退手势</h2>
     * <p>是否支持前进后退手势 type : Boolean</p>
     */
    void setHistoryGestureEnabled(boolean historyGestureEnabled);

    /*
     * <h2 class="zh-cn" title="动作点">设置 overscroll 的展示效果</h2>
     * <p>设置 overscroll 的展示效果 type : String</p>
     */
    void setOverScrollMode(String overScrollMode);

    /*
     * <h2 class="zh-cn" title="动作点">是否重新加载</h2>
     * <p>是否重新加载 type : Boolean</p>
     */
    void setReload(boolean reload);

    /*
     * <h2 class="zh-cn" title="动作点">是否支持刷新时下拉反弹</h2>
     * <p>是否支持刷新时下拉反弹 type : Boolean</p>
     */
    void setBounces(boolean bounces);

    /*
     * <h2 class="zh-cn" title="动作点">是否开启 avm</h2>
     */
    void setAvm(boolean avm);
}
