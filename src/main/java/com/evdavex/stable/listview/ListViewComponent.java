/*
 * Backs the list-view tag by creating CellListView instances, mapping script event names to
 * listener objects held on the list, and running the script commands named in COMMAND_NAMES. Event
 * switches arrive through setCustomProperty and commands through invokeCustomMethod. Both cast the
 * view to CellListView and delegate to setEventListener or dispatchCommand, which read a JsonMap
 * and call the matching CellListView method. Scroll and refresher helpers are created lazily once
 * per list and then reused, so several event switches share one helper. In compat mode with the
 * debug flag set, loading data is deferred until that flag clears.
 */
package com.evdavex.stable.listview;

import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;
import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.scroll.RefresherEvents;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.StringUtils;

import java.util.List;

/**
 * list-view 标签对应的组件
 */
public class ListViewComponent extends ViewComponent {

    private final CellListViewPropertyBinder shadowNodeFactory;
    /**
     * These names are published through getBridgeObject and must match the cases handled in
     * dispatchCommand.
     */
    private static String[] COMMAND_NAMES = { "load", "insert", "delete", "reveal", "update", "scrollTo" };

    public ListViewComponent(RefererListener context) {
        super(context);
        shadowNodeFactory = new CellListViewPropertyBinder(context);
    }

    @Override
    public String getType() {
        return "list-view";
    }

    private void insertItems(CellListView list, JsonMap param) {
        // When "index" is absent, Integer.MIN_VALUE is passed on to setItems as the index.
        Integer index = param.getInt("index", Integer.MIN_VALUE);
        List<Object> dataSource = param.getList("data", null);
        if (dataSource != null)
            list.setItems(index, dataSource);
    }

    private void loadItems(CellListView list, JsonMap param) {
        List<Object> dataSource = param.getList("data", null);
        if (dataSource != null) {
            if (!CompatFlags.isCompatMode()) {
                list.setItems(dataSource);
            } else {
                // Only compat mode goes through the deferred path; otherwise items are set
                // immediately.
                updateDataSafely(list, dataSource);
            }
        }
    }

