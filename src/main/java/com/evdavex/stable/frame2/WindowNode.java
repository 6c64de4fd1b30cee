/*
 * Describes one named window in a tree, with an optional parent name and child list, and turns
 * such trees into JSON.
 */
package com.evdavex.stable.frame2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowNode {

    public String parentName;
    public List<WindowNode> children;
    public final String name;

    public WindowNode(String name) {
        this.name = name;
    }

    /**
     * Recurses into children; a null list gives null, and the parent and children keys are left
     * out when those fields are null, so a node with only a name becomes an object holding just
     * its name. A node whose put throws is skipped.
     */
    public static JSONArray toJsonArray(List<WindowNode> childNodes) {
        if (childNodes == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        Iterator<WindowNode> it = childNodes.iterator();
        while (it.hasNext()) {

            WindowNode node = it.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", node.name);
                String parentName = node.parentName;
                if (parentName != null) {
                    jsonObject.put("parent", parentName);
                }
                List<WindowNode> children = node.children;
                if (children != null) {
                    jsonObject.put("children", toJsonArray(children));
                }
                array.put(jsonObject);
            } catch (JSONException e) {

            }

        }
        return array;
    }
}
