/*
 * Holds an ordered list of UnitValue children, created with a size bound, and exposes them as one
 * UnitValue, so a list of values can stand where a single value is expected.
 */
package com.evdavex.stable.style;

import com.evdavex.stable.color.BoundedList;

public class NodeList extends UnitValue {

    private static final long serialVersionUID = 643961547469217955L;

    private BoundedList<UnitValue> childList = null;

    public void addChild(UnitValue child) {
        this.childList.add(child);
    }

    /**
     * @return the children
     */
    @Override
    public UnitValue[] getChildren() {
        return childList.toArray(new UnitValue[childList.size()]);
    }

    public NodeList(int size) {
        // childList is only created here, so every instance has a list before addChild or
        // getChildren can run.
        childList = new BoundedList<>(size);
    }

    public UnitValue getChild(int index) {
        return childList.get(index);
    }

    public int size() {
        return this.childList.size();
    }


    @Override
    public String toString() {
        return childList.toString();
    }
}
