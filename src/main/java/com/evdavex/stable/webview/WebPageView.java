/*
 * A single web page container that stores setter values as JSON page parameters and builds its web
 * view only on first attach to a window. On attach, loadPage turns the parameters into
 * PageSettings with host defaults. It creates the web view through ViewFactory, wraps it in a
 * refresh frame, registers the frame with the host under the page URL and starts loading content.
 * After that, some setters also apply their value to the live web view at once.
 */
package com.evdavex.stable.webview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.task.RequestData;
import com.evdavex.stable.task.ResourceResponse;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.page.PageSettings;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.ViewFactory;

public class WebPageView extends FrameLayout implements ResourceResponse {
    private final WebConfig params;
    private JsonBuilder pageParams;
    private com.uzmap.pkg.uzcore.a webView;
    /**
     * Ensures the page is built once, even if the view is attached again.
     */
    private boolean loaded = false;

    public WebPageView(Context context, WebConfig runtime) {
        super(context);
        this.params = runtime;
        pageParams = new JsonBuilder();
    }

    private void loadPage() {
        if (loaded) {
            return;
        }

        loaded = true;
        AppSettings settings = params.getAppSettings();
        PageSettings options = new PageSettings(JsonObjectWrapper.wrap(pageParams.build()));
        options.setBaseUrl(params.getBaseUrl());
        options.applyDefaults(settings.defaultTitle, settings.getBackground(), settings.getOptions());

        // The page's own values take precedence over host defaults for cache and scroll bars
        // through the resolve methods.
        boolean cache = options.resolveCache(settings.cacheEnabled);
        com.uzmap.pkg.uzcore.a webView = ViewFactory.createWebView(getContext(), params, 2, options.url, cache);
        webView.a(options.scrollEnabled);
        webView.setHorizontalScrollBarEnabled(options.resolveHScroll(settings.hScrollBarEnabled));
        webView.setVerticalScrollBarEnabled(options.resolveVScroll(settings.vScrollBarEnabled));
        webView.setOverScrollMode(options.overScrollMode);
        webView.a(options.zoomEnabled);

        String style = options.getString(settings.pluginMode);
        // The frame that attachPlugin returns for this web view is what this layout adds, filling
        // it in both directions.
        AbstractRefreshFrame frame = ViewFactory.attachPlugin(getContext(), webView, style);
        frame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.setBusy(options.transparent);

        boolean defaultBounces = settings.bounces;
        // An explicit bounces value in the page settings wins; otherwise the host's value is used.
        frame.setAutoRefresh(options.isNull("bounces") ? defaultBounces : options.bouncesValue);
        // When the page starts hidden, this second setBusy call replaces the transparent value set
        // above, and the frame starts invisible.
        if (options.isInitiallyHidden()) {
            frame.setBusy(options.initiallyHidden);
            frame.setVisibility(View.INVISIBLE);
        }

        frame.setBackground(options.hasBackground()? options.getBackground(settings): settings.getDefaultBackground());
        addView(frame);
        webView.b();
        webView.d(options.bottomOffset);
        webView.e(options.topOffset);
        // Registered under the page URL, whereas FrameGroupView registers under its name.
        this.params.registerFrame(options.url, frame);

        String data = options.title;
        String pageUrl = options.subtitle;
        // With no subtitle, the title goes with the load options to the two-argument overload.
        // Otherwise the title and subtitle go to the three-argument overload.
        if (StringUtils.isEmpty(pageUrl)) {
            webView.a(data, options.loadOptions);
        } else {
            webView.a(data, pageUrl, (String) null);
        }
        // The field is assigned only here, so setters called earlier only record parameters.
        this.webView = webView;
    }

    @Override
    public void setAllowEdit(boolean allowEdit) {
        pageParams.put("allowEdit", allowEdit);
        if (webView != null) {
            webView.a(allowEdit);
        }
    }

    @Override
    public void setPageParam(RequestData pageParam) {
        // pageParam must not be null, since asJSONObject is called on it. setProgress and
        // setHeaders share this requirement.
        pageParams.put("pageParam", pageParam.asJSONObject());
    }

    @Override
    public void setName(String name) {
        pageParams.put("name", name);
    }

    @Override
    public void setAvm(boolean avm) {
        pageParams.put("avm", avm);
    }

    @Override
    public void setProgress(RequestData progress) {
        // Setting progress always turns showProgress on as well.
        pageParams.put("showProgress", true);
        pageParams.put("progress", progress.asJSONObject());
    }

    @Override
    public void setBounces(boolean bounces) {
        pageParams.put("bounces", bounces);
    }

    @Override
    public void setHeaders(RequestData headers) {
        pageParams.put("headers", headers.asJSONObject());
    }

    @Override
    public void setUrl(String url) {
        // An empty URL is ignored entirely, leaving any earlier url parameter in place.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        pageParams.put("url", url);
        if (webView != null) {
            webView.a(url, (LoadOptions) null);
        }
    }

    @Override
    public void setReload(boolean reload) {
        pageParams.put("reload", reload);
        // On a live view only true triggers a reload; false is just stored.
        if (webView != null && reload) {
            webView.reload();
        }
    }

    @Override
    public void setVScrollBarEnabled(boolean vScrollBarEnabled) {
        pageParams.put("vScrollBarEnabled", vScrollBarEnabled);
    }

    @Override
    public void setOverScrollMode(String overScrollMode) {
        pageParams.put("overScrollMode", overScrollMode);
    }

    @Override
    public void setCustomRefreshHeader(String customRefreshHeader) {
        pageParams.put("customRefreshHeader", customRefreshHeader);
    }

    /**
     * Records nothing and changes nothing.
     */
    @Override
    public void setHistoryGestureEnabled(boolean placeholder) {
    }

    @Override
    public void setHScrollBarEnabled(boolean hScrollBarEnabled) {
        pageParams.put("hScrollBarEnabled", hScrollBarEnabled);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadPage();
    }

    @Override
    public void setScaleEnabled(boolean scaleEnabled) {
        pageParams.put("scaleEnabled", scaleEnabled);
        if (webView != null) {
            webView.d(scaleEnabled);
        }
    }

    @Override
    public void setData(String data) {
        // Empty data is ignored. Otherwise it is stored and, when the view exists, passed as the
        // middle argument of the three-argument overload with nulls on either side.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        pageParams.put("data", data);
        if (webView != null) {
            webView.a((String) null, data, (String) null);
        }
    }
}
