/*
 * Ordered listener store shared by the dispatchers. Lookups match by instanceof and allow at most
 * one hit, while removal matches the exact class and calls a hook for each removed listener.
 */
package com.evdavex.stable.events;

import java.util.ArrayList;

public class ListenerList<T> {

    private final ArrayList<T> listeners;

    public void addListener(T listener) {
        listeners.add(listener);
    }

    public ArrayList<T> getListeners() {
        // The live list is returned, so callers iterate and change the same storage.
        return listeners;
    }

    /**
     * 存在一个同类型的listener时返回true，不存在时返回false，存在多个时抛出异常
     *
     * @param type 类型
     * @return 是否存在该类型的listener
     */
    public boolean hasListener(Class<? extends T> type) {
        return findListener(type) != null;
    }

    public T findListener(Class<? extends T> type) {
        T found = null;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            T listener = listeners.get(i);
            if (type.isInstance(listener)) {
                if (found == null) {
                    found = listener;
                } else {
                    // Two matches, counting subclasses, throw instead of picking one.
                    throw new IllegalStateException("Found two matching listeners for " + type);
                }
            }
        }
        return found;
    }

    protected void onListenerRemoved(T listener) {
        // 子类自定义
    }

    public void removeListeners(Class<? extends T> type) {
        // Walking from the end keeps the indices valid as items are removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            T listener = listeners.get(i);
            // Exact class match: subclasses of type are kept, unlike in findListener.
            if (listener.getClass().equals(type)) {
                onListenerRemoved(listener);
                listeners.remove(listener);
            }
        }
    }

    public ListenerList() {
        listeners = new ArrayList<>();
    }

}
