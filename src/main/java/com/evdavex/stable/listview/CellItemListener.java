/*
 * Forwards item callbacks to the script subscriptions registered for one CellListView. onItemMoved
 * raises "itemclick" and onItemBound raises "itemlongclick", each with a single "index" entry.
 */
package com.evdavex.stable.listview;

import android.view.View;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;

import java.util.HashMap;
import java.util.Map;

public class CellItemListener implements ListItemCallback {


    /**
     * One map is shared by every event and cleared before each fill, so a receiver that keeps it
     * will see it change on the next event.
     */
    private final Map<String, Object> eventParams;
    private final CellListView listView;
    private RefererListener context;
    private ScriptObject eventEmitter;

    @Override
    public void onItemMoved(View childView, View itemView, int itemPosition) {
        eventParams.clear();
        eventParams.put("index", itemPosition);
        eventEmitter.invokeFunctionWithArgs("itemclick", eventParams);
    }

    @Override
    public void onItemBound(View itemView, int itemPosition) {
        eventParams.clear();
        eventParams.put("index", itemPosition);
        eventEmitter.invokeFunctionWithArgs("itemlongclick", eventParams);
    }

    public CellItemListener(RefererListener referer, CellListView listView) {
        eventParams = new HashMap();
        context = referer;
        this.listView = listView;
        // Subscriptions are looked up once, here, for the list view passed in.
        eventEmitter= context.getRegistry().getSubscriptionsOf(listView);
    }
}
