/*
 * Keeps three name-keyed maps for one window: the open frames, the open frame groups, and the
 * module contexts that follow a frame's loading. Every open frame or group is also a child of the
 * container, so each open or close updates the map and the container together. Frames and groups
 * sit in separate maps, so a frame and a group may share a name, and lookups by name try the frame
 * first. The LinkedHashMaps keep the order in which items were opened, and getNodes, sendEvent and
 * destroy all walk in that order. onFrameEvent is the only route from a frame's loading to the
 * context registered for it.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.web2.GroupView;
import com.evdavex.stable.web2.LayoutSpec;
import com.evdavex.stable.web2.ViewFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The frames and frame groups a window's pages open, laid over the window's own page in the
 * window's layout, by name: open, change, reorder, close and list them; and the clients that
 * follow a frame's loading.
 */
public class WindowFrames {

    /** The view type of a frame's page. */
    public static final int FRAME_TYPE = 1;

    /**
     * Parent view of every frame and group; its context also creates each new frame page.
     */
    private final ViewGroup container;
    private final WebConfig host;
    private final Map<String, AbstractRefreshFrame> frames = new LinkedHashMap<String, AbstractRefreshFrame>();
    private final Map<String, GroupView> groups = new LinkedHashMap<String, GroupView>();
    /**
     * At most one context per frame name; a later setClient for the same name replaces the earlier
     * one. An entry may be added before a frame of that name is open.
     */
    private final Map<String, UZModuleContext> clients = new LinkedHashMap<String, UZModuleContext>();

    public WindowFrames(ViewGroup container, WebConfig host) {
        this.container = container;
        this.host = host;
    }

    private Context getContext() {
        return container.getContext();
    }

    /**
     * Position and size of a frame or group from its rect; a width or height not given, or
     * "auto", fills the window less the margins.
     */
    private static FrameLayout.LayoutParams layoutParams(LayoutSpec rect, JSONObject rectJson) {
        // No rect at all means the view fills the container.
        if (rect == null) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FrameLayout.LayoutParams lp = rect.toFrameParams();
        // Example: rect {"x":0,"y":50,"w":"auto"} gives MATCH_PARENT width, and since "h" is
        // absent, isNull is true and the height is MATCH_PARENT too.
        if (isAuto(rectJson, "w")) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (isAuto(rectJson, "h")) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return lp;
    }

    private static boolean isAuto(JSONObject rectJson, String key) {
        // A null rect JSON counts as "auto" for both keys, which overrides whatever toFrameParams
        // gave.
        return rectJson == null || rectJson.isNull(key) || "auto".equals(rectJson.optString(key));
    }

    public AbstractRefreshFrame getFrame(String name) {
        return name != null ? frames.get(name) : null;
    }

    public GroupView getGroup(String name) {
        return name != null ? groups.get(name) : null;
    }

    /**
     * The page of the named frame, also one inside a frame group; null when none is open.
     */
    public com.uzmap.pkg.uzcore.a findPage(String name) {
        // A top-level frame wins over a group page of the same name; groups are searched in the
        // order opened, and the first match is returned.
        AbstractRefreshFrame frame = getFrame(name);
        if (frame != null) {
            return frame.getWebView();
        }
        for (GroupView group : groups.values()) {
            AbstractRefreshFrame page = group.findPageByName(name);
            if (page != null) {
                return page.getWebView();
            }
        }
        return null;
    }

