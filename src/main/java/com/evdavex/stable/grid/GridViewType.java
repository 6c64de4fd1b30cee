/*
 * Registers the grid as the "grid-view" component. createView builds a new GridView on the host
 * and does not read props. The single GridViewFactory built in the constructor serves as both
 * accessor and shadow node for every view.
 */
package com.evdavex.stable.grid;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.listview.CellListView;
import com.evdavex.stable.listview.CellListViewPropertyBinder;
import com.evdavex.stable.listview.ListViewComponent;

public class GridViewType extends ListViewComponent {

    private final GridViewFactory factory;

    public GridViewType(RefererListener host) {
        super(host);
        factory = new GridViewFactory(host);
    }

    @Override
    public CellListView createView(JsonMap props) {
        return new GridView(getHost());
    }

    @Override
    public String getType() {
        return "grid-view";
    }

    @Override
    public GridViewFactory getAccessor(Object view) {
        return factory;
    }

    @Override
    public CellListViewPropertyBinder createShadowNode(CellListView view) {
        return getAccessor(view);
    }


}
