/*
 * Binds style keys to a ScrollComponent. write sends each key to applyAttribute, which reads the
 * value from the map, converts lengths to pixels with StyleManager.roundToPx and calls the
 * component's setter. Scroll positions and scroll-into-view go straight to the component when it
 * is attached, and are queued in its ScrollRequest otherwise. Animated scrolls are posted to the
 * view's queue and run smoothScrollToPosition, while plain ones jump at once. read reports
 * scrollTop and scrollLeft back, converted from pixels.
 */
package com.evdavex.stable.scroll;

import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.StringUtils;

public class ScrollModule extends ComponentModule<ScrollComponent> {

    /**
     * Sums getLeft up the parent chain and stops below the first ScrollDelegate, giving the view's
     * left edge relative to the host. For example, a view at left 30 in a row at left 100 inside
     * content at left 0 yields 130.
     */
    private int getAbsoluteLeft(View view) {
        View viewParent = (View) view.getParent();
        int off = view.getLeft();
        if (viewParent != null && !(viewParent instanceof ScrollDelegate)) {
            off += getAbsoluteLeft(viewParent);
        }
        return off;
    }

    /**
     * Same walk as getAbsoluteLeft, but it sums getTop.
     */
    private int getAbsoluteTop(View view) {
        View viewParent = (View) view.getParent();
        int off = view.getTop();
        if (viewParent != null && !(viewParent instanceof ScrollDelegate)) {
            off += getAbsoluteTop(viewParent);
        }
        return off;
    }

    /**
     * With animation, the smooth scroll is posted to run later. Without it, the host jumps at
     * once, and HorizontalScrollHost keeps that change from its listener.
     */
    static void scrollToX(final ScrollComponent component, final int sx) {
        if (component.isScrollWithAnimation()) {
            postScrollToPosition(component, sx, 0);
        } else {
            component.scrollToPosition(sx, 0);
        }
    }

    static void scrollToY(final ScrollComponent component, final int sy) {
        if (component.isScrollWithAnimation()) {
            postScrollToPosition(component, 0, sy);
        } else {
            component.scrollToPosition(0, sy);
        }
    }

    /**
     * Runs the edge scroll later from the view's message queue rather than immediately.
     */
    static void postScrollToEdge(final ScrollComponent component, final int direct) {
        component.post(new Runnable() {
            @Override
            public void run() {
                component.scrollToEdge(direct);
            }
        });
    }

    static void postScrollToPosition(final ScrollComponent component, final int x, final int y) {
        component.post(new Runnable() {
            @Override
            public void run() {
                component.smoothScrollToPosition(x, y);
            }
        });
    }

    public ScrollModule(RefererListener context) {
        super(context);
    }

    @Override
    public void write(ScrollComponent component, JsonMap style) {
        for (String key : style.keySet()) {
            applyAttribute(key, style, component);
        }
    }

    protected void applyAttribute(String key, JsonMap data, ScrollComponent component) {
        switch (key) {
            case "upper-threshold":
            case "upperThreshold":
                // The handler reads "upperThreshold" when "upper-threshold" is absent; the same
                // applies to lowerThreshold.
                applyUpperThreshold(component, data);
                break;
            case "lower-threshold":
            case "lowerThreshold":
                applyLowerThreshold(component, data);
                break;
            case "refresher-background":
                applyRefresherBackground(component, data);
                break;
            case "refresher-enabled":
                applyRefresherEnabled(component, data);
                break;
            case "refresher-triggered":
                applyRefresherTriggered(component, data);
                break;
            case "show-scrollbar":
                applyShowScrollbar(component, data);
                break;
            case "refresher-threshold":
                applyRefresherThreshold(component, data);
                break;
            case "scroll-x":
            case "scrollX":
                applyScrollX(component, data);
                break;
            case "scroll-y":
            case "scrollY":
                applyScrollY(component, data);
                break;
            case "paging-enabled":
                applyPagingEnabled(component, data);
                break;
            case "scrollEnabled":
            case "scroll-enabled":
                applyScrollEnabled(component, data);
                break;
            case "scroll-with-animation":
                applyScrollWithAnimation(component, data);
                break;
            case "scroll-into-view":
                applyScrollIntoView(component, data);
                break;
            case "scroll-top":
                applyScrollTop(component, data);
                break;
            case "scroll-left":
                applyScrollLeft(component, data);
                break;
            case "enable-back-to-top":
            case "scrollToTop":
                // applyBackToTop reads scrollToTop when "enable-back-to-top" is absent.
                applyBackToTop(component, data);
                break;
            case "scrollYBar":
                applyScrollYBar(component, data);
                break;
            case "scrollXBar":
                applyScrollXBar(component, data);
                break;
            case "bounces":
                applyBounces(component, data);
                break;
        }
    }


