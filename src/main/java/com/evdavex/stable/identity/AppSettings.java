/*
 * Reads a widget's config.xml in a single pull-parser pass into fields, a preference map, a JSON
 * copy of the preferences, a feature list and a WhiteList. After the pass, the start page is
 * resolved against the folder path, and applyPreferences turns known preferences into typed
 * fields. Each typed field keeps its initial value unless its preference is present. Widget info
 * is built lazily from id, path and debug on first request and then cached.
 */
package com.evdavex.stable.identity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's parsed config.xml: id, version, name, start page, access rules, preferences and
 * features. A widget's config looks like
 * <pre>
 * &lt;widget id="A001" version="1.0.0"&gt;
 *   &lt;name&gt;Demo&lt;/name&gt;
 *   &lt;content src="index.html"/&gt;
 *   &lt;access origin="*"/&gt;
 *   &lt;preference name="pageBounce" value="false"/&gt;
 *   &lt;feature name="x"&gt;&lt;param name="k" value="v"/&gt;&lt;/feature&gt;
 * &lt;/widget&gt;
 * </pre>
 */
public class AppSettings {

    public static final String FILE_NAME = "config.xml";

    /** The folder url the config was read from, ending with "/". */
    public String path;
    public boolean jsonActivity;

    public String id;
    public String version;
    public String name;
    public String description;
    private String startPage;

    /**
     * These initial values are the defaults that applyPreferences keeps when the matching
     * preference is absent.
     */
    public boolean autoUpdate = true;
    public boolean reportEnabled;
    public boolean privacyRequired;
    public boolean moduleEnabled = true;
    public boolean cacheEnabled;
    public boolean debug;
    /** Pages run as script pages rather than HTML. */
    public boolean jsonApp;
    public boolean hScrollBarEnabled;
    public boolean vScrollBarEnabled = true;
    public boolean bounces = true;
    public boolean fileScheme;
    /** The frame style pages get ("api-swipe" for the legacy one). */
    public String pluginMode;
    public String defaultTitle;
    public Object engineSettings;
    /** Management-server settings of the config (preferences of the same names). */
    public String appKey;
    public String configHost;
    public String deviceKey;
    public boolean smartUpdateEnabled;

    private String background;
    /**
     * Every preference goes into both preferences and options: the map feeds the typed fields, and
     * the JSON object is what getOptions wraps.
     */
    private final CaseInsensitiveMap preferences = new CaseInsensitiveMap();
    private final JSONObject options = new JSONObject();
    private final List<Section> features = new ArrayList<Section>();
    private final WhiteList whiteList = new WhiteList();
    private UZWidgetInfo widgetInfo;

    /** A config of only a start page, for a page to show when no config could be read. */
    public static AppSettings forUrl(String url) {
        // Every other field keeps its default, and path stays null, so the widget info of such a
        // config has a null root.
        AppSettings settings = new AppSettings();
        settings.startPage = url;
        return settings;
    }

    /**
     * Reads a config.xml from the stream; path is the folder url of the widget, ending with "/".
     * decodable lets an encrypted file be read.
     */
    public static AppSettings parse(InputStream stream, String path, boolean decodable) throws Exception {
        XmlReader reader = XmlReader.create();
        reader.setInput(stream, decodable);
        AppSettings settings = new AppSettings();
        settings.path = path;
        Section feature = null;
        String contentSrc = null;
        int type;
        while ((type = reader.next()) != XmlPullParser.END_DOCUMENT) {
            // A closing feature tag ends the current feature, so a param element that follows it
            // outside any feature is dropped.
            if (type == XmlPullParser.END_TAG && "feature".equals(reader.getName())) {
                feature = null;
                continue;
            }
            // Text, comments and end tags other than feature carry nothing this parser keeps.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = reader.getName();
            if ("widget".equals(tag)) {
                settings.id = reader.getAttribute("id");
                settings.version = reader.getAttribute("version");
            } else if ("name".equals(tag)) {
                settings.name = reader.nextText();
            } else if ("description".equals(tag)) {
                settings.description = reader.nextText();
            } else if ("content".equals(tag)) {
                contentSrc = reader.getAttribute("src");
            } else if ("access".equals(tag)) {
                // Null or empty origins are ignored by WhiteList.add.
                settings.whiteList.add(reader.getAttribute("origin"));
            } else if ("preference".equals(tag)) {
                String key = reader.getAttribute("name");
                String value = reader.getAttribute("value");
                // A preference without both a name and a value is skipped; a repeated name
                // replaces the earlier value in the JSON object.
                if (key != null && value != null) {
                    settings.preferences.put(key, value);
                    settings.options.put(key, value);
                }
            } else if ("feature".equals(tag)) {
                // A feature with no name is still kept, but getModuleFeature leaves it out.
                feature = new Section(reader.getAttribute("name"));
                settings.features.add(feature);
            } else if ("param".equals(tag) && feature != null) {
                feature.putEntry(reader.getAttribute("name"), reader.getAttribute("value"));
            }
        }
        // A config without a content element has no start page.
        if (!StringUtils.isBlank(contentSrc)) {
            settings.startPage = isAbsolute(contentSrc) ? contentSrc : path + contentSrc;
        }
        // Runs after the whole document is read, so the title can fall back to the parsed name
        // whatever order the elements came in.
        settings.applyPreferences();
        return settings;
    }