    /**
     * Opens the frame; a frame of that name already open is shown and brought to the front, and
     * loads the url again when reload is set or the url changed.
     */
    public AbstractRefreshFrame openFrame(MenuEntry entry) {
        AbstractRefreshFrame frame = getFrame(entry.name);
        if (frame != null) {
            setFrameAttr(entry);
            frame.bringToFront();
            com.uzmap.pkg.uzcore.a page = frame.getWebView();
            // When entry.path is null, nothing is called on the existing page, even if loadOptions
            // is set.
            if (entry.path != null && (entry.loadOptions || !entry.path.equals(page.a()))) {
                page.a(entry.path, new LoadOptions());
            }
            return frame;
        }
        AppSettings settings = host.getAppSettings();
        // App settings supply the defaults and the entry may override each one. With null
        // settings: jsonApp false, horizontal scroll bar off, vertical scroll bar on, no plugin
        // mode, and no bounces.
        boolean jsonApp = entry.isJsonApp(settings != null && settings.jsonApp);
        com.uzmap.pkg.uzcore.a page = ViewFactory.createWebView(getContext(), host, FRAME_TYPE, entry.name, jsonApp);
        page.a(entry.pageParam);
        page.setHorizontalScrollBarEnabled(entry.isHScrollBarEnabled(settings != null && settings.hScrollBarEnabled));
        page.setVerticalScrollBarEnabled(entry.isVScrollBarEnabled(settings == null || settings.vScrollBarEnabled));
        page.setOverScrollMode(entry.overScrollMode);
        frame = ViewFactory.attachPlugin(getContext(), page, entry.getPluginMode(settings != null ? settings.pluginMode : null));
        frame.applyPullConfig(entry.refreshOptions);
        // The entry's own bounces is used only when the key is present; otherwise the app setting
        // applies.
        frame.setAutoRefresh(entry.isNull("bounces") ? settings != null && settings.bounces : entry.bounces);
        if (entry.hasBackground()) {
            frame.setBackground(entry.getBackground(settings));
        }
        if (entry.hidden) {
            // INVISIBLE rather than GONE keeps the frame's layout space.
            frame.setVisibility(View.INVISIBLE);
        }
        // Added as the container's last child, so a new frame is drawn above every earlier one.
        container.addView(frame, layoutParams(entry.rect, entry.optJSONObject("rect")));
        // Registered only on this path; a name already open returned earlier, so an open frame is
        // never replaced.
        frames.put(entry.name, frame);
        // The new page is stored back on the entry so the caller can reach it.
        entry.webView = page;
        page.b();
        if (entry.path != null) {
            page.a(entry.path, new LoadOptions());
        }
        return frame;
    }

