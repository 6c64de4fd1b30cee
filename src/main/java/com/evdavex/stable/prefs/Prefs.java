/*
 * Wraps one SharedPreferences file named "UzAppStorage" behind a lazily created singleton. The
 * prefs and editor fields are opened together by initPreferences, but only once
 * AppLifecycle.peekInstance() returns non-null. Until then, reads return the caller's default and
 * writes are dropped without error. Each write puts its value on the one shared editor and then
 * calls commit, which applies it. Several accessors build keys from a fixed prefix plus an id, and
 * a null id becomes an empty suffix.
 */
package com.evdavex.stable.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.animation2.ViewUtil;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppLifecycle;

/**
 * 应用偏好设置
 */
public class Prefs {
    /**
     * 同步SharedPreference
     */
    private void commit() {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // it does not report success.
            editor.apply();
        }
    }

    public static Prefs getInstance() {
        // Created on first call and then reused.
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    // 获取默认桌面状态
    public boolean isLauncherEnabled() {
        return getBoolean("launcher_enabled", false);
    }

    // 获取默认桌面包名
    public String getLauncher() {
        return getString("launcher", null);
    }

    /**
     * 获取偏好设置——布尔
     * @param key 键
     * @param defaultValue 默认值——布尔
     * @return 布尔
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        // Before the app instance exists there are no prefs, so the caller's default is returned.
        return prefs != null ? prefs.getBoolean(key, defaultValue) : defaultValue;
    }

    public final String getAppLocale(String appId) {
        // For example, appId "a1" reads key "app_locale_a1", and a null appId reads "app_locale_".
        String prefKey = "app_locale_" + (appId == null ? "" : appId);
        String locale = getString(prefKey, null);
        // Any value that StringUtils.isEmpty treats as empty is reported as null, the same as a
        // missing key.
        return StringUtils.isEmpty(locale) ? null : locale;
    }

    public final  void setIndexSource(String href, String code) {
        // Uses the same key pattern as getIndexSource, for example href "x" gives "index_src_x".
        String key = "index_src_" + (href == null ? "" : href);
        putString(key, code);
    }

    public final  void setAppLocale(String appId, String locale) {
        String key = "app_locale_" + (appId == null ? "" : appId);
        putString(key, locale);
    }

    public final String getIndexSource(String href) {
        String prefKey = "index_src_" + (href == null ? "" : href);
        String src = getString(prefKey, null);
        return StringUtils.isEmpty(src) ? null : src;
    }

    /**
     * 插入偏好设置——布尔
     * @param key 键
     * @param value 值——布尔
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        // If the editor is unavailable, the value is lost rather than queued.
        if (editor != null) {
            editor.putBoolean(key, value);
            commit();
        }
    }

    public final void setPrivacyVersion(String version) {
        putString("privacy_version", version);
    }

    /**
     * 获取偏好设置——整型
     * @param key 键
     * @param defaultValue 默认值
     * @return 整型
     */
    public int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * 插入偏好设置——整型值
     * @param key 键
     * @param value 对应值
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(key, value);
            commit();
        }
    }

    /**
     * 获取偏好设置——字符串
     * @param key 键
     * @param defaultValue 默认值
     * @return 字符串
     */
    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }

    /**
     * 插入偏好设置——字符串值
     * @param key 键
     * @param value 对应字符串值
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString(key, value);
            commit();
        }
    }

    /**
     * 设置默认桌面
     * @param result 是否启用
     * @param pkg 桌面包名
     */
    public void setLauncher(boolean result, String pkg) {
        // A null package skips the whole call, so the enabled flag is not written either.
        if (pkg == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        // Both keys go into one apply, so they are stored together.
        if (editor != null) {
            editor.putString("launcher", pkg);
            editor.putBoolean("launcher_enabled", result);
            commit();
        }
    }

    public final void setPrivacyAgreed(boolean agreed) {
        putBoolean("privacy_agreed", agreed);
    }

    private Prefs(){
        // 私有化构造函数
    }

    private static Prefs instance;
    /**
     * 获取编辑器
     */
    private SharedPreferences.Editor getEditor() {
        // The same Editor instance is reused for every write once it exists.
        SharedPreferences.Editor err = editor;
        if (err == null) {
            AppLifecycle CES = AppLifecycle.peekInstance();
            // No app instance yet: returns null so the callers skip the write.
            if (CES == null) {
                return null;
            }
            initPreferences();
            err = editor;
        }
        return err;
    }

    private SharedPreferences getPreferences() {
        SharedPreferences err = prefs;
        if (err == null) {
            // Same guard as getEditor; initPreferences dereferences peekInstance() without a null
            // check.
            AppLifecycle CES = AppLifecycle.peekInstance();
            if (CES == null) {
                return null;
            }
            // 初始化存储 值信息
            initPreferences();
            err = prefs;
        }
        return err;
    }


    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private final void initPreferences() {
        // Opens the private file and its editor in one step, so prefs and editor are either both
        // set or both unset.
        SharedPreferences err = prefs = AppLifecycle.peekInstance().getAppContext() //
                .getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE);
        editor = err.edit();
    }

    public final String getPrivacyVersion() {
        // Defaults to an empty string, while getPublishHost defaults to null.
        return getString("privacy_version", "");
    }

    public final String getPublishHost() {
        return getString("publish_host", null);
    }

    public final boolean isPrivacyAgreed() {
        return getBoolean("privacy_agreed", false);
    }

    public final boolean isPrivacyUpdateEnabled() {
        // Unlike the other flags, this one is on when it has never been stored.
        return getBoolean("privacyUpdateEnabled", true);
    }
}
