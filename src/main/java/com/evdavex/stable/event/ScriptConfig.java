/*
 * Describes a script to launch: a name, a list of URIs, and ordered parameters kept as two
 * parallel lists of keys and values.
 */
package com.evdavex.stable.event;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptConfig {
    private String name;
    private List<String> values;
    private List<String> keys;
    private List<Uri> uris;

    public void addUri(final Uri uri) {
        if (this.uris == null) {
            this.uris = new ArrayList();
        }
        this.uris.add(uri);
    }

    public void addParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            String param = e.getKey();
            String val = e.getValue();
            // Keys and values are appended together, so index i in one list always matches index i
            // in the other.
            keys.add(param);
            values.add(val);
        }
    }

    public boolean isSingleParam() {
        // True for zero or one parameter.
        return values.size() <= 1;
    }

    public ScriptConfig(final String name) {
        this.name = name;
        this.keys = new ArrayList();
        this.values = new ArrayList();
        this.uris = new ArrayList();
    }

    public List<Uri> getUris() {
        return this.uris;
    }

    public Map<String, String> getParams() {
        Map<String, String> input = new LinkedHashMap<String, String>();
        for (int i = 0; i < keys.size(); i++) {
            // Insertion order is kept; a repeated key keeps its first position but takes the last
            // value, so a=1, b=2, a=3 gives {a=3, b=2}.
            input.put(keys.get(i), values.get(i));
        }
        return input;
    }

    public String getName() {
        return name;
    }
}
