/*
 * A callback receiving an item action as an event code and an untyped value.
 */
package com.evdavex.stable.menu;

public interface ItemActionListener {

    void onItemAction(int event, Object value);
}
