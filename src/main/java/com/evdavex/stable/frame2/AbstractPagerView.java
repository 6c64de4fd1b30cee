/*
 * Hosts a horizontal pager of web page frames built from a PageConfig. applyConfig asks the
 * subclass to create one AbstractRefreshFrame per configured MenuEntry, stores them in the shared
 * pages list and refreshes the inner PageAdapter, which hands those same views to the pager. A
 * selection goes through onPageSelected, which may load content lazily, picks an animation
 * duration and passes the previous and new index to the subclass's animateToPage. Most other
 * public methods apply one action (events, back key, stop, pause, resume, destroy) to every page's
 * web view. applyConfig has to run before getPageConfig or page loading is used, since pageConfig
 * is null until then and destroyPages sets it back to null.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.page.LayerConfig;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.pager.PagerAdapterBase;
import com.evdavex.stable.util2.ObserverList;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.LayoutSpec;
import com.evdavex.stable.widget3.ViewPagerBase;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.event.ModuleEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPagerView extends ViewPagerBase {

    /**
     * Recreated by resetPages, so refreshAdapter and notifyDataChanged always act on whichever
     * instance is current.
     */
    private PageAdapter adapter;
    protected PageConfig pageConfig;
    /**
     * Sets the page order for the pager: the adapter's count, positions and instantiated views all
     * come from this list, so a list index equals a pager position.
     */
    private final ObserverList<AbstractRefreshFrame> pages =
            new ObserverList<AbstractRefreshFrame>();
    private LayoutSpec eventListener;
    private String pageTag;
    /**
     * Position from the last onPageSelected call; it is the old index given to animateToPage and
     * the fallback index applyConfig reuses when a new config has no index.
     */
    private int lastPageIndex;
    /**
     * True when the config's preload is non-zero, so pages load as soon as the adapter attaches
     * them; when false, loading waits until a page is selected.
     */
    private boolean transitionEnabled = true;

    /**
     * Sends the event to every page's web view in list order, whether or not that page is visible
     * or loaded.
     */
    public final void dispatchEvent(String event, Object data) {
        Iterator<AbstractRefreshFrame> it = pages.iterator();
        while (it.hasNext()) {
            AbstractRefreshFrame view = it.next();
            view.getWebView().sendEvent(event, data);
        }
    }

    /**
     * Compares against each page's web view name; an empty or null name yields null, and when
     * names repeat the first page in list order wins.
     */
    public final AbstractRefreshFrame findPageByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        for (AbstractRefreshFrame view : pages) {
            UZWebView webView = view.getWebView();
            String windowName = webView.getName();
            if (name.equals(windowName)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Rebuilds the pager from scratch by tearing down existing pages first, then creating one page
     * per frame entry in config order. A null or empty frames list leaves the pager empty, with
     * pageConfig still stored.
     */
    protected final void applyConfig(PageConfig pageConfig) {
        if (!pages.isEmpty()) {
            resetPages();
        }

        this.pageConfig = pageConfig;
        List<MenuEntry> configList = pageConfig.frames;
        int total = configList != null ? configList.size() : 0;
        if (total == 0) {
            return;
        }

        // Set before the pages are created, so instantiateItem sees the right loading mode when
        // refreshAdapter leads to pages being attached.
        transitionEnabled = (pageConfig.preload != 0);
        setPreload(pageConfig.preload);

        for (MenuEntry windowConfig : configList) {
            AbstractRefreshFrame pageView = createPage(windowConfig);
            pages.add(pageView);
        }

        refreshAdapter();

        // without a configured index, fall back to the last selected page
        int configIndex = pageConfig.index == 0 ? 0 : pageConfig.index;
        // Example: config index 0 with a previous selection of 2 reuses page 2; an index past the
        // end, or a resolved 0, falls through to the posted selection of page 0.
        int index = configIndex == 0 ? lastPageIndex : configIndex;
        if (index == 0 || index >= pages.size()) {
            // For page 0, onPageSelected is called directly after a 50 ms post, so its lazy
            // loading and the animateToPage call also happen for that page.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(0);
                }
            }, 50L);
        } else {
            switchPage(index, null, false, false);
        }
    }

    /**
     * Out-of-range indexes are ignored. With no url, a ready page is resumed only when notify is
     * set. A url that differs from the page's getPageTitle value is loaded into that page, and a
     * matching url is handled like no url.
     */
    public final void switchPage(int index, String url, boolean force, boolean notify) {
        if (index < pages.size() && index >= 0) {
            AbstractRefreshFrame pageView = pages.get(index);

            if (index != getCurrentItem()) {
                setCurrentItem(index, force);
            }

            if (StringUtils.isEmpty(url)) {
                if (notify && pageView.isReady()) {
                    pageView.onResumeView();
                }
            } else if (!url.equals(pageView.getPageTitle())) {
                pageView.loadUrlWithCallback(url, null);
            } else if (notify && pageView.isReady()) {
                pageView.onResumeView();
            }
        }
    }

    public final void setEventListener(LayoutSpec eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Offers the key event to each page's web view in order and stops at the first one that
     * consumes it; false means no page handled it.
     */
    public boolean handleBackPressed(ModuleEvent moduleEvent) {
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            UZWebView webView = iterator.next().getWebView();
            if (webView.handleKeyEvent(moduleEvent)) {
                return true;
            }
        }
        return false;
    }

    public AbstractPagerView(Context context) {
        super(context);
        adapter = new PageAdapter();
        setAdapter(adapter);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by applyConfig only when pages already exist; destroyPages also clears pageConfig,
     * which applyConfig sets again right after.
     */
    private void resetPages() {
        // The old adapter takes its pages down before they are destroyed.
        setAdapter((PagerAdapterBase) null);
        destroyPages();
        adapter = new PageAdapter();
        setAdapter(adapter);
        refreshAdapter();
    }

    public final String getPageTag() {
        return pageTag;
    }

    /**
     * A subclass returns true to have the adapter remove discarded pages from the container; by
     * default they stay attached and are only hidden.
     */
    protected boolean isRecycleEnabled() {
        return false;
    }

    public final void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void stopAllLoading() {
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            UZWebView webView = iterator.next().getWebView();
            webView.stopLoading();
        }
    }

    public abstract AbstractRefreshFrame createPage(MenuEntry windowConfig);

    public abstract void animateToPage(int oldIndex, int newIndex, long duration);

    class PageAdapter extends PagerAdapterBase {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With recycling off the view stays in the container as INVISIBLE, and instantiateItem
            // later finds it still parented and simply shows it again without reloading.
            if (isRecycleEnabled()) {
                container.removeView((View) object);
            } else {
                AbstractRefreshFrame pageView = pages.get(position);
                if (pageView != null) {
                    pageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = pages.indexOf(object);
            // -2 tells the pager the item is gone
            return (index == -1 ? -2 : index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AbstractRefreshFrame pageView = pages.get(position);
            // A page that still has a parent was hidden by destroyItem, so it is made visible and
            // returned as it is.
            if (pageView.getParent() != null) {
                if (View.INVISIBLE == pageView.getVisibility()) {
                    pageView.setVisibility(View.VISIBLE);
                }
                return pageView;
            }

            // On first attachment the view is added and, in preload mode, loaded from the frame
            // config at the same position.
            container.addView(pageView);
            if (transitionEnabled) {
                LayerConfig entry = getPageConfig(position);
                pageView.loadContent(entry.webView, entry.src);
            }

            return pageView;
        }

        public PageAdapter() {
        }
    }

    @Override
    protected final void onPageSelected(int position) {
        if (pages.isEmpty()) {
            return;
        }

        // Example: a smooth scroll gives 350 ms; a direct jump gives 50 ms on SDK levels above
        // JELLY_BEAN and 70 ms on older ones.
        long duration = isSmoothScrolling() ? 350 :
                ((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN) ? 50 : 70);

        // Without preload, the first selection of a page that is not ready loads its content here
        // and lengthens the animation to 300 ms.
        if (!transitionEnabled) {
            AbstractRefreshFrame pageView = pages.get(position);
            if (!pageView.isReady()) {
                LayerConfig entry = getPageConfig(position);
                pageView.loadContent(entry.webView, entry.src);
                duration = 300;
            }
        }

        // animateToPage is skipped when no config is set, but lastPageIndex is still updated
        // below.
        if (pageConfig != null) {
            animateToPage(lastPageIndex, position, duration);
        }

        lastPageIndex = position;
    }

    public final AbstractRefreshFrame getPage(int position) {
        return pages.get(position);
    }

    /**
     * Reads pageConfig.frames directly, so it needs applyConfig to have run with a non-empty
     * frames list and a position inside it.
     */
    public final MenuEntry getPageConfig(int position) {
        return pageConfig.frames.get(position);
    }

    public final int getPageCount() {
        return pages.size();
    }

    public final LayoutSpec getEventListener() {
        return eventListener;
    }

    public final void setPageTag(String tag) {
        pageTag = tag;
    }

    /**
     * Only pages that are ready contribute their web view name, in list order.
     */
    public final List<String> getPageTags() {
        List<String> pageTags = new ArrayList<String>();
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            AbstractRefreshFrame pageView = iterator.next();
            if (pageView.isReady()) {
                UZWebView webView = pageView.getWebView();
                pageTags.add(webView.getName());
            }
        }

        return pageTags;
    }

    /**
     * Each page is hidden, removed from this view and its web view destroyed; the list and
     * pageConfig are then cleared, so those pages are not reused.
     */
    public final void destroyPages() {
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            AbstractRefreshFrame pageView = iterator.next();
            pageView.setVisibility(View.GONE);
            removeView(pageView);
            pageView.getWebView().destroy();
        }

        pages.clear();
        pageConfig = null;
    }

    public void resumePages() {
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            AbstractRefreshFrame view = iterator.next();
            view.getWebView().resumePage();
        }
    }

    public void pausePages() {
        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            AbstractRefreshFrame view = iterator.next();
            view.getWebView().pausePage();
        }
    }

    public List<AbstractRefreshFrame> getRefreshingPages() {
        List<AbstractRefreshFrame> refreshingPages = new ArrayList<AbstractRefreshFrame>();

        Iterator<AbstractRefreshFrame> iterator = pages.iterator();
        while (iterator.hasNext()) {
            AbstractRefreshFrame view = iterator.next();
            if (view.isRefreshing()) {
                refreshingPages.add(view);
            }
        }

        return refreshingPages;
    }
}
