/*
 * Checks names against a fixed array, some checks limited to the names a ScriptObject has events
 * for. The array is used as given and never changed, so duplicates and order are kept, and a null
 * element would fail on equals.
 */
package com.evdavex.stable.color;

import com.evdavex.stable.event.ScriptObject;

import java.util.ArrayList;
import java.util.List;

public class NameList {

    private String[] names;

    public NameList(String[] names) {
        this.names = names;
    }

    /**
     * Keeps the array's order and its duplicates; the result is empty when the script has an event
     * for none of the names.
     */
    private List<String> filterAllowed(ScriptObject script) {
        List<String> allowedNames = new ArrayList<String>();
        for (String name : this.names) {
            if (script.hasEvent(name)) {
                allowedNames.add(name);
            }
        }
        return allowedNames;
    }

    public boolean contains(String name) {
        for (String candidate : this.names) {
            if (candidate.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is true only when isExclusive is false, at least one name has a script event, and
     * every such name equals name. Example: names {"a","b"} where the script has only "a": asking
     * for "a" gives true, asking for "b" gives false, and any request with isExclusive true gives
     * false.
     */
    public boolean matchesExclusively(String name, boolean isExclusive, ScriptObject script) {
        List<String> allowedNames = this.filterAllowed(script);
        for (int i = 0; i < allowedNames.size(); i++) {
            if (!name.equals(allowedNames.get(i)) || isExclusive) {
                return false;
            }
        }
        if (allowedNames.isEmpty() || this.containsWithFlag(name, isExclusive)) {
            return false;
        }
        return true;
    }

    /**
     * Gives back the flag itself when name is in the array, and false otherwise, whatever the
     * flag.
     */
    public boolean containsWithFlag(String name, boolean exclusive) {
        for (String candidate : this.names) {
            if (candidate.equals(name)) {
                return exclusive;
            }
        }
        return false;
    }
}