    /**
     * Both values come from the module's host; recreateScrollHost applies them to each new scroll
     * host.
     */
    int getEdgeColor() {
        return getHost().getEdgeColor();
    }

    int getOverScrollMode() {
        return getHost().getOverScrollMode();
    }

    @Override
    public Object read(ScrollComponent component, String key) {
        int pos;
        switch (key) {
            // Positions are read in pixels from the host and converted by
            // StyleManager.convertIntPx; other keys fall back to the base module.
            case "scrollTop":
                pos = component.getScrollPositionY();
                break;
            case "scrollLeft":
                pos = component.getScrollPositionX();
                break;
            default:
                return super.read(component, key);
        }

        return StyleManager.convertIntPx(pos);
    }


    private void applyPagingEnabled(ScrollComponent component, JsonMap data) {
        // A null parse result leaves the setting unchanged; the same pattern holds for the other
        // BooleanParser reads below.
        Boolean pagingEnable = BooleanParser.parse(data.getValue("paging-enabled"));
        if (pagingEnable != null) {
            // Paging is stored as the host's nested flag.
            component.setPagingEnabled(pagingEnable);
        }
    }

    private void applyScrollIntoView(ScrollComponent component, JsonMap data) {
        String viewId = data.getString("scroll-into-view");
        if (!StringUtils.isEmpty(viewId)) {
            // Before attachment the id is queued in the component's ScrollRequest; an attached
            // component scrolls right away.
            if (!component.isAttachedToWindow()) {
                component.setPendingScrollIntoView(viewId);
            } else {
                scrollToViewId(component, viewId, component.isScrollWithAnimation());
            }
        }

    }

    private void applyScrollLeft(ScrollComponent component, JsonMap data) {
        Integer iScrollLeft = data.getInteger("scroll-left");
        if (iScrollLeft != null) {
            // Converted to pixels with roundToPx before use, whether it is applied now or queued.
            int scrollLeft = StyleManager.roundToPx(iScrollLeft);
            if (!component.isAttachedToWindow()) {
                component.setPendingScrollLeft(scrollLeft);
            } else {
                scrollToX(component, scrollLeft);
            }
        }

    }

    private void applyScrollTop(ScrollComponent component, JsonMap data) {
        Integer sw = data.getInteger("scroll-top");
        if (sw != null) {
            int scrollTop = StyleManager.roundToPx(sw);
            if (!component.isAttachedToWindow()) {
                component.setPendingScrollTop(scrollTop);
            } else {
                scrollToY(component, scrollTop);
            }
        }

    }

    private void applyScrollWithAnimation(ScrollComponent component, JsonMap data) {
        Boolean scrollWithAnimation = BooleanParser.parse(data.getValue("scroll-with-animation"));
        if (scrollWithAnimation != null) {
            component.setScrollWithAnimation(scrollWithAnimation);
        }
    }

    private void applyShowScrollbar(ScrollComponent component, JsonMap data) {
        // Read with getBoolean rather than BooleanParser, unlike most of the flags here.
        Boolean showScrollbar = data.getBoolean("show-scrollbar");
        if (showScrollbar != null) {
            component.setShowScrollbar(showScrollbar);
        }
    }

    private void applyRefresherThreshold(ScrollComponent component, JsonMap data) {
        Integer refreshThreshold = data.getInteger("refresher-threshold");

        if (refreshThreshold != null) {
            // Converted to pixels before setRefresherThreshold passes it to setHeaderTrigger.
            component.setRefresherThreshold(StyleManager.roundToPx(refreshThreshold));
        }
    }

    private void applyRefresherTriggered(ScrollComponent component, JsonMap data) {
        Boolean refreshState = BooleanParser.parse(data.getValue("refresher-triggered"));
        if (refreshState != null) {
            component.setRefresherTriggered(refreshState);
        }
    }

    private void applyRefresherEnabled(ScrollComponent component, JsonMap data) {
        Boolean refreshEnabled = BooleanParser.parse(data.getValue("refresher-enabled"));
        if (refreshEnabled != null) {
            component.setRefresherEnabled(refreshEnabled);
        }
    }

