package com.evdavex.stable.frame2;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.menu.FloatingButton;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.module2.LayerConfig;
import com.evdavex.stable.module2.MenuEntry;
import com.evdavex.stable.module2.PageConfig;
import com.evdavex.stable.module2.TransitionConfig;
import com.evdavex.stable.module2.ViewRectContext;
import com.evdavex.stable.web2.ResultCallback;
import com.uzmap.pkg.uzcore.CoreWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

/**
 * 插件帮助
 */
public interface ModuleBridge {

    void addView(View view);

    void addViewWithParams(View view, ViewGroup.LayoutParams params, String align, boolean autoLayout, boolean clickable);

    View findViewByName(String name);

    void invokeModule(int type, CoreWebView webView, UZModuleContext obj);

    boolean isPageReady(CoreWebView webView, int type);

    void handleKeyEvent(CoreWebView webView);

    void setKeyListener(CoreWebView webView, boolean enable);

    void isAllowed(FloatingButton.ButtonOption option);

    void attachPage(CoreWebView childView, TransitionConfig option);

    void attachPage(CoreWebView childView, MenuEntry option);

    void attachPage(CoreWebView childView, PageConfig config);

    void attachPage(CoreWebView childView, JsCallback option);

    void attachPage(CoreWebView childView, ViewRectContext content);

    void attachPage(CoreWebView childView, LayerConfig option);


    void attachPage(CoreWebView webView, String url, boolean keepAlive, String tag);

    void attachPage(CoreWebView webView, String tag, ResultCallback callback);

    void detachPage(CoreWebView webView);

    void detachPage(CoreWebView webView, MenuEntry option);

    void detachPage(CoreWebView webView, PageConfig config);

    void detachPage(CoreWebView webView, JsCallback option);

    void resetPage(CoreWebView webView, MenuEntry option);

    void resetPage(CoreWebView webView, PageConfig config);

    void updatePage(CoreWebView webView, MenuEntry option);

    void updatePage(CoreWebView webView, PageConfig config);

    void clearPage(CoreWebView webView, MenuEntry option);

    void setScrollListener(DialogContext context);

    void removeScrollListener(LayerConfig option);

    void setGestureListener(LayerConfig option);

    void removeGestureListener(LayerConfig option);

    void setEventListener(ToastController.ToastOptions option);

    void registerHandler(String type, AbstractRefreshFrame obj);

    void checkCallback(String type, FrameComponent obj);

    List<WindowNode> getPages();

    List<WindowNode> getHistory();

    void destroy();

}
