package com.evdavex.stable.module4;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    public static String buildEmptyResult() {
        JSONObject data = new JSONObject();
        JSONArray methods = new JSONArray();
        JSONArray attrs = new JSONArray();
        try {
            data.put("methods", methods);
            data.put("attrs", attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ModuleResult(data).quote();
    }
}