    private void applyRefresherBackground(ScrollComponent component, JsonMap data) {
        String color = data.getString("refresher-background");
        if (color != null) {
            // ColorUtils.WHITE_COLOR is given to parseColorOr as the fallback.
            component.setRefresherBackground(ColorUtils.parseColorOr(color, ColorUtils.WHITE_COLOR));
        }
    }

    private void applyUpperThreshold(ScrollComponent component, JsonMap data) {
        // The hyphenated key wins when present, otherwise the camel-case key is read; the pixel
        // value then goes through setUpperThreshold to the dispatcher.
        Integer upperThreshold = data.getInteger(data.hasKey("upper-threshold") ? "upper-threshold" : "upperThreshold");
        if (upperThreshold != null) {
            component.setUpperThreshold(StyleManager.roundToPx(upperThreshold));
        }
    }

    private void applyLowerThreshold(ScrollComponent component, JsonMap data) {
        Integer lowerThreshold = data.getInteger(data.hasKey("lower-threshold") ? "lower-threshold" : "lowerThreshold");
        if (lowerThreshold != null) {
            component.setLowerThreshold(StyleManager.roundToPx(lowerThreshold));
        }
    }

    private void applyBounces(ScrollComponent mView, JsonMap data) {
        Boolean bounce = data.optBoolean("bounces", true);
        if (bounce != null) {
            mView.setBounces(bounce);
        }
    }

    private void applyScrollXBar(ScrollComponent mView, JsonMap data) {
        Boolean scrollXBar = data.getBoolean("scrollXBar");
        if (scrollXBar != null) {
            // Toggles the component's own horizontal scrollbar, not the host's; show-scrollbar is
            // the key that reaches the host.
            mView.setHorizontalScrollBarEnabled(scrollXBar);
        }
    }

    private void applyScrollYBar(ScrollComponent mView, JsonMap data) {
        Boolean scrollYBar = data.getBoolean("scrollYBar");
        if (scrollYBar != null) {
            // Likewise toggles the vertical scrollbar of the component view itself.
            mView.setVerticalScrollBarEnabled(scrollYBar);
        }
    }

    private void applyBackToTop(ScrollComponent mView, JsonMap data) {
        Boolean back = BooleanParser.parse(data.getValue(data.hasKey("enable-back-to-top") ? "enable-back-to-top" : "scrollToTop"));
        if (back != null) {
            // Back-to-top maps to load-more. With it on, ScrollComponent.isCancelable scrolls to
            // the top edge and reports true.
            mView.setLoadMoreEnabled(back);
        }
    }

    private void applyScrollX(ScrollComponent mView, JsonMap data) {
        Boolean aBoolean = data.getBoolean(data.hasKey("scroll-x") ? "scroll-x" : "scrollX");
        if (aBoolean == null) {
            return;
        }
        // Only true changes direction: scroll-x selects state 0, and false leaves the current
        // direction as it is.
        if (aBoolean) {
            mView.setState(0);
        }
    }

    private void applyScrollY(ScrollComponent mView, JsonMap data) {
        Boolean aBoolean = data.getBoolean(data.hasKey("scroll-y") ? "scroll-y" : "scrollY");
        if (aBoolean == null) {
            return;
        }
        // A true value for scroll-y selects state 2; false is ignored in the same way as for
        // scroll-x.
        if (aBoolean) {
            mView.setState(2);
        }
    }

    private void applyScrollEnabled(ScrollComponent mView, JsonMap data) {
        Boolean enabled = data.getBoolean(data.hasKey("scroll-enabled") ? "scroll-enabled" : "scrollEnabled");
        if (enabled == null) {
            return;
        }
        if (enabled != null) {
            // Disabling stops touch scrolling on the host, while taps still fire.
            mView.setScrollEnabled(enabled);
        }
    }

    void scrollToViewId(final ScrollComponent component, final String viewId, final boolean animation) {
        View view = this.findChildByKey(viewId);
        // Nothing happens when no child matches the key.
        if (view != null) {
            int x = 0;
            int y = 0;
            // Only the offset on the component's scroll axis is computed; the other offset stays
            // 0.
            if (component.isHorizontal()) {
                x = getAbsoluteLeft(view);
            } else {
                y = getAbsoluteTop(view);
            }
            if (animation) {
                // The caller passes the animation flag in, rather than it being read from the
                // component here.
                postScrollToPosition(component, x, y);
            } else {
                component.scrollToPosition(x, y);
            }
        }
    }
}
