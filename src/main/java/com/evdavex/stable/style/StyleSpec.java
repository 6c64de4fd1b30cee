/*
 * Wraps a JsonMap of named style entries and answers lookups by name. The inner flag only changes
 * how toString labels the spec, and the label, set after construction, stays null until setLabel
 * is called.
 */
package com.evdavex.stable.style;

import com.evdavex.stable.config.JsonMap;

public class StyleSpec {
    private final JsonMap style;
    private final boolean inner;
    private String label;


    public final String getLabel() {
        return label;
    }


    public final boolean isInner() {
        return inner;
    }


    public boolean supports(String name) {
        return style.hasKey(name);
    }


    /**
     * StyleTree.build calls this with both the plain name and "name:state" keys.
     */
    public final JsonMap lookupStyle(String name) {
        return style.getJsonMap(name);
    }


    public StyleSpec(JsonMap style, boolean inner) {
        this.style = style;
        this.inner = inner;
    }


    public final void setLabel(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        String kind = inner ? "InnerStyle" : "LinkStyle";
        return kind + "[" + label + "]\n" + style;
    }
}
