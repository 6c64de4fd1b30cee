/*
 * Implements a window as a FrameLayout that builds its page lazily on the first load, wrapping the
 * page view in a refresh frame that fills the window. The window is the FrameWindow that the core
 * and stack drive (visibility, lifecycle, history, events). It is also the WebConfig the page
 * calls back into, so page callbacks land here. From here they go to the page, the refresh frame
 * or the WindowFrames object that manages frames and frame groups. Named event listeners are kept
 * in a list and named frames in a table. destroy tears down the frames, then the page, then the
 * child views, in that order.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.frame.FrameComponent;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.FrameWindow;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.frame2.WindowFrames;
import com.evdavex.stable.frame2.WindowNode;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.menu.FloatingButton;
import com.evdavex.stable.menu.SlotView;
import com.evdavex.stable.menu.TabLayout;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.module2.MenuConfig;
import com.evdavex.stable.module2.TabItemArgs;
import com.evdavex.stable.module2.ViewRectContext;
import com.evdavex.stable.page.LayerConfig;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.page.TransitionConfig;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.web2.Callback;
import com.evdavex.stable.web2.PageState;
import com.evdavex.stable.web2.ResultCallback;
import com.evdavex.stable.web2.ViewFactory;
import com.uzmap.pkg.uzcore.event.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A window: a screen of the app holding one page (its web view in a frame) and the frames the
 * page opens. The window is the page's host: it answers the page's callbacks and settings
 * ({@link WebConfig}). The app core keeps the windows in its {@link com.evdavex.stable.web2.ViewStack}.
 */
public class c extends FrameLayout implements FrameWindow, WebConfig {

    /** The name of the window the app starts with. */
    public static final String ROOT_NAME = "root";

    /** The view type of a window's own page. */
    public static final int PAGE_TYPE = 0;

    /**
     * The core supplies the activity used for orientation changes and for starting intents.
     */
    private final AppCore core;
    private final String name;
    private final AppSettings settings;
    /**
     * Null until the first load and again after destroy, so every method that touches the page
     * checks for null first.
     */
    private com.uzmap.pkg.uzcore.a webView;
    /**
     * Wraps webView and carries its refresh and progress display; it is created together with
     * webView in load.
     */
    private AbstractRefreshFrame pageFrame;
    private PageState windowState = PageState.createDefault();
    /**
     * Kept even while there is no page, so getQueryParams can still answer; it is also passed to
     * the page whenever one exists.
     */
    private QueryParams queryParams;
    private String title;
    private int zIndex;
    /**
     * Tracks only this window's own page: set when that page finishes and cleared when it starts.
     */
    private boolean loaded;
    /**
     * Holds the named frames from registerFrame. A Hashtable accepts no null key or value, hence
     * the null check there. A second registration under the same name replaces the first.
     */
    private final Map<String, View> frames = new Hashtable<String, View>();
    /**
     * Holds the event listeners added by addAction, matched by name; the same name may appear more
     * than once.
     */
    private final List<TouchEvent> actions = new ArrayList<TouchEvent>();
    /** The frames and frame groups the window's pages open. */
    private final WindowFrames childFrames = new WindowFrames(this, this);
    /** The bars of a tab layout window. */
    private SlotView topView;

    public c(Activity activity, AppCore core, String name, AppSettings settings) {
        // The activity becomes the view's context, and nothing is built until load is called.
        super(activity);
        this.core = core;
        this.name = name;
        this.settings = settings;
    }

