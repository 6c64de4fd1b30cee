/*
 * Binds the "scroll-view" element to ScrollComponent views and gives every view it creates the
 * same ScrollModule, which also serves as their Accessor. Event-subscription properties are routed
 * to a ScrollEventDispatcher or RefresherEvents, created on the view the first time one is needed.
 * The script commands scrollTo, scrollToX and scrollToY convert style units to pixels with
 * StyleManager, then scroll at once or post the scroll through ScrollModule.
 */
package com.evdavex.stable.scroll;

import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.StringUtils;

/**
 * 可滚动容器
 */
public class ScrollViewComponent extends ViewComponent<ScrollComponent> {

    /**
     * Exported through getBridgeObject; invokeCustomMethod handles the same three names.
     */
    private static String[] commandNames = {"scrollTo", "scrollToX", "scrollToY"};
    private final ScrollModule positionHandler;

    @Override
    public String getType() {
        return "scroll-view";
    }

    @Override
    public ScrollComponent createView(JsonMap properties) {
        ScrollComponent scrollView = new ScrollComponent(positionHandler);
        Boolean scrollX = properties.getBooleanOrNull("scroll-x");
        // Only an explicit true for "scroll-x" calls setState(0); an absent or false value leaves
        // the component's default state.
        if (scrollX != null && scrollX) {
            scrollView.setState(0);
        }
        return scrollView;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(commandNames, null);
    }

    @Override
    public void setCustomProperty(String name, ScrollComponent view, String type, boolean enable) {
        // The type picks the event, and enable turns its delivery on or off; any other type goes
        // to the base component.
        switch (type) {
            case "scroll":
                setScrollEventsEnabled(view, enable);
                break;
            case "scrolltolower":
                setScrollToLowerEnabled(view, enable);
                break;
            case "scrolltoupper":
                setScrollToUpperEnabled(view, enable);
                break;
            case "refresherrefresh":
                setRefreshing(view, enable);
                break;
            case "refresherrestore":
                setRefresherRestored(view, enable);
                break;
            default:
                super.setCustomProperty(name, view, type, enable);
                break;
        }
    }

    @Override
    public Object invokeCustomMethod(ScrollComponent view, String method, JsonMap param, CallbackHandle callback) {
        // Unrecognized method names are ignored, and null is returned for every method.
        switch (method) {
            case "scrollTo": applyScrollTo(view, param); break;
            case "scrollToX": applyScrollToX(view, param); break;
            case "scrollToY": applyScrollToY(view, param); break;
        }

        return null;
    }

    /**
     * Checked in order: position first, then view id, then x and y, so a request with both
     * position and x ignores x. animated defaults to true and is set on the view before any branch
     * runs.
     */
    private void applyScrollTo(ScrollComponent view, JsonMap param) {
        boolean animated = param.getBoolean("animated", true);
        view.setSmoothScrolling(animated);
        String vertical = param.getString("position");
        if (!StringUtils.isEmpty(vertical)) {
            // "upper" gives FOCUS_UP; "lower" and any other text give FOCUS_DOWN.
            int align = parseEdgeDirection(vertical);
            if (animated) {
                ScrollModule.postScrollToEdge(view, align);
            } else {
                view.scrollToEdge(align);
            }
            return;
        } 
        String viewId = param.getString("view");
        if (!StringUtils.isEmpty(viewId)) {
            positionHandler.scrollToViewId(view, viewId, animated);
            return;
        }

        // Missing coordinates default to 0, and the cast truncates the pixel value, e.g. 12.7 px
        // becomes 12.
        int x = (int) StyleManager.toPxFloat(param.getNumber("x", 0f));
        int y = (int) StyleManager.toPxFloat(param.getNumber("y", 0f));
        if (animated) {
            ScrollModule.postScrollToPosition(view, x, y);
        } else {
            view.scrollToPosition(x, y);
        }
    }

    private void applyScrollToX(ScrollComponent view, JsonMap param) {
        int x = (int) StyleManager.toPxFloat(param.getNumber("x"));
        view.setSmoothScrolling(param.getBoolean("animated", true));
        // The other axis is passed as 0.
        view.scrollToPosition(x, 0);
    }

    private void applyScrollToY(ScrollComponent view, JsonMap param) {
        int y = (int) StyleManager.toPxFloat(param.getNumber("y"));
        view.setSmoothScrolling(param.getBoolean("animated", true));
        view.scrollToPosition(0, y);
    }

    private int parseEdgeDirection(String direction) {
        switch (direction) {
            // Unrecognized values fall back to the lower edge, the same as "lower".
            case "upper":
                return View.FOCUS_UP;
            case "lower":
                return View.FOCUS_DOWN;
            default:
                return View.FOCUS_DOWN;
        }
    }

    public ScrollViewComponent(RefererListener componentContext) {
        super(componentContext);
        // Created once per component instance and shared by every view it creates.
        this.positionHandler = new ScrollModule(componentContext);
    }

    public ScrollModule getPositionHandler(ScrollComponent view) {
        // Returns the shared handler, whichever view is passed.
        return positionHandler;
    }

    private void setScrollEventsEnabled(ScrollComponent view, boolean enable) {
        ensureScrollEventDispatcher(view).setScrollEventsEnabled(enable);
    }

    private void setScrollToLowerEnabled(ScrollComponent view, boolean enable) {
        ensureScrollEventDispatcher(view).setLowerEdgeEnabled(enable);
    }

    private void setScrollToUpperEnabled(ScrollComponent view, boolean enable) {
        ensureScrollEventDispatcher(view).setUpperEdgeEnabled(enable);
    }

    /**
     * The dispatcher is created on first use and stored on the view, so the later scroll, lower
     * and upper settings all configure that one instance.
     */
    private ScrollEventDispatcher ensureScrollEventDispatcher(ScrollComponent view) {
        ScrollEventDispatcher listener = view.getScrollListener();
        if (listener == null) {
            listener = new ScrollEventDispatcher(getHost(), view);
            view.setScrollListenerRef(listener);
        }

        return listener;
    }

    private void setRefreshing(ScrollComponent view, boolean enable) {
        ensureRefresher(view).setRefreshPending(enable);
    }

    private void setRefresherRestored(ScrollComponent view, boolean enable) {
        ensureRefresher(view).setRestorePending(enable);
    }

    /**
     * Follows the same create-once pattern, so refresh and restore settings land on one
     * RefresherEvents per view.
     */
    private RefresherEvents ensureRefresher(ScrollComponent view) {
        RefresherEvents refresher = view.getRefresherEvents();
        if (refresher == null) {
            refresher = new RefresherEvents(getHost(), view);
            view.setRefresherEvents(refresher);
        }
        return refresher;
    }

    @Override
    public Accessor getAccessor(ScrollComponent instance) {
        // Returns the shared ScrollModule as this view's Accessor.
        return getPositionHandler(instance);
    }
}
