/*
 * Groups objects under string names, as a map from name to a hash set, and retrieves them by exact
 * runtime class. find leaves the object in place, while take removes it and drops the name once
 * its set is empty.
 */
package com.evdavex.stable.operator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectStore {

    private final Map<String, Set<Object>> objects = new HashMap<String, Set<Object>>();

    @SuppressWarnings("unchecked")
    public <T> T find(String name, Class<T> clazz) {
        Set<Object> named = objects.get(name);
        if (named != null) {
            for (Object object : named) {
                // Exact class equality, so a subclass instance never matches; with several
                // matches, the first in set order is returned.
                if (object.getClass().equals(clazz)) {
                    return (T) object;
                }
            }
        }
        return null;
    }

    public void add(String name, Object object) {
        Set<Object> named = objects.get(name);
        if (named == null) {
            named = new HashSet<Object>();
        }
        // Adding an object already in the set leaves the set unchanged.
        named.add(object);
        objects.put(name, named);
    }

    @SuppressWarnings("unchecked")
    private <T> T removeByClass(Set<Object> list, Class<T> clazz) {
        T result = null;
        for (Iterator<Object> iterator = list.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            // Every match is removed, and the one returned is the last match met in set iteration
            // order.
            if (object.getClass() == clazz) {
                iterator.remove();
                result = (T) object;
            }
        }
        return result;
    }

    public void removeAll(String name) {
        if (objects.get(name) != null) {
            objects.remove(name);
        }
    }

    public <T> T take(String name, Class<T> clazz) {
        T result = null;
        Set<Object> named = objects.get(name);
        if (named != null) {
            result = removeByClass(named, clazz);
            if (named.isEmpty()) {
                objects.remove(name);
            }
        }
        return result;
    }
}