    private void updateDataSafely(final CellListView view, final List<Object> dataSource) {
        // While the debug flag stays set, this reposts itself every 10 ms on the host. The items
        // are applied only on the first run that finds the flag cleared.
        if (CompatFlags.isDebugFlag()) {
            getHost().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDataSafely(view, dataSource);
                }
            }, 10);
        } else {
            view.setItems(dataSource);
        }
    }

    private void scrollToIndex(CellListView list, JsonMap param) {
        // "index" is required here, because the value is unboxed to int.
        int index = param.getInteger("index");
        list.scrollToPositionWithOffset(index, 0, Integer.MIN_VALUE, true);
    }

    private void scrollToPosition(CellListView list, JsonMap param) {
        String align = param.getString("position");
        boolean animate = param.getBoolean("animated", true);

        // A non-empty "position" takes precedence over "index" and x/y, and values other than
        // upper and lower do nothing. Without it, "index" is used with a gravity; failing that, x
        // and y default to 0 and are converted to pixels.
        if (!StringUtils.isEmpty(align)) {
            switch (align) {
                case "upper":
                    list.scrollToTop(animate);
                    break;
                case "lower":
                    list.scrollToBottom(animate);
                    break;
            }
        } else {
            Integer itemIndex = param.getInteger("index");
            if (itemIndex != null) {
                String behavior = param.getString("behavior");
                int gravity = parseGravity(behavior);
                list.scrollToPosition(itemIndex, gravity, animate);
            } else {
                int x = (int) StyleManager.toPxFloat(param.getFloat("x", 0f));
                int y = (int) StyleManager.toPxFloat(param.getFloat("y", 0f));
                list.scrollToOffset(x, y, animate);
            }
        }
    }

    private int parseGravity(String behavior) {
        int gravity = Gravity.NO_GRAVITY;
        // A null behavior, or any value other than bottom, top or center, gives NO_GRAVITY.
        if (behavior == null) {
            return gravity;
        }
        switch (behavior) {
            case "bottom":
                gravity = Gravity.BOTTOM;
                break;
            case "top":
                gravity = Gravity.TOP;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
        }
        return gravity;
    }

    /**
     * 删除一个或多个指定的item
     */
    private void deleteItems(CellListView list, JsonMap param) {
        List<Integer> itemIds = param.getList("indexs", Integer.class);
        // A list under "indexs" wins; only when it is missing are "index" and "count" used, and
        // nothing happens without an index.
        if (itemIds != null) {
            list.setStickyPositions(itemIds);
        } else {
            Integer index = param.getInteger("index");
            Integer count = param.getInteger("count");
            if (index != null)
                list.setItemRangeOffset(index, count);
        }
    }

    private void updateItems(CellListView list, JsonMap param) {
        Integer index = param.getInteger("index");
        Object itemData = param.getObject("item");
        // A single item is replaced only when both index and item are present; otherwise the call
        // falls back to a range update.
        if (index != null && itemData != null) {
            list.setItemData(index, itemData);
        } else {
            // Unboxing throws when "count" is missing and index is set.
            Integer count = param.getInteger("count");
            if (index != null)
                list.setItemRange(index, count);
        }
    }

    private ListScrollEmitter getScrollEmitter(CellListView list) {
        // The emitter is stored in the list's refresher slot, so all three scroll switches
        // configure the same instance.
        ListScrollEmitter emitter = list.getRefresher();
        if (emitter == null) {
            emitter = new ListScrollEmitter(getHost(), list);
            list.setRefresher(emitter);
        }
        return emitter;
    }

    /**
     * 是否触发Scroll事件
     */
    private void setScrollEventEnabled(CellListView list, boolean enabled) {
        getScrollEmitter(list).setScrollEventEnabled(enabled);
    }

    /**
     * 是否触发Scrolltolower事件
     */
    private void setScrollToLowerEnabled(CellListView list, boolean enabled) {
        getScrollEmitter(list).setScrollToLowerEnabled(enabled);
    }

    /**
     * 是否触发scrolltoupper事件
     */
    private void setScrollToUpperEnabled(CellListView list, boolean enabled) {
        getScrollEmitter(list).setScrollToUpperEnabled(enabled);
    }

    private RefresherEvents getRefresher(CellListView list) {
        // The RefresherEvents object lives in the list's scroll-listener slot and is shared by
        // both refresher switches.
        RefresherEvents refresher = list.getScrollListener();
        if (refresher == null) {
            refresher = new RefresherEvents(getHost(), list);
            list.setScrollListener(refresher);
        }
        return refresher;
    }

    /**
     * 是否触发refresherrestore事件
     */
    private void setRefresherRestoreEnabled(CellListView list, boolean enabled) {
        getRefresher(list).setRestorePending(enabled);
    }

    /**
     * 是否触发refresherrefresh事件
     */
    private void setRefresherRefreshEnabled(CellListView list, boolean enabled) {
        getRefresher(list).setRefreshPending(enabled);
    }

    /**
     * 是否触发itemclick点击事件
     */
    private void setItemClickEnabled(CellListView list, boolean enabled) {
        // Disabling clears the listener with null, while each enabling installs a fresh
        // CellItemListener.
        list.setEventListener(enabled ? new CellItemListener(getHost(), list) : null);
    }

    public void setEventListener(String event, CellListView list, String key, boolean enabled) {
        switch (key) {
            case "refresherrestore":
                setRefresherRestoreEnabled(list, enabled);
                break;
            case "refresherrefresh":
                setRefresherRefreshEnabled(list, enabled);
                break;
            case "itemclick":
                setItemClickEnabled(list, enabled);
                break;
            case "scroll":
                setScrollEventEnabled(list, enabled);
                break;
            case "scrolltolower":
                setScrollToLowerEnabled(list, enabled);
                break;
            case "scrolltoupper":
                setScrollToUpperEnabled(list, enabled);
                break;
            default:
                // Keys not handled here go to the base class's handling of custom properties.
                super.setCustomProperty(event, list, key, enabled);
        }
    }

    public Object dispatchCommand(CellListView list, String methodName, JsonMap arguments, CallbackHandle action) {
        switch (methodName) {
            case "load":
                loadItems(list, arguments);
                break;
            case "insert":
                insertItems(list, arguments);
                break;
            case "delete":
                deleteItems(list, arguments);
                break;
            case "reveal":
                scrollToIndex(list, arguments);
                break;
            case "update":
                updateItems(list, arguments);
                break;
            case "scrollTo":
                scrollToPosition(list, arguments);
                break;
        }
        // Unknown method names are ignored, and every command returns null.
        return null;
    }

    @Override
    public Accessor getAccessor(Object node) {
        return createShadowNode((CellListView) node);
    }

    @Override
    public CellListView createView(JsonMap data) {
        return new CellListView(getHost());
    }

    public CellListViewPropertyBinder createShadowNode(CellListView node) {
        // The same binder built in the constructor is returned for every node.
        return shadowNodeFactory;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(COMMAND_NAMES, null);
    }

    @Override
    public void setCustomProperty(String event, View view, String key, boolean enabled) {
        // The view must be a CellListView, or the cast throws ClassCastException.
        setEventListener(event, (CellListView) view, key, enabled);
    }

    @Override
    public Object invokeCustomMethod(View view, String method, JsonMap data, CallbackHandle callback) {
        return dispatchCommand((CellListView) view, method, data, callback);
    }

}
