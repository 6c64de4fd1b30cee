/*
 * A paged group of web frames that collects setter values in a JSON attribute builder and turns
 * them into a PageConfig. The public loadFrames stores the frame list and loads pages at once with
 * the given base URL. The private loadFrames runs on window attach: it names the group, applies
 * scroll and background, loads with the host's base URL and registers the group with the host.
 * Other setters before attach only record attributes, but setScrollEnabled also changes swiping
 * immediately.
 */
package com.evdavex.stable.webview;

import android.content.Context;

import com.evdavex.stable.task.FrameListener;
import com.evdavex.stable.task.RequestData;
import com.evdavex.stable.task.WebResponse;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.widget3.ViewPagerBase;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.GroupView;

import java.util.List;

import org.json.JSONArray;

public class FrameGroupView extends GroupView implements WebResponse {
    private final WebConfig host;
    private JsonBuilder attributes;
    /**
     * Guards the attach-time load so it runs once per view, even if the view is attached again.
     */
    private boolean attached = false;
    private FrameListener listener;
    /**
     * Shared by all instances for generated names. For example, the first unnamed group becomes
     * frameGroup_0 and the next frameGroup_1.
     */
    static int frameCounter;

    public FrameGroupView(Context context, WebConfig host) {
        super(context, host);
        this.host = host;
        this.attributes = new JsonBuilder();
        // Preload starts at 0 in the attributes, and a later setPreload overwrites it.
        setPreload(0);
    }

    @Override
    protected boolean isRecycleEnabled() {
        return true;
    }

    private void loadFrames() {
        if (attached) {
            return;
        }
        attached = true;
        AppSettings settings = host.getAppSettings();
        // Built from every attribute gathered so far, including frames if the public loadFrames
        // ran before attach.
        PageConfig options = new PageConfig(JsonObjectWrapper.wrap(attributes.build()));
        if (StringUtils.isEmpty(options.name)) {
            options.name = "frameGroup_" + (frameCounter++);
        }
        options.setBaseUrl(host.getBaseUrl());
        options.applyDefaults(settings.defaultTitle, settings.getBackground(), settings.getOptions());

        setPageTag(options.name);
        // Through the override below, this also writes scrollEnabled back into attributes.
        setScrollEnabled(options.scrollable);
        if (options.hasBackground()) {
            setBackground(options.getBackground(settings));
        }

        loadPage(options);
        // Registration uses the final name, so a generated name is the one the host sees.
        host.registerFrame(options.name, this);
        notifyDataChanged();
    }

    @Override
    public void setName(String name) {
        attributes.put("name", name);
    }

    @Override
    public void loadFrames(String baseUrl, List<RequestData> source) {
        // A null or empty list changes nothing and adds no page listener.
        if (source == null || source.size() == 0) {
            return;
        }
        JSONArray list = new JSONArray();
        for (RequestData frameParam : source) {
            list.put(frameParam.asJSONObject());
        }
        attributes.put("frames", list);

        AppSettings settings = host.getAppSettings();
        PageConfig options = new PageConfig(JsonObjectWrapper.wrap(attributes.build()));
        options.setBaseUrl(baseUrl);
        options.applyDefaults(settings.defaultTitle, settings.getBackground(), settings.getOptions());

        // Each call adds another page listener. Each one reads the listener field at selection
        // time and reports the position with that page's name.
        addPageListener(new ViewPagerBase.PageListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onFrameLoaded(position, getPageConfig(position).name);
                }
            }
        });

        loadPage(options);
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        setSwipeEnabled(scrollEnabled);
        attributes.put("scrollEnabled", scrollEnabled);
    }

    @Override
    public void setPreload(int count) {
        attributes.put("preload", count);
    }

    @Override
    public void setIndex(int index) {
        attributes.put("index", index);
    }

    @Override
    public FrameListener getListener() {
        return listener;
    }

    @Override
    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadPage(int index, String name, boolean reload, boolean animated) {
        switchPage(index, name, reload, animated);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadFrames();
    }
}
