package com.uzmap.pkg.uzcore.uzmodule;

/**
 * What the app's config tells application delegates about the app.
 */
public class AppInfo {
    public final String id;
    public final String name;
    public final String version;
    public final String widgetPath;

    public AppInfo(String id, String name, String version, String widgetPath) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.widgetPath = widgetPath;
    }
}
