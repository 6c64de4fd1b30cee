/*
 * Pager whose pages are web views built one per menu entry. createPage makes a web view, applies
 * the entry's overrides on top of the app-wide settings, wraps it in a refresh frame chosen by
 * plugin mode, and stores the view on the entry. animateToPage switches page visibility at once
 * and, after the given delay, reports the page name and index to pageConfig and refreshes the
 * view.
 */
package com.evdavex.stable.web2;

import android.content.Context;

import com.evdavex.stable.animation2.ViewUtil;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.frame2.AbstractPagerView;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.util2.JsonBuilder;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class GroupView extends AbstractPagerView {
    private boolean scrollEnabled;
    private Context hostContext;
    private WebConfig webConfig;

    public void loadPage(PageConfig config) {
        applyConfig(config);
    }

    private void switchTabs(int oldIndex, int newIndex) {
        // The new page gets 0 before the old one gets 4; when the indices are equal only the first
        // call runs, so reselecting the current tab leaves it as is.
        getPage(newIndex).getWebView().b(0);
        if (oldIndex != newIndex) {
            getPage(oldIndex).getWebView().b(4);
        }
    }

    @Override
    public AbstractRefreshFrame createPage(final MenuEntry config) {
        final AppSettings appInfo = webConfig.getAppSettings();
        boolean useJsonApp = appInfo.jsonApp;
        if (config != null) {
            // The entry may override the app-wide jsonApp flag, with the app value passed as its
            // fallback.
            useJsonApp = config.isJsonApp(useJsonApp);
        }
        final com.uzmap.pkg.uzcore.a webview = ViewFactory.createWebView(hostContext, webConfig, 3, config.frameName, useJsonApp);
        webview.a(config.pageParam);
        webview.f(this.scrollEnabled);
        // Each scroll-bar and plugin setting follows the same pattern: the entry's value, or the
        // app default given as the fallback.
        webview.setHorizontalScrollBarEnabled(config.isHScrollBarEnabled(appInfo.hScrollBarEnabled));
        webview.setVerticalScrollBarEnabled(config.isVScrollBarEnabled(appInfo.vScrollBarEnabled));
        webview.setOverScrollMode(config.overScrollMode);
        webview.a(config.webOptions);
        String pluginMode = config.getPluginMode(appInfo.pluginMode);
        AbstractRefreshFrame frame = ViewFactory.attachPlugin(getContext(), webview, pluginMode);
        frame.setLayoutParams(LayoutParamsFactory.create(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.applyPullConfig(config.refreshOptions);
        boolean bounces = appInfo.bounces;
        // The entry's bounces value is used only when its key is present; otherwise the app
        // default applies, and the result drives auto refresh.
        if (!config.isNull("bounces")) {
            bounces = config.bounces;
        }
        frame.setAutoRefresh(bounces);
        if (config.hasBackground()) {
            frame.setBackground(config.getBackground(appInfo));
        }
        webview.b();
        // The pager loads config.src into this web view when the page is first shown.
        config.webView = webview;
        webview.d(config.loadOptions);
        webview.e(config.displayOptions);
        return frame;
    }

    @Override
    public void animateToPage(final int lastIndex, final int nowIndex, long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages may be removed during the delay, so an empty pager exits before getPage is
                // called.
                if (getPageCount() == 0) {
                    return;
                }
                com.uzmap.pkg.uzcore.a webView = getPage(nowIndex).getWebView();
                String name = webView.k();
                JsonBuilder json = buildResult(name, nowIndex);
                // Success is reported before the recycle check, so listeners are notified in
                // recycle mode too.
                pageConfig.success(json.build(), false);
                // Recycle mode skips hiding the keyboard, the scroll nudge and the layout request.
                if (isRecycleEnabled()) {
                    return;
                }
                UZCoreUtil.hideSoftKeyboard(hostContext, webView.J());
                // Nudge the scroll position to force a redraw
                int oldScrollY = webView.getScrollY();
                webView.scrollTo(0, oldScrollY + 1);
                // Scrolling back restores the original offset, so the page does not visibly move.
                webView.scrollTo(0, oldScrollY);

                // Avoids queueing another layout pass when one is already pending.
                if (!isLayoutRequested()) {
                    requestLayout();
                }
            }
        }, delay);
        // Runs synchronously, before the delayed runnable above.
        switchTabs(lastIndex, nowIndex);
    }

    /**
     * Builds a result with keys "name" and "index", e.g. name "tab2" at index 1.
     */
    private JsonBuilder buildResult(String name, int index) {
        JsonBuilder sb = new JsonBuilder();
        sb.put("name", name);
        sb.put("index", index);
        return sb;
    }

    public GroupView(Context context, WebConfig webConfig) {
        super(context);
        hostContext = context;
        this.webConfig = webConfig;
        // The layer type is set only in debug mode.
        if(AppEnvironment.debugMode) {
            ViewUtil.setLayerTypeSafe(this,1);
        }
    }

    @Override
    public String toString() {
        // Produces text such as group[home]@1a2b3c, with the identity hash in hex.
        return "group[" + getPageTag() + "]@" + Integer.toHexString(hashCode());
    }
}
