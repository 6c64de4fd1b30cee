/*
 * Queue of pending WidgetInfo entries, where most methods synchronize on the instance and
 * pollWidget takes entries from the front in insertion order.
 */
package com.evdavex.stable.update3;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.ArrayList;
import java.util.List;

public final class WidgetList {

    private boolean ready = true;

    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

    public synchronized void addWidget(WidgetInfo widget) {
        if (widget == null) {
            return;
        }
        widgets.add(widget);
    }

    public synchronized void clear() {
        widgets.clear();
    }

    public synchronized void addAll(List<WidgetInfo> patches) {
        if (patches == null) {
            return;
        }
        widgets.addAll(patches);
    }

    /**
     * Each package entry is copied into a new WidgetInfo that keeps its index, and the previous
     * contents are dropped; a null list leaves the contents unchanged.
     */
    public synchronized void replaceAll(List<IncPackage> packages) {
        if (packages == null) {
            return;
        }
        widgets.clear();
        for (IncPackage pk : packages) {
            WidgetInfo info = new WidgetInfo(pk.index);
            info.extra = pk.extra;
            info.silent = pk.silent;
            info.url = pk.url;
            info.version = pk.version;
            addWidget(info);
        }
    }

    public synchronized List<WidgetInfo> getWidgets() {
        // Returns the internal list itself, so callers that iterate over it or change it do so
        // outside this lock.
        return widgets;
    }

    public synchronized boolean hasWidgets() {
        return count() > 0;
    }

    public final boolean isReady() {
        return ready;
    }

    public synchronized WidgetInfo pollWidget() {
        // On an empty list this throws IndexOutOfBoundsException from ArrayList.remove.
        return widgets.remove(0);
    }

    public synchronized int count() {
        return widgets.size();
    }
}
