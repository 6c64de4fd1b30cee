/*
 * Holds three process-wide tables: module classes by name, refresh header classes by name, and
 * delegate instances. They are filled from a JSON module list or by direct registration. e parses
 * the list and passes each loadable class to register, which files it by what it extends;
 * getModuleClass, d and c read the tables later. b() hands out the one shared instance.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The registry of native modules: the module classes pages call by name (E/ES), the application
 * delegates and the refresh headers. It is read from the app's module list, a JSON array of
 * {"name": ..., "class": ...}; without that list it holds only what the program registers.
 */
public class c {

    private static c sInstance;

    private final Hashtable<String, Class<?>> modules = new Hashtable<String, Class<?>>();
    private final Hashtable<String, Class<?>> headers = new Hashtable<String, Class<?>>();
    private final List<ApplicationDelegate> delegates = new ArrayList<ApplicationDelegate>();

    public static synchronized c b() {
        if (sInstance == null) {
            sInstance = new c();
        }
        return sInstance;
    }

    /**
     * True when the app is built debuggable, which lets the launcher run in debug mode.
     */
    public static boolean a() {
        return com.uzmap.pkg.uzcore.external.a.d(AppContext.getContext());
    }

    /**
     * Reads the module list. A blank list adds nothing.
     */
    public void e(String json) throws Exception {
        if (StringUtils.isBlank(json)) {
            return;
        }
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            // A missing name stays null. For a header or a module the Hashtable then throws, and
            // the catch below logs it and skips that entry.
            String name = entry.optString("name", null);
            String className = entry.optString("class", null);
            if (className == null) {
                continue;
            }
            // Each entry fails on its own: an unknown class or a failing constructor is logged and
            // the loop goes on. Only JSON that cannot be parsed makes e throw.
            try {
                register(name, Class.forName(className));
            } catch (Throwable e) {
                AppLogger.warn("module " + name + " not loaded: " + e);
            }
        }
    }

    /**
     * Adds a class under the name: a module, a refresh header or an application delegate, by
     * what it extends.
     */
    public synchronized void register(String name, Class<?> cls) throws Exception {
        // The checks run in this order, so a class that is both a delegate and a module counts
        // only as a delegate. A delegate is built at once through its no-argument constructor and
        // its name is dropped, so one listed twice is built twice. A repeated name for a header or
        // module replaces the earlier class.
        if (ApplicationDelegate.class.isAssignableFrom(cls)) {
            delegates.add((ApplicationDelegate) cls.newInstance());
        } else if (RefreshHeader.class.isAssignableFrom(cls)) {
            headers.put(name, cls);
        } else if (UZModule.class.isAssignableFrom(cls)) {
            modules.put(name, cls);
        }
    }

    /** The application delegates. */
    public List<ApplicationDelegate> c() {
        // Returns the live list itself, so changes made by the caller show up here.
        return delegates;
    }

    /** A new refresh header of this name; null when none is registered. */
    public RefreshHeader d(String name) {
        Class<?> cls = name != null ? headers.get(name) : null;
        if (cls == null) {
            return null;
        }
        try {
            // Each call builds a fresh header; any failure to construct it gives null.
            return (RefreshHeader) cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** The module class registered under the name; null when none is. */
    public Class<?> getModuleClass(String name) {
        return name != null ? modules.get(name) : null;
    }
}
