/*
 * Declares the operations a module uses to act on its host frame. These include adding and finding
 * views, invoking modules and checking page readiness, and attaching, detaching, resetting,
 * updating and clearing pages with various option objects. It also covers scroll, gesture and
 * event listeners, handler registration on refresh frames, access to the page and history lists of
 * WindowNode, and final destruction. Implementations carry all behavior; the contract fixes only
 * the signatures.
 */
package com.evdavex.stable.frame2;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.frame.FrameComponent;
import com.evdavex.stable.menu.FloatingButton;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.page.LayerConfig;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.page.TransitionConfig;
import com.evdavex.stable.module2.ViewRectContext;
import com.evdavex.stable.web2.ResultCallback;
import com.uzmap.pkg.uzcore.a;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

/**
 * 插件帮助
 */
public interface ModuleBridge {

    void attachView(View view);

    void addChildView(View view, ViewGroup.LayoutParams params, String align, boolean autoLayout, boolean clickable);

    View findView(String name);

    void invokeModule(int type, a webView, UZModuleContext obj);

    boolean isPageReady(a webView, int type);

    void handleKeyEvent(a webView);

    void setKeyListener(a webView, boolean enable);

    void isAllowed(FloatingButton.ButtonOption option);

    /**
     * The attachPage, detachPage, resetPage and updatePage overloads are chosen at compile time by
     * the type of the option argument. A caller passing a bare null there gets an ambiguity error
     * and must cast it.
     */
    void attachPage(a childView, TransitionConfig option);

    void attachPage(a childView, MenuEntry option);

    void attachPage(a childView, PageConfig config);

    void attachPage(a childView, JsCallback option);

    void attachPage(a childView, ViewRectContext content);

    void attachPage(a childView, LayerConfig option);


    /**
     * The string overloads take either a url with a keepAlive switch and a tag, or a tag with a
     * ResultCallback.
     */
    void attachPage(a webView, String url, boolean keepAlive, String tag);

    void attachPage(a webView, String tag, ResultCallback callback);

    void detachPage(a webView);

    void detachPage(a webView, MenuEntry option);

    void detachPage(a webView, PageConfig config);

    void detachPage(a webView, JsCallback option);

    void resetPage(a webView, MenuEntry option);

    void resetPage(a webView, PageConfig config);

    void updatePage(a webView, MenuEntry option);

    void updatePage(a webView, PageConfig config);

    void clearPage(a webView, MenuEntry option);

    void setScrollListener(DialogContext context);

    void removeScrollListener(LayerConfig option);

    void setGestureListener(LayerConfig option);

    void removeGestureListener(LayerConfig option);

    void setEventListener(ToastController.ToastOptions option);

    void registerHandler(String type, AbstractRefreshFrame obj);

    void checkCallback(String type, FrameComponent obj);

    /**
     * getPages and getHistory both return lists of WindowNode; what each list holds is decided by
     * the implementation.
     */
    List<WindowNode> getPages();

    List<WindowNode> getHistory();

    void destroy();

}
