/*
 * Callbacks through which the debug client reports connection state, script URLs, sync progress
 * and sync completion. DebugClient delivers onScriptReady on the main thread; the other calls come
 * from socket and sync callbacks.
 */
package com.evdavex.stable.debug;

public interface DebugListener {

    /**
     * 相关地址值
     *
     * @param state 连接状态：0 关闭，1 已连接，2 出错
     * @param host  调试服务器(PC)的ip地址
     * @param port  调试服务器(PC)的通讯端口
     */
    public void onStatus(int state, String host, String port);

    /**
     * 接收到调试服务器发过来的脚本地址.<br/>
     *
     * @param tPath 脚本的绝对路径地址
     */
    public void onScriptReady(String tPath);

    /**
     * 同步文件进度
     *
     * @param appId   更新的模块id
     * @param percent 进度值
     */
    public void onFileProgress(String appId, int percent);

    /**
     * 下载更新包的进度
     *
     * @param url 要下载的文件地址
     * @param cur 当前进度
     * @param max 总量
     */
    public void onDownloadProgress(String url, int cur, int max);

    /**
     * 模块更新完成.
     *
     * @param appId 更新的模块id
     */
    public void onFinished(String appId);
}