    /**
     * Changes the named frame's rect, visibility and bounces; false when no such frame is open.
     */
    public boolean setFrameAttr(MenuEntry entry) {
        AbstractRefreshFrame frame = getFrame(entry.name);
        if (frame == null) {
            return false;
        }
        // Only what the entry gives changes: a null rect, or an absent "hidden" or "bounces" key,
        // leaves the frame's current value.
        if (entry.rect != null) {
            frame.setLayoutParams(layoutParams(entry.rect, entry.optJSONObject("rect")));
        }
        if (!entry.isNull("hidden")) {
            frame.setVisibility(entry.hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (!entry.isNull("bounces")) {
            frame.setAutoRefresh(entry.bounces);
        }
        if (entry.hasBackground()) {
            frame.setBackground(entry.getBackground(host.getAppSettings()));
        }
        return true;
    }

    public boolean bringToFront(String name) {
        // The frame is looked up first, so a name used by both a frame and a group moves only the
        // frame.
        View view = getFrame(name);
        if (view == null) {
            view = getGroup(name);
        }
        if (view == null) {
            return false;
        }
        view.bringToFront();
        return true;
    }

    /**
     * Puts the frame right above the window's own page, under every other frame.
     */
    public boolean sendToBack(String name) {
        View view = getFrame(name);
        if (view == null) {
            view = getGroup(name);
        }
        if (view == null) {
            return false;
        }
        container.removeView(view);
        // The view is removed first, so the count excludes it. Example: children [page, A, B],
        // sendToBack("B") gives [page, B, A]; in an otherwise empty container the index falls to
        // 0.
        container.addView(view, Math.min(1, container.getChildCount()));
        return true;
    }

    /**
     * Closes the named frame and destroys its page; false when no such frame is open.
     */
    public boolean closeFrame(String name) {
        // A null name returns false without touching the map.
        AbstractRefreshFrame frame = name != null ? frames.remove(name) : null;
        if (frame == null) {
            return false;
        }
        // The client goes with the frame, so a frame later reopened under this name needs
        // setClient again.
        clients.remove(name);
        container.removeView(frame);
        frame.getWebView().destroy();
        return true;
    }

    /**
     * Opens the frame group; one of that name already open is given the new config.
     */
    public GroupView openGroup(PageConfig config) {
        // Only a new group gets its rect and container slot; for an open group the rect is not
        // applied here, and setGroupAttr changes it.
        GroupView group = getGroup(config.name);
        if (group == null) {
            group = new GroupView(getContext(), host);
            group.setPageTag(config.name);
            container.addView(group, layoutParams(config.rect, config.optJSONObject("rect")));
            groups.put(config.name, group);
        }
        group.setSwipeEnabled(config.scrollable);
        if (config.hasBackground()) {
            group.setBackground(config.getBackground(host.getAppSettings()));
        }
        // Unlike openFrame, visibility is always set, so reopening a hidden group without "hidden"
        // shows it.
        group.setVisibility(config.hidden ? View.INVISIBLE : View.VISIBLE);
        group.loadPage(config);
        return group;
    }

    public boolean setGroupAttr(PageConfig config) {
        GroupView group = getGroup(config.name);
        if (group == null) {
            return false;
        }
        if (config.rect != null) {
            group.setLayoutParams(layoutParams(config.rect, config.optJSONObject("rect")));
        }
        // As with frames, only keys the config gives change the group.
        if (!config.isNull("hidden")) {
            group.setVisibility(config.hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (!config.isNull("scrollEnabled")) {
            group.setSwipeEnabled(config.scrollable);
        }
        return true;
    }

    /**
     * Shows the group's frame at index, scrolling to it when scroll is set; reload loads it
     * again.
     */
    public boolean setGroupIndex(PageConfig config) {
        GroupView group = getGroup(config.name);
        // The index must be in 0..pageCount-1; for 3 pages, index 3 returns false and changes
        // nothing.
        if (group == null || config.index < 0 || config.index >= group.getPageCount()) {
            return false;
        }
        if (config.reload) {
            // Reloading happens on the target page before the switch.
            com.uzmap.pkg.uzcore.a page = group.getPage(config.index).getWebView();
            page.a(page.a(), new LoadOptions());
        }
        // "scroll" defaults to false when absent.
        group.switchPage(config.index, null, config.optBoolean("scroll", false), true);
        return true;
    }

    public boolean closeGroup(String name) {
        GroupView group = name != null ? groups.remove(name) : null;
        if (group == null) {
            return false;
        }
        // The group's pages are destroyed before the group leaves the container.
        group.destroyPages();
        container.removeView(group);
        return true;
    }

    /**
     * The open frames and groups, each group with its frames as children, in the order opened.
     */
    public List<WindowNode> getNodes(String parentName) {
        List<WindowNode> nodes = new ArrayList<WindowNode>();
        // All frames come first, then groups, each in the order opened. Example: frame a and group
        // g with pages p and q give [a, g{p, q}], where p and q carry "g" as their parent. Frames
        // inside groups appear only as children.
        for (String name : frames.keySet()) {
            WindowNode node = new WindowNode(name);
            node.parentName = parentName;
            nodes.add(node);
        }
        for (Map.Entry<String, GroupView> entry : groups.entrySet()) {
            WindowNode node = new WindowNode(entry.getKey());
            node.parentName = parentName;
            List<WindowNode> children = new ArrayList<WindowNode>();
            for (String pageName : entry.getValue().getPageTags()) {
                WindowNode child = new WindowNode(pageName);
                child.parentName = entry.getKey();
                children.add(child);
            }
            node.children = children;
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * The context's callback hears the loading of the frame named by frameName:
     * {state, progress, url, error}, state 0 started, 1 progress, 2 finished, 3 failed, 4 url
     * changed. A context without frameName is left alone.
     */
    public void setClient(UZModuleContext context) {
        // A context without "frameName" gets the null default and is not registered.
        String name = context.optString("frameName", null);
        if (name == null) {
            return;
        }
        clients.put(name, context);
    }

    public void onFrameEvent(String name, int eventType, int progress, String errorMessage, String url) {
        // Without a client for the name, the event is dropped.
        UZModuleContext client = name != null ? clients.get(name) : null;
        if (client == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("state", eventType);
            ret.put("progress", progress);
            // A null url becomes "" so the key is always there; "error" is added only when a
            // message is given.
            ret.put("url", url != null ? url : "");
            if (errorMessage != null) {
                ret.put("error", errorMessage);
            }
        } catch (Exception e) {
        }
        client.success(ret, false);
    }

    /**
     * Raises the event on every frame's page, also those in groups.
     */
    public void sendEvent(String name, Object data) {
        for (AbstractRefreshFrame frame : frames.values()) {
            // Top-level frames get the event first, then each group passes it to its own pages.
            frame.getWebView().a(name, data);
        }
        for (GroupView group : groups.values()) {
            group.dispatchEvent(name, data);
        }
    }

    /**
     * Destroys every frame and group.
     */
    public void destroy() {
        // The names are copied because closeFrame and closeGroup remove from the maps; walking the
        // live key sets while they change would throw ConcurrentModificationException.
        for (String name : new ArrayList<String>(frames.keySet())) {
            closeFrame(name);
        }
        for (String name : new ArrayList<String>(groups.keySet())) {
            closeGroup(name);
        }
        // Clients are cleared last, which also drops contexts registered for frames never opened.
        clients.clear();
    }
}
