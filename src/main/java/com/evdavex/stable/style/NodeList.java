package com.evdavex.stable.style;

import com.evdavex.stable.color.BoundedList;

/**
 * A UnitValue that holds an ordered, size-bounded list of child values.
 */
public class NodeList extends UnitValue {

    private static final long serialVersionUID = 643961547469217955L;

    private BoundedList<UnitValue> children2 = null;

    public void addChild(UnitValue child) {
        this.children2.add(child);
    }

    /**
     * @return the children
     */
    @Override
    public UnitValue[] getChildren() {
        // Returns a new array on each call, so changes to the array do not reach the list.
        return children2.toArray(new UnitValue[children2.size()]);
    }

    /**
     * The size is handed to BoundedList as its bound.
     */
    public NodeList(int size) {
        children2 = new BoundedList<>(size);
    }

    public UnitValue getChild(int index) {
        return children2.get(index);
    }

    public int size() {
        return this.children2.size();
    }


    @Override
    public String toString() {
        return children2.toString();
    }
}
