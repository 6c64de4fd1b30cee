/*
 * Declares the page view that windows and frames create, under two sets of names. The short
 * members are what implementations provide. The long-named members of FrameWebView, WebViewHost
 * and UZWebView are default methods that forward to them. Several defaults cast this to View or
 * ViewGroup, so every implementation must be a ViewGroup. Changing what a short member does
 * therefore changes every long-named caller that forwards to it.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.events.RefreshArgs;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.h5.PageState;
import com.evdavex.stable.log.PagePerformance;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.web2.EmptyMarker;
import com.evdavex.stable.web2.FrameWebView;
import com.evdavex.stable.web2.OperationResult;
import com.evdavex.stable.web2.WebViewHost;
import com.uzmap.pkg.uzcore.event.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * The web view of a window or frame. Its own members have short names; the long names that
 * frames, hosts and modules call ({@link FrameWebView}, {@link WebViewHost}, {@link UZWebView})
 * are the same members.
 */
public interface a extends FrameWebView, WebViewHost {

    /** Width in dp. */
    int m();

    /** Height in dp. */
    int D();

    /**
     * The page's PageState, which is also reached through getBridge and setBridge.
     */
    PageState n();

    void a(PageState state);

    /**
     * Also reached through getLastResult.
     */
    OperationResult o();

    /** Mode predicates of the view's type. */
    boolean A();

    boolean B();

    boolean H();

    boolean I();

    boolean q();

    void g();

    int d();

    View J();

    /** The view with this id, "#tag" or, for an empty one, the parent. */
    View a(String idOrTag);

    void c(int progress);

    void c(String url);

    /** The url resolved against the page's base. */
    String e(String url);

    void a(String url, int errorCode, CharSequence errorMessage);

    /** Creates the page's module manager. */
    void b();

    void a(String url, Bitmap favicon, boolean isReload);

    void b(String url, boolean isReload);

    /** Drops the JavaScript interface registered under this tag. */
    void g(String tag);

    void a(String url, LoadOptions options);

    Object a(String methodName, String paramsJson, UZModuleContext moduleContext);

    void a(View view, boolean isNote);

    /** scrollBy */
    boolean b(int x, int y);

    /** scrollTo */
    boolean a(int x, int y);

    void w();

    boolean a(Runnable action, long delay);

    AbstractRefreshFrame G();

    void a(boolean loading);

    void a(String value, boolean flag);

    void a(AbstractRefreshFrame callback);

    void a(RefreshArgs args, boolean enablePullToRefresh);

    void i();

    void c();

    boolean i(boolean alwaysCallback);

    boolean j();

    void a(QueryParams cacheEntity);

    QueryParams f();

    boolean c(boolean alwaysCallback);

    int l();

    String C();

    void d(boolean pause);

    void e(boolean disableScrolling);

    void f(boolean flag);

    void g(boolean flag);

    void h(boolean flag);

    /** True once destroyed. */
    boolean v();

    void f(String url);

    boolean s();

    boolean x();

    void b(boolean canScrollBack);

    /** The page name. */
    String k();

    boolean a(UserInput.Action action);

    WebConfig t();

    void b(String name);

    String z();

    void b(TouchEvent e);

    void a(TouchEvent e);

    /** Fires the event on the page; true when a listener took it. */
    boolean a(String eventId, Object data);

    int a(int edge);

    void a(String url, String html, String encoding);

    void b(int visibility);

    void a(String js, ValueCallback callback);

    /** Registers a JavaScript interface under the tag. */
    void a(EmptyMarker mark, String tag);

    QueryParams u();

    void E();

    void p();

    PagePerformance r();

    /** The current url, never null. */
    String a();

    void d(String url);

    /** True when the page has finished loading. */
    boolean e();

    void a(View widget, ViewGroup.LayoutParams params, String pageId, boolean update, boolean action);

    void a(View child);

    AppSettings h();

    UZWidgetInfo getWidgetInfo();

    /** True once loading was stopped or the view destroyed: late page events are dropped. */
    default boolean isStopped() {
        return v();
    }

