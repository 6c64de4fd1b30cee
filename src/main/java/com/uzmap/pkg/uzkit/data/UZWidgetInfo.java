/*
 * Plain holder of a widget's location, handed to URL resolution so that relative paths can be
 * turned into real ones.
 */
package com.uzmap.pkg.uzkit.data;

/**
 * Where a widget lives: its id, the url its pages are under (widgetPath, ending with a
 * separator), the folder that holds it (rootPath) and whether it runs for debugging.
 */
public class UZWidgetInfo {
    public String id;
    public String widgetPath;
    public String rootPath;
    public boolean debug;

    public UZWidgetInfo(String id, String widgetPath, String rootPath, boolean debug) {
        this.id = id;
        this.widgetPath = widgetPath;
        this.rootPath = rootPath;
        this.debug = debug;
    }
}
