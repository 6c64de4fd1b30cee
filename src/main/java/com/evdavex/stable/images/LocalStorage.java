/*
 * Offers web-style local storage over SharedPreferences, one store per name, with instances cached
 * in a static Hashtable. getInstance turns the name into a preference file name ending in
 * ".localstorage". Items are then read from the SharedPreferences and written through one editor
 * kept per instance. The size comes from the XML file in the shared_prefs folder under the data
 * directory, which is found through the AppLifecycle context rather than the context passed to
 * getInstance.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppLifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalStorage {
    private static Hashtable<String, LocalStorage> instances = new Hashtable();
    private SharedPreferences.Editor editor;
    private File file;
    private SharedPreferences preferences;
    private String storeName;

    private File getStorageDir() {
        Context appContext = AppLifecycle.requireInstance().getAppContext();
        // Context.getDataDir exists only from Android N, so older releases read the directory from
        // ApplicationInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new File(appContext.getApplicationInfo().dataDir);
        }
        return appContext.getDataDir();
    }

    /**
     * apply returns before the write reaches disk, so true only means the key was non-null.
     */
    public final boolean setItem(String key, String value) {
        if (key != null) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(key, value);
            editor.apply();
            return true;
        }
        return false;
    }

    public final double getFileSizeKb() {
        File storageFile = getStorageFile(this.storeName);
        if (storageFile.exists()) {
            // The size is in kilobytes; for example, 3072 bytes gives 3.0 before
            // StringUtils.roundValue. A missing file gives 0. Because storeName already ends in
            // ".localstorage", the file looked up is "<name>.localstorage.xml".
            return StringUtils.roundValue(storageFile.length() / 1024.0f);
        }
        return 0.0d;
    }

    public final boolean clear() {
        // Unlike setItem and removeItem, this uses commit, so it blocks and returns whether the
        // write succeeded.
        return getEditor().clear().commit();
    }

    public final String getItem(String key, String defaultValue) {
        // A null key returns null, not the default.
        if (key != null) {
            return this.preferences.getString(key, defaultValue);
        }
        return null;
    }

    public final boolean removeItem(String key) {
        if (key != null) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove(key);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * HTTP URLs go through PathUtils.normalize, names containing the separator go through
     * FileUtils.safeName, and null becomes "file", so null yields the store "file.localstorage". A
     * repeated final name returns the cached instance.
     */
    public static LocalStorage getInstance(Context context, String name) {
        if (PathUtils.isHttpUrl(name)) {
            name = PathUtils.normalize(name);
        } else if (name != null) {
            // A name containing a separator anywhere is sanitized.
            if (name.indexOf(File.separatorChar) >= 0) {
                name = FileUtils.safeName(name);
            }
        } else {
            name = "file";
        }
        name = name + ".localstorage";
        LocalStorage localStorage = instances.get(name);
        if (localStorage != null) {
            return localStorage;
        }
        // The map is not locked between get and put, so concurrent first calls could create two
        // instances.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        localStorage = new LocalStorage(sharedPreferences, name);
        instances.put(name, localStorage);
        return localStorage;
    }

    public File getStorageFile(String name) {
        // The first call fixes the file, so a later call with another name still returns it.
        if (this.file == null) {
            this.file = new File(getStorageFolder(), name + ".xml");
        }
        return this.file;
    }

    public final String getItem(String key) {
        // A missing key gives an empty string.
        return getItem(key, "");
    }

    /**
     * Copies each entry of another preferences file with its type preserved, commits, then clears
     * the source so the data moves rather than being duplicated. Null values and types not listed
     * below are not copied. Any exception is printed and swallowed.
     */
    public final void migrateFrom(SharedPreferences sharedPreferences) {
        try {
            Map all = sharedPreferences.getAll();
            if (!all.isEmpty()) {
                Set<String> keySet = all.keySet();
                android.content.SharedPreferences.Editor editor = getEditor();
                for (String key : keySet) {
                    Object value = all.get(key);
                    if (value != null) {
                        if (value instanceof String) {
                            editor.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(key, ((Boolean) value).booleanValue());
                        } else if (value instanceof Float) {
                            editor.putFloat(key, ((Float) value).floatValue());
                        } else if (value instanceof Integer) {
                            editor.putInt(key, ((Integer) value).intValue());
                        } else if (value instanceof Long) {
                            editor.putLong(key, ((Long) value).longValue());
                        } else if (value instanceof Set) {
                            editor.putStringSet(key, (Set) value);
                        }
                    }
                }
                editor.commit();
                sharedPreferences.edit().clear().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocalStorage(SharedPreferences preferences, String storeName) {
        this.preferences = preferences;
        this.storeName = storeName;
    }

    private File getStorageFolder() {
        File storageDir = getStorageDir();
        return new File(storageDir, "shared_prefs");
    }

    /**
     * Created once and shared by setItem, removeItem, clear and migrateFrom, so all their edits go
     * through the same editor.
     */
    public final android.content.SharedPreferences.Editor getEditor() {
        if (this.editor == null) {
            this.editor = this.preferences.edit();
        }
        return this.editor;
    }

    public final List<String> keys() {
        return new ArrayList(this.preferences.getAll().keySet());
    }
}