    // Members of the view itself that frames and groups call through this type.

    int getContentHeight();

    /**
     * Like getContentHeight, these are provided by the View the implementation extends.
     */
    int getScrollY();

    int getHeight();

    boolean canScrollVertically(int direction);

    void scrollTo(int x, int y);

    // The long names.

    @Override
    default String getName() {
        return k();
    }

    /**
     * sendEvent and handleKeyEvent both end in a(String, Object), the event-firing member.
     */
    @Override
    default void sendEvent(String name, Object data) {
        a(name, data);
    }

    @Override
    default boolean handleKeyEvent(ModuleEvent event) {
        // A null event gives false without firing anything. The cast picks the Object overload,
        // since a bare null could not choose among the reference-typed a(String, ...) members.
        return event != null && a(event.name, (Object) null);
    }

    @Override
    default void resumePage() {
        E();
    }

    @Override
    default void pausePage() {
        p();
    }

    /**
     * getTitle2 and getCurrentUrl both return a(), the current url.
     */
    @Override
    default String getTitle2() {
        return a();
    }

    @Override
    default String getCurrentUrl() {
        return a();
    }

    @Override
    default AppSettings getSettings() {
        return h();
    }

    @Override
    default void loadUrl3(String url) {
        // Loads the url with default LoadOptions; bindBridge passes its own options instead.
        a(url, new LoadOptions());
    }

    @Override
    default PagePerformance getPerformance() {
        return r();
    }

    @Override
    default void evaluateJavascript(String script, ValueCallback resultCallback) {
        a(script, resultCallback);
    }

    @Override
    default boolean isReady() {
        return e();
    }

    @Override
    default void sendMessage(EmptyMarker message, String bridgeName) {
        a(message, bridgeName);
    }

    @Override
    default boolean isVisible() {
        // Checks only this view's own visibility flag, not its ancestors'.
        return ((View) this).getVisibility() == View.VISIBLE;
    }

    @Override
    default View getContentView() {
        return (View) this;
    }

    @Override
    default int indexOfChild(int index) {
        // Returns the index unchanged when it is below the child count, and -1 otherwise. With 3
        // children, 2 gives 2 and 5 gives -1; a negative index also comes back unchanged.
        return index < ((ViewGroup) this).getChildCount() ? index : -1;
    }

    @Override
    default int getEdge(int gravity) {
        return a(gravity);
    }

    @Override
    default void setBridge(PageState bridge) {
        a(bridge);
    }

    @Override
    default void release() {
        // release is the same as destroy.
        destroy();
    }

    @Override
    default void evaluateScript(String js) {
        // Runs the script without a result callback; the cast selects the script overload.
        a(js, (ValueCallback) null);
    }

    @Override
    default PageState getBridge() {
        return n();
    }

    @Override
    default void attachView(View view) {
        a(view);
    }

    @Override
    default void addView(View view, ViewGroup.LayoutParams layoutParams, String id, boolean fixed,
            boolean front) {
        // The arguments pass through in order: id becomes pageId, fixed becomes update and front
        // becomes action.
        a(view, layoutParams, id, fixed, front);
    }

    @Override
    default void bindBridge(String uri, LoadOptions options) {
        a(uri, options);
    }

    @Override
    default void executeScript(String target, String finishedCode, String scriptContent) {
        // Runs scriptContent, or target when scriptContent is null, with no result callback.
        a(scriptContent != null ? scriptContent : target, (ValueCallback) null);
    }

    @Override
    default void setBackEnabled(boolean enable) {
        b(enable);
    }

    @Override
    default boolean isLoading() {
        return x();
    }

    @Override
    default void onPageReady() {
        // Calls b with the current url and isReload set to false.
        b(a(), false);
    }

    @Override
    default OperationResult getLastResult() {
        return o();
    }

    @Override
    default WebConfig getFrameHost() {
        // Returns the WebConfig that answers this page's callbacks, such as a window.
        return t();
    }

    @Override
    default boolean isAttached() {
        // True while the view is attached to a window.
        return ((View) this).isAttachedToWindow();
    }
}
