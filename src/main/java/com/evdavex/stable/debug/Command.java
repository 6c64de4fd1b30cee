/*
 * Wraps one JSON debugger message. The constructor parses the text once, keeping the parsed object
 * and its numeric "command" field, and each getter then reads one field from that object. When
 * parsing fails the object stays null, so the getters return 0, null, false or "{}" instead of
 * throwing.
 */
package com.evdavex.stable.debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Command {
    public int command;
    private JSONObject json;

    /**
     * Any parse error is swallowed, leaving command at 0, which isOutOfRange then rejects.
     */
    private void parse(String content) {
        try {
            json = new JSONObject(content);
            command = json.optInt("command");
        } catch (Exception e) {

        }
    }

    public Command(String content) {
        parse(content);
    }

    public List<String> getList() {
        // Only command 3 carries a file list; every other command yields null.
        if (command != 3) {
            return null;
        }
        if (json == null) {
            return null;
        }

        JSONArray jList = json.optJSONArray("list");

        if (jList == null || jList.length() == 0) {
            return null;
        }

        int c = jList.length();
        List<String> result = new ArrayList<String>(c);

        // Empty entries are skipped, so the result can be shorter than the JSON array.
        for (int i = 0; i < c; i++) {
            String item = jList.optString(i);
            if (!Utils.isEmpty(item)) {
                result.add(item);
            }
        }

        return result;
    }

    public long getTimestamp() {
        return json != null ? json.optLong("timestamp") : 0;
    }

    public String getAppId() {
        return json != null ? json.optString("appid") : null;
    }

    public String getPath() {
        return json != null ? json.optString("path") : null;
    }

    public String getPort() {
        return json != null ? json.optString("port") : null;
    }

    /**
     * Valid codes are 1 through 7 inclusive; for example 0 from a failed parse, or 8, is rejected.
     */
    public boolean isOutOfRange() {
        return command < 1 || command > 7;
    }

    public boolean isUpdateAll() {
        return json != null && json.optBoolean("updateAll");
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : "{}";
    }
}
