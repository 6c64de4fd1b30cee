/*
 * Binds and creates list cells through the page renderer whenever isRtlLayout() is false, and
 * defers to ListAdapter otherwise. Binding emits a keyed event carrying the holder tag, type name,
 * data and position, then refreshes the PageView and applies the item's size. Creation can take an
 * id from a per-type prefetch queue when ListFeatureFlags allows it. An empty queue returns null
 * at once and schedules a refill, so the caller creates the id directly that time. The id is
 * resolved to a view with findView; a null id yields a new CellView.
 */
package com.evdavex.stable.listview;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.config.RefererListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CellAdapter extends ListAdapter {

    /**
     * Maps a cell type name to a queue of ids created ahead of time. A queue is created on its
     * first lookup and is consumed from the front.
     */
    private HashMap<String, ArrayList<String>> prefetchCache = new HashMap<String, ArrayList<String>>();

    @Override
    protected final void bindCell(ListItemWrapper holder, int cellType, int position) {

        if (!isRtlLayout()) {

            Object dataItem = dataAt(position);
            String name = typeNameAt(cellType);
            // The renderer hears of the binding before the widget refreshes. The cast below
            // requires every holder on this path to wrap a PageView.
            getRenderer().emitEventWithKey(holder.tag, name, dataItem, position);

            PageView cellWidget = (PageView) holder.itemView;
            cellWidget.refreshItem(position);

            // A negative size leaves the holder's current size unchanged; horizontal lists size the
            // width.
            int size = itemSizeOf(dataItem);
            if (size >= 0) {
                // Example: itemSizeOf returning 120 in a horizontal list sets width to 120 and
                // leaves height untouched.
                if (isHorizontal()) {
                    holder.itemView.getLayoutParams().width = size;
                } else {
                    holder.itemView.getLayoutParams().height = size;
                }
            }
        } else {
            super.bindCell(holder, cellType, position);
        }
    }

    /**
     * Returns the oldest prefetched id for typeName, or null when none is queued.
     */
    private String takePrefetchedId(final String typeName, final Object data) {
        ArrayList<String> list = prefetchCache.get(typeName);
        if (list == null) {
            list = new ArrayList<String>();
            prefetchCache.put(typeName, list);
        }
        if (list.size()==0) {
            // Cache is empty: refill it with a batch of pre-created cells later
            Runnable t = new Runnable() {
                public void run() {
                    ArrayList<String> l = prefetchCache.get(typeName);
                    // The refill runs 250 ms after scheduling on provider. It appends six ids, all
                    // made from the data of the call that found the queue empty.
                    for (int i=0;i<6;i++) {
                        String id = getRenderer().invokeFunctionString(typeName, data,-1);
                        l.add(id);
                    }
                }
            };
            provider.postDelayed(t, 250);
            return null;
        } else {
            return list.remove(0);
        }
    }

    public CellAdapter(RefererListener context, CellListView view) {
        super(context,view);
    }

    @Override
    protected final ListItemWrapper createCellHolder(final ViewGroup group, int viewType) {

        if (!isRtlLayout()) {
            // Creation always passes the data at position 0, whatever position the holder later
            // binds to.
            Object dataItem = dataAt(0);
            String name = typeNameAt(viewType);
            String id = null;
            if (ListFeatureFlags.isFeatureAvailable()) {
                id = takePrefetchedId(name, dataItem);
            }
            // Without the feature flag, or with an empty queue, the id comes straight from the
            // renderer.
            if (id == null) {
                id = getRenderer().invokeFunctionString(name, dataItem, -1);
            }
            View view;
            if (id != null) {
                view = findView(id);
            } else {
                view = new CellView(provider);
            }
            return createHolder(view, id);
        } else {
            return super.createCellHolder(group, viewType);
        }
    }
}
