package com.evdavex.stable.module4;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.script.ScriptProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class BuildInfo {
    private static ArrayList<String> scriptIds = new ArrayList<>();
    private static String allScripts = "";
    private static Hashtable<String, String> scriptsById = new Hashtable<>();
    private static String persistentScripts = "";
    private static Hashtable<String, String> persistentById = new Hashtable<>();

    public static String getSystemScripts() {
        return ScriptProvider.getInstance().getScripts();
    }

    public static String getPersistentScripts() {
        return persistentScripts;
    }

    public static void addScript(String id, String script, boolean persistent) {
        if (scriptIds.contains(id)) {
            return;
        }
        scriptIds.add(id);
        allScripts += script;
        scriptsById.put(id, script);
        if (persistent) {
            persistentScripts += script;
            persistentById.put(id, script);
        }
    }

    public static void removeScript(String id) {
        scriptIds.remove(id);
        scriptsById.remove(id);
        persistentById.remove(id);
        allScripts = "";
        persistentScripts = "";
        for (String scriptId : scriptIds) {
            allScripts += scriptsById.get(scriptId);
            if (persistentById.containsKey(scriptId)) {
                persistentScripts += persistentById.get(scriptId);
            }
        }
    }

    public static String getScriptsExcept(String id) {
        if (id == null) {
            return allScripts;
        }
        StringBuffer sbf = new StringBuffer("");
        Set<String> idsSet = scriptsById.keySet();
        for (String scriptId : idsSet) {
            if (!WebShare.isResLoadeds(id, scriptId)) {
                sbf.append(scriptsById.get(scriptId));
            }
        }
        return sbf.toString();
    }

    public static String getBaseConfig() {
        return ScriptProvider.getBaseConfig();
    }
}
