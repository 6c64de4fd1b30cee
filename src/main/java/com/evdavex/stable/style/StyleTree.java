/*
 * Groups the style maps for one named element by state id, with id 0 for the base style. build
 * pulls the base entry and one "name:state" entry per state from a StyleSpec. putStyle folds each
 * entry into the tree, merging when that id is already present. Reads go through getStyle, which
 * stamps the tree's key onto the map as its name before returning it.
 */
package com.evdavex.stable.style;

import android.util.SparseArray;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.state.StateSet;

public class StyleTree {
    static JsonMap DEFAULT_STYLE = new JsonMap();
    private String key;
    private SparseArray<JsonMap> styles = new SparseArray<>();


    public void merge(StyleTree other) {
        SparseArray<JsonMap> map = other.styles;
        int size = map.size();
        // Every state of other goes through putStyle, so states already present here are merged
        // with JsonMap.merge rather than replaced.
        for(int ii = 0; ii < size; ii++) {
            int key = map.keyAt(ii);
            JsonMap value = map.valueAt(ii);
            putStyle(key, value);
        }
    }


    public static StyleTree build(final String name, final StyleSpec spec) {
        final StyleTree tree = new StyleTree();
        final String label = spec.getLabel();
        JsonMap style = spec.lookupStyle(name);
        if(style != null) {
            style.setName(label);
            tree.putStyle(0, style);
        }
        StateSet.forEachState(new StateSet.StateItemConsumer() {
            @Override
            public void onState(StateSet.StateItem item) {
                // Example: name "button" and a state named "pressed" look up "button:pressed". A
                // missing entry arrives as null, and putStyle ignores it.
                String spec_name = name + ":" + item.name;
                JsonMap style = spec.lookupStyle(spec_name);
                if(style != null) {
                    style.setName(label);
                }
                tree.putStyle(item.stateId, style);
            }
        });
        tree.setKey(label);
        return tree;

    }


    public boolean isEmpty() {
        return styles.size() == 0;
    }


    public JsonMap getStyle(int state) {
        JsonMap style = styles.get(state);
        if(style != null) {
            style.setName(key);
        }
        return style;
    }
    
    public void putStyle(Integer state, JsonMap style) {
        // Null styles and negative ids are dropped silently.
        if(style == null || state < 0) {
            return;
        }
        JsonMap lookup = getStyle(state);
        if(lookup != null) {
            lookup.merge(style);
        } else {
            lookup = new JsonMap(style);
            styles.put(state, lookup);
        }
    }


    public void setKey(String name) {
        this.key = name;
    }


    public String getKey() {
        return key;
    }


    public JsonMap getFirstState() {
        // android.R.attr.state_first is an attribute resource id, used here directly as the state
        // key.
        return getStyle(android.R.attr.state_first);
    }


    public JsonMap getDefaultStyle() {
        return getStyle(0);
    }

}
