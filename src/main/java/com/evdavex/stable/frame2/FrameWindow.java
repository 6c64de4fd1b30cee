/*
 * Declares what a window in the page hierarchy offers: title and layout control, navigation
 * history, loading and lifecycle calls, event and touch-action registration, and lookup of child
 * windows. Windows form a tree that is reached through getParentFrame, findChild and
 * getChildNodes, and its WindowNode entries can be turned into JSON by WindowNode.toJsonArray. The
 * pull-to-refresh frame behind a window is exposed as an AbstractRefreshFrame through getPullView,
 * and its visibility state is held in a PageState.
 */
package com.evdavex.stable.frame2;

import android.content.Intent;
import android.view.animation.Animation;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.page.LayerConfig;
import com.evdavex.stable.module2.MenuConfig;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.module2.TabItemArgs;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.menu.SlotView;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.web2.Callback;
import com.evdavex.stable.web2.PageState;
import com.uzmap.pkg.uzcore.ChromeClient;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.event.ModuleEvent;

import java.util.List;

public interface FrameWindow {

    void setTitleText(String title);

    PageState getWindowState();

    void setWindowState(PageState windowState);

    void setZIndex(int index);

    int getIndex();

    void setOrientation(int orientation);

    void refreshLayout();

    void setTag(Object tag);

    FrameWindow getParentFrame();

    String getName();

    String getTitle();

    void setChromeClient(ChromeClient client);

    AbstractRefreshFrame getPullView();

    void setRefreshable(boolean refreshable);

    void setAnimation(Animation animation);

    void startAnimation(Animation animation);

    void refresh();

    void pause();

    void reload();


    void destroy();

    /**
     * Returns the child tree as WindowNode objects, each of which may hold its own children.
     */
    List<WindowNode> getChildNodes();

    FrameWindow findChild(String name);

    void setTitleHidden(boolean hidden);

    void setResultCallback(boolean asMain, WidgetInfo widgetInfo);

    String getCurrentUrl();

    void goBack();

    void clearHistory();

    void setQueryParams(QueryParams queryParams);

    boolean hasHistory();

    boolean canGoBackSteps(int step);

    void onStop();

    void clearCache();

    void bringToFront();

    void setMenuConfig(MenuConfig menuConfig);

    void setMenuEntry(MenuEntry menuEntry);

    void setToolbarConfig(TabItemArgs tabItemArgs);

    void addViews(LayerConfig... viewInfos);

    boolean isFocused();

    SlotView getTopView();

    void setHidden(boolean hidden);

    void setKeyListener(ModuleEvent moduleEvent, boolean keyListener);

    void setDialogConfig(Callback dialogCallback);

    /**
     * Callback checks and the event methods below are keyed by a name together with the UZWebView
     * involved.
     */
    boolean checkCallback(String name, UZWebView webView);

    void onDownloadComplete(Intent intent);

    void setScrollable(boolean scrollable);

    boolean removeEvent(String event, UZWebView webView);

    boolean fireEvent(String event, UZWebView webView);

    /**
     * Touch actions are added here, then tested with containsAction and isAllowed using the same
     * TouchEvent type.
     */
    void addAction(TouchEvent touchEvent);

    void sendEvent(String event, Object data, boolean reportMouseEvent);

    boolean containsAction(TouchEvent touchEvent);

    boolean isAllowed(TouchEvent touchEvent);

    boolean hasEvent(String event, UZWebView webView);

    boolean handleKeyEvent(ModuleEvent moduleEvent);

    void startIntent(String intentId, Intent intent, String aniType);

    void onResume();

    boolean isPageAt(int index);

    boolean isLoaded();

    boolean isVisible();
    void setLoadingState(boolean isLoading, String bgColor);
}