    /**
     * Makes the window's page and loads the url in it.
     */
    public void load(String url) {
        // Only the first call builds the page, so the native choice and the settings applied below
        // come from the first url. Later calls reuse the page and just load the new url. For
        // example, loading "main.js" first and "list.html" later keeps the page that was made for
        // "main.js".
        if (webView == null) {
            // A script page (.js) is rendered natively, as are all pages of a script app.
            boolean nativePage = settings.jsonApp || (url != null && url.endsWith(".js"));
            webView = ViewFactory.createWebView(getContext(), this, PAGE_TYPE, name, nativePage);
            webView.setHorizontalScrollBarEnabled(settings.hScrollBarEnabled);
            webView.setVerticalScrollBarEnabled(settings.vScrollBarEnabled);
            pageFrame = ViewFactory.attachPlugin(getContext(), webView, settings.pluginMode);
            pageFrame.setAutoRefresh(settings.bounces);
            pageFrame.setBackground(settings.getDefaultBackground());
            // The refresh frame, holding the page, fills the window as its first child, so views
            // added later sit above it.
            addView(pageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // b() runs once on the new page, after the page is in the window and before its first
            // url load.
            webView.b();
        }
        webView.a(url, new LoadOptions());
    }

    /** The window's own page. */
    public com.uzmap.pkg.uzcore.a getPage() {
        return webView;
    }

    public AppCore getCore() {
        return core;
    }

    public WindowFrames getFrames() {
        return childFrames;
    }

    /** Runs the script in the window's page. */
    public void evaluate(String script) {
        if (webView != null) {
            // The cast selects the script-running overload of a(String, ...).
            webView.a(script, (ValueCallback) null);
        }
    }

    /** The window's name (ViewStack). */
    public String g() {
        return name;
    }

    /** Cleans the window up before it leaves the stack (ViewStack). */
    public void c() {
        // Leaving the stack runs the full destroy.
        destroy();
    }

    /**
     * Sends the event to the window's page and its frames (ViewStack); their listeners get
     * {value: the event's extra}.
     */
    public void a(TouchEvent event) {
        // Events without a name are dropped. The data object is built once and shared by the page
        // and every frame.
        if (event != null && event.name != null) {
            JSONObject data = event.getEventData();
            if (webView != null) {
                webView.a(event.name, data);
            }
            // Frames get the event even when the window has no page.
            childFrames.sendEvent(event.name, data);
        }
    }

    // FrameWindow

    @Override
    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public PageState getWindowState() {
        return windowState;
    }

    @Override
    public void setWindowState(PageState windowState) {
        this.windowState = windowState;
    }

    @Override
    public void setZIndex(int index) {
        zIndex = index;
    }

    @Override
    public int getIndex() {
        return zIndex;
    }

    @Override
    public void setOrientation(int orientation) {
        // Without an activity, the orientation request has no effect.
        Activity activity = core.getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public FrameWindow getParentFrame() {
        // A window stands in no frame.
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setChromeClient(ChromeClient client) {
    }

    @Override
    public AbstractRefreshFrame getPullView() {
        return pageFrame;
    }

    @Override
    public void setRefreshable(boolean refreshable) {
        if (pageFrame != null) {
            pageFrame.setRefreshable(refreshable);
        }
    }

    @Override
    public void refresh() {
        if (pageFrame != null) {
            pageFrame.setRefreshing(true);
        }
    }

    @Override
    public void pause() {
        if (webView != null) {
            webView.p();
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void destroy() {
        // Frames go first. The page is then destroyed and dropped, so later page calls do nothing.
        // Removing all views detaches the refresh frame, and a later load would build a new page.
        childFrames.destroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        removeAllViews();
        frames.clear();
    }

    @Override
    public List<WindowNode> getChildNodes() {
        List<WindowNode> nodes = new ArrayList<WindowNode>();
        // Registered frames come first, each with this window as its parent, in Hashtable order
        // rather than registration order. WindowFrames then appends its own nodes.
        for (String frameName : frames.keySet()) {
            WindowNode node = new WindowNode(frameName);
            node.parentName = name;
            nodes.add(node);
        }
        nodes.addAll(childFrames.getNodes(name));
        return nodes;
    }

    @Override
    public FrameWindow findChild(String childName) {
        return null;
    }

    @Override
    public void setTitleHidden(boolean hidden) {
    }

    @Override
    public void setResultCallback(boolean asMain, WidgetInfo widgetInfo) {
    }

    @Override
    public String getCurrentUrl() {
        return webView != null ? webView.a() : null;
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    @Override
    public void setQueryParams(QueryParams queryParams) {
        // Stored first, so the value is kept even when there is no page yet.
        this.queryParams = queryParams;
        if (webView != null) {
            webView.a(queryParams);
        }
    }

    @Override
    public boolean hasHistory() {
        // hasHistory and canGoBackSteps are both false when there is no page.
        return webView != null && webView.canGoBack();
    }

    @Override
    public boolean canGoBackSteps(int step) {
        return webView != null && webView.canGoBackOrForward(step);
    }

    @Override
    public void onStop() {
        pause();
    }

    @Override
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public void setMenuConfig(MenuConfig menuConfig) {
    }

    @Override
    public void setMenuEntry(MenuEntry windowConfig) {
    }

    @Override
    public void setToolbarConfig(TabItemArgs tabItemArgs) {
        // Only the first toolbar config builds the tab bar; later configs keep the existing bar.
        if (topView == null) {
            topView = TabLayout.create(this, this, pageFrame, tabItemArgs);
        }
    }

    @Override
    public void addViews(LayerConfig... viewInfos) {
    }

    @Override
    public SlotView getTopView() {
        return topView;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Unlike INVISIBLE, GONE also frees the window's space in the layout.
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setKeyListener(ModuleEvent moduleEvent, boolean keyListener) {
    }

    @Override
    public void setDialogConfig(Callback dialogCallback) {
    }

    @Override
    public boolean checkCallback(String event, UZWebView page) {
        // Both this check and hasEvent match on the event name alone.
        return hasEvent(event, page);
    }

    @Override
    public void onDownloadComplete(Intent intent) {
    }

    @Override
    public void setScrollable(boolean scrollable) {
        if (webView != null) {
            webView.f(scrollable);
        }
    }

    @Override
    public boolean removeEvent(String event, UZWebView page) {
        // Loops over a copy so an item can be removed mid-loop, and removes only the first
        // listener with that name. With two "keyback" listeners, two calls are needed to clear
        // them.
        for (TouchEvent action : new ArrayList<TouchEvent>(actions)) {
            if (event != null && event.equals(action.name)) {
                actions.remove(action);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean fireEvent(String event, UZWebView page) {
        // Falls back to the window's own page. The event carries null data, and true means it was
        // sent, not that a listener took it.
        UZWebView target = page != null ? page : webView;
        if (target == null) {
            return false;
        }
        target.sendEvent(event, null);
        return true;
    }

    @Override
    public void addAction(TouchEvent touchEvent) {
        actions.add(touchEvent);
    }

    @Override
    public void sendEvent(String event, Object obj, boolean reportMouseEvent) {
        // Only the window's own page gets the event; unlike a(TouchEvent), the frames are not
        // told.
        if (webView != null) {
            webView.a(event, obj);
        }
    }

    @Override
    public boolean containsAction(TouchEvent touchEvent) {
        // Matching relies on TouchEvent equality, not on the name.
        return actions.contains(touchEvent);
    }

    @Override
    public boolean isAllowed(TouchEvent touchEvent) {
        // A null or already consumed touch event is refused.
        return touchEvent != null && !touchEvent.isConsumed();
    }

    @Override
    public boolean hasEvent(String event, UZWebView page) {
        for (TouchEvent action : actions) {
            if (event != null && event.equals(action.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyEvent(ModuleEvent moduleEvent) {
        return webView != null && webView.handleKeyEvent(moduleEvent);
    }

    @Override
    public void startIntent(String intentId, Intent intent, String aniType) {
        // The intent is started from the core's activity as given; with no activity, nothing
        // happens.
        Activity activity = core.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.E();
        }
    }

    @Override
    public boolean isPageAt(int index) {
        // Only index 0 names a page, and only once the page exists.
        return index == 0 && webView != null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void setLoadingState(boolean isLoading, String bgColor) {
    }

    // WebConfig: the page's callbacks

    @Override
    public void onFrameEvent(String frameName, int eventType, int progress, String errorMessage, String url) {
        childFrames.onFrameEvent(frameName, eventType, progress, errorMessage, url);
    }

    @Override
    public void onPageFinished(com.uzmap.pkg.uzcore.a page, String url, boolean success) {
        // Frame pages report here too, but only the window's own page changes loaded.
        if (page == webView) {
            loaded = true;
        }
    }

    @Override
    public void onPageStarted(com.uzmap.pkg.uzcore.a page, String url, Bitmap favicon, boolean isReload) {
        // A reload also clears loaded until the page finishes again.
        if (page == webView) {
            loaded = false;
        }
    }

    @Override
    public void onProgressChanged(com.uzmap.pkg.uzcore.a page, int progress) {
        // Progress from other pages is not shown on the window's refresh frame.
        if (pageFrame != null && page == webView) {
            pageFrame.updateProgress(progress);
        }
    }

    @Override
    public void onReceivedError(com.uzmap.pkg.uzcore.a page, String url) {
        // Load errors are only logged here.
        AppLogger.warn("window " + name + " failed to load " + url);
    }

    @Override
    public int getFrameIndex() {
        return 0;
    }

    @Override
    public QueryParams getQueryParams() {
        return queryParams;
    }

    @Override
    public AppSettings getAppSettings() {
        return settings;
    }

    @Override
    public int getFrameFlags() {
        return 0;
    }

    @Override
    public String getBaseUrl() {
        String url = webView != null ? webView.a() : null;
        // An empty or missing current url falls back to settings.path, as it does before the first
        // load.
        return url != null && url.length() > 0 ? url : settings.path;
    }

    @Override
    public boolean onAddEventListener(TouchEvent event) {
        return false;
    }

    @Override
    public boolean onRemoveEventListener(TouchEvent event) {
        return false;
    }

    @Override
    public void setLayoutMode(int layoutMode) {
    }

    @Override
    public void registerFrame(String frameName, View frame) {
        if (frameName != null && frame != null) {
            frames.put(frameName, frame);
        }
    }

    // WebConfig: the page's views and frames

    @Override
    public void attachView(View view) {
        addView(view);
    }

    @Override
    public void addChildView(View view, ViewGroup.LayoutParams params, String align, boolean autoLayout,
            boolean clickable) {
        // Without params, FrameLayout's default layout params apply.
        if (params != null) {
            addView(view, params);
        } else {
            addView(view);
        }
    }

    @Override
    public View findView(String viewName) {
        // Looks only in the registered frames table, not among views added with attachView or
        // addChildView.
        return viewName != null ? frames.get(viewName) : null;
    }

    @Override
    public void invokeModule(int type, com.uzmap.pkg.uzcore.a page, UZModuleContext obj) {
    }

    @Override
    public boolean isPageReady(com.uzmap.pkg.uzcore.a page, int type) {
        // Readiness comes from the page's own e().
        return page != null && page.e();
    }

    @Override
    public void handleKeyEvent(com.uzmap.pkg.uzcore.a page) {
    }

    @Override
    public void setKeyListener(com.uzmap.pkg.uzcore.a page, boolean enable) {
    }

    @Override
    public void isAllowed(FloatingButton.ButtonOption option) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, TransitionConfig option) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, MenuEntry option) {
        // Frame options go to WindowFrames to open a frame, and page configs go to open a group.
        childFrames.openFrame(option);
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, PageConfig config) {
        childFrames.openGroup(config);
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, JsCallback option) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, ViewRectContext content) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a childView, LayerConfig option) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a page, String url, boolean keepAlive, String tag) {
    }

    @Override
    public void attachPage(com.uzmap.pkg.uzcore.a page, String tag, ResultCallback callback) {
    }

    @Override
    public void detachPage(com.uzmap.pkg.uzcore.a page) {
    }

    @Override
    public void detachPage(com.uzmap.pkg.uzcore.a page, MenuEntry option) {
        // Closing, ordering and attribute changes are all passed to WindowFrames under the
        // option's or config's name.
        childFrames.closeFrame(option.name);
    }

    @Override
    public void detachPage(com.uzmap.pkg.uzcore.a page, PageConfig config) {
        childFrames.closeGroup(config.name);
    }

    @Override
    public void detachPage(com.uzmap.pkg.uzcore.a page, JsCallback option) {
    }

    @Override
    public void resetPage(com.uzmap.pkg.uzcore.a page, MenuEntry option) {
        childFrames.bringToFront(option.name);
    }

    @Override
    public void resetPage(com.uzmap.pkg.uzcore.a page, PageConfig config) {
        childFrames.setGroupIndex(config);
    }

    @Override
    public void updatePage(com.uzmap.pkg.uzcore.a page, MenuEntry option) {
        childFrames.setFrameAttr(option);
    }

    @Override
    public void updatePage(com.uzmap.pkg.uzcore.a page, PageConfig config) {
        childFrames.setGroupAttr(config);
    }

    @Override
    public void clearPage(com.uzmap.pkg.uzcore.a page, MenuEntry option) {
        childFrames.sendToBack(option.name);
    }

    @Override
    public void setScrollListener(DialogContext context) {
    }

    @Override
    public void removeScrollListener(LayerConfig option) {
    }

    @Override
    public void setGestureListener(LayerConfig option) {
    }

    @Override
    public void removeGestureListener(LayerConfig option) {
    }

    @Override
    public void setEventListener(ToastController.ToastOptions option) {
    }

    @Override
    public void registerHandler(String type, AbstractRefreshFrame obj) {
    }

    @Override
    public void checkCallback(String type, FrameComponent obj) {
    }

    @Override
    public List<WindowNode> getPages() {
        // Pages are the same nodes as getChildNodes, and history is a new empty list on every
        // call.
        return getChildNodes();
    }

    @Override
    public List<WindowNode> getHistory() {
        return new ArrayList<WindowNode>();
    }
}
