package com.evdavex.stable.frame;

import com.evdavex.stable.task.FrameListener;
import com.evdavex.stable.task.RequestData;

import java.util.List;

/**
 * Contract for a view that hosts several child frames and switches between them by index.
 */
public interface FrameGroupView {

    /***
     * 设置名称
     * @param name 框架当前标识
     */
    void setName(String name);

    /**
     * 子框架初始化
     * @param resolvePath  定位路径
     * @param frames 子框架列表
     */
    void loadFrames(String resolvePath, List<RequestData> frames);

    /**
     * 设置是否滑动
     */
    void setScrollEnabled(boolean scrollEnabled);

    /**
     * 设置预加载数量
     */
    void setPreload(int preload);

    /**
     * 添加监听事件
     */
    void setListener(FrameListener frameLoadListener);

    /**
     * 加载指定页面
     * @param index 页面索引
     * @param url 页面地址
     * @param shouldScroll 是否滚动
     * @param reload 是否重新加载
     */
    void loadPage(int index, String url, boolean shouldScroll, boolean reload);

    /**
     * 设置初始化页面
     * @param index 传入页面下标
     */
    void setIndex(int index);

    /**
     * May return null; callers create and attach a listener lazily when none exists.
     */
    FrameListener getListener();
}