    private static boolean isAbsolute(String url) {
        // The "://" must have a scheme before it, so "://x" at index 0 counts as relative.
        return url.indexOf("://") > 0 || url.startsWith("data:");
    }

    private void applyPreferences() {
        autoUpdate = getBoolean("autoUpdate", autoUpdate);
        // reportEnabled is read from the "smartUpdate" preference, and smartUpdateEnabled below
        // from "smartUpdateEnabled".
        reportEnabled = getBoolean("smartUpdate", reportEnabled);
        privacyRequired = getBoolean("privacyRequired", privacyRequired);
        moduleEnabled = getBoolean("moduleEnabled", moduleEnabled);
        cacheEnabled = getBoolean("cache", cacheEnabled);
        debug = getBoolean("debug", debug);
        jsonApp = getBoolean("avm", jsonApp);
        hScrollBarEnabled = getBoolean("hScrollBarEnabled", hScrollBarEnabled);
        vScrollBarEnabled = getBoolean("vScrollBarEnabled", vScrollBarEnabled);
        bounces = getBoolean("pageBounce", bounces);
        fileScheme = getBoolean("fileScheme", fileScheme);
        pluginMode = preferences.lookup("pluginMode", null);
        // Falls back to the widget name, which may itself be null.
        defaultTitle = preferences.lookup("title", name);
        background = preferences.lookup("appBackground", null);
        appKey = preferences.lookup("appKey", null);
        configHost = preferences.lookup("configHost", null);
        deviceKey = preferences.lookup("deviceKey", null);
        smartUpdateEnabled = getBoolean("smartUpdateEnabled", smartUpdateEnabled);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        String value = preferences.lookup(key, null);
        // Only "true" in any case, after trimming, gives true; any other present value, such as
        // "yes" or "1", gives false rather than the default.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    /** Names the features native modules run under, joined by ",". */
    public String getModuleFeature() {
        // For example, features "a", unnamed and "b" give "a,b"; repeated names are repeated, and
        // no features give "".
        StringBuilder names = new StringBuilder();
        for (Section feature : features) {
            if (feature.name == null) {
                continue;
            }
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(feature.name);
        }
        return names.toString();
    }

    /** Sets up what the config needs of the app once it is read. */
    public void init(Context context) {
        // Only forces the widget info to be built and cached now.
        getWidgetInfo();
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String url) {
        startPage = url;
    }

    /** The access rules of the api. */
    public WhiteList getWhiteList() {
        return whiteList;
    }

    public UZWidgetInfo getWidgetInfo() {
        // Built once; later changes to id, path or debug do not reach the cached object.
        if (widgetInfo == null) {
            String root = path;
            if (root != null && root.endsWith("/")) {
                String trimmed = root.substring(0, root.length() - 1);
                int slash = trimmed.lastIndexOf('/');
                root = slash >= 0 ? trimmed.substring(0, slash + 1) : trimmed;
            }
            widgetInfo = new UZWidgetInfo(id, path, root, debug);
        }
        return widgetInfo;
    }

    public AppInfo getAppInfo() {
        // A new AppInfo is built on each call.
        return new AppInfo(id, name, version, path);
    }

    /** The app's background colour text; null when the config sets none. */
    public String getBackground() {
        return background;
    }

    /** The preferences as a JSON object. */
    public JsonContext getOptions() {
        return new JsonObjectWrapper(options);
    }

    public Drawable getDefaultBackground() {
        // White is used when no appBackground preference was set.
        return new ColorDrawable(background != null ? UZCoreUtil.parseColor(background) : Color.WHITE);
    }
}
