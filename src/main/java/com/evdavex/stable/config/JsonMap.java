/*
 * Extends RectArgs with conversions between engine values and plain Java collections. fromValue,
 * fromMap and unwrapValue turn Maps into JsonMaps and Lists into new lists, recursing through both
 * and dropping V8 undefined entries. toPlainValue and its helpers reverse this into HashMaps and
 * ArrayLists. Typed getters read entries through opt: getList checks element types and converts
 * numbers, and getPath walks dotted keys through nested JsonMaps. An optional name is carried
 * along by clone and copy.
 */
package com.evdavex.stable.config;

import com.evdavex.stable.task.RequestData;
import com.evdavex.stable.event.V8Utils;
import com.evdavex.stable.json.JsonException;
import com.evdavex.stable.json.RectArgs;
import com.evdavex.stable.style3.TextStyle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonMap extends RectArgs implements RequestData{

	private static final long serialVersionUID = -8116440550893300252L;
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public JsonMap() {}

	public JsonMap(JsonMap other) {
	    // The cast selects the Map constructor instead of recursing into this one.
	    this((Map)other);
    }

	public JsonMap(String json) throws JsonException {
		super(json);
	}

	public JsonMap(Map map) {
		super(map);
	}

	public final void putValue(String key, Object value) {
	    put(key, value);
	}

	/**
	 * Checks run in order: an existing JsonMap is returned as is, and a Map becomes a converted
	 * JsonMap. A String is parsed as JSON, and any other non-null value is wrapped. For example,
	 * "abc" fails to parse and gives {"js_parameters":"abc"}, and null gives an empty map.
	 */
	public static JsonMap fromValue(Object value) {
		if (value instanceof JsonMap) {
			return (JsonMap)value;
		}
		Object unwrapped = unwrapValue(value);
		if (unwrapped instanceof JsonMap) {
			return (JsonMap)unwrapped;
		}
		// A List unwraps to a list, not a JsonMap, so it falls through and is stored unconverted
		// under js_parameters.
		if (value instanceof String) {
			JsonMap parsed = parseOrNull((String)value);
			if (parsed != null) {
				return parsed;
			}
		}
		JsonMap result = new JsonMap();
		if (value != null) {
			result.putValue("js_parameters", value);
		}
		return result;
	}

	public static JsonMap fromMap(Map srcMap) {
		JsonMap ret = new JsonMap();
		// The unchecked cast means a non-String key fails with ClassCastException when assigned to
		// key.
		for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) srcMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// Undefined values are skipped, so the key is absent rather than holding the engine's
			// marker.
			if (V8Utils.isUndefined(value)) continue;
			ret.putValue(key, unwrapValue(value));
		}
		return ret;
	}

	/**
	 * Maps and Lists are rebuilt recursively at any depth; every other value is returned
	 * unchanged.
	 */
	private static Object unwrapValue(Object value) {
		if (value instanceof Map) {
			return fromMap((Map)value);
		}
		if (value instanceof List) {
			return unwrapList((List)value);
		}
		return value;
	}

	private static List<Object> unwrapList(List<Object> list) {
		List<Object> ret = newSizedList(list.size());
		for (Object value : list) {
			ret.add(unwrapValue(value));
		}
		return ret;
	}

	public static JsonMap ofPair(String _key, Object _value) {
		JsonMap ret = new JsonMap();
		try {
			// A put failure is swallowed, and the map comes back empty.
			ret.putChecked(_key, _value);
		} catch (JsonException ex) {}
		return ret;
	}

	public void merge(JsonMap orig) {
	    // A null argument is ignored; otherwise keys from orig overwrite keys with the same name
	    // here.
	    if (orig == null) {
            return;
        }
		super.putAll(orig);
	}

	/**
	 * Every element must be a Number, or the call throws. A target type outside the six handled
	 * ones skips the element, so the result can be shorter. Example: [1.7, 2] with Integer gives
	 * [1, 2], because intValue truncates.
	 */
	private <T> List<T> convertNumbers(List<T> lv, Class<T> wanted) {
		List<T> ret = newList();
		for (T v : lv) {
			if (!(v instanceof Number)) {
				throw new IllegalStateException("List entry is not of type Number.");
			}
			Number nv = (Number) v;

			Object x;

			if (wanted == Integer.class) {
				x = nv.intValue();
			} else if (wanted == Float.class) {
				x = nv.floatValue();
			} else if (wanted == Double.class) {
				x = nv.doubleValue();
			} else if (wanted == Long.class) {
				x = nv.longValue();
			} else if (wanted == Short.class) {
				x = nv.shortValue();
			} else if (wanted == Byte.class) {
				x = nv.byteValue();
			} else {
				continue;
			}

			ret.add((T) x);
		}

		return ret;
	}

	@Override
    public JsonMap clone() {
		JsonMap newMap = new JsonMap();
		newMap.setName(getName());
		newMap.merge(this);
		return newMap;
	}

	/**
	 * Passing null makes toPlainValue return null, which falls to the empty HashMap.
	 */
	public static Map toMap(JsonMap srcMap) {
		Object plainValue = toPlainValue(srcMap);
		if (plainValue instanceof Map) {
			return (Map) plainValue;
		} else {
			return new HashMap();
		}
	}

    public static List<Object> toPlainList(List<Object> srcList) {
		List<Object> ret = new ArrayList<>(srcList.size());
		for (Object value : srcList) {
			ret.add(toPlainValue(value));
		}
		return ret;
	}

    public static Map toPlainMap(JsonMap srcMap) {
		Map map = new HashMap();
		for (Map.Entry<String, Object> entry : srcMap.entrySet()) {
			map.put(entry.getKey(), toPlainValue(entry.getValue()));
		}
		return map;
	}

	/**
	 * A nested JsonMap becomes a HashMap and a List becomes an ArrayList. A plain Map is returned
	 * as is and is not walked.
	 */
	public static Object toPlainValue(Object value) {
		if (value instanceof JsonMap) {
			return toPlainObject((JsonMap)value);
		}
		if (value instanceof List) {
			return toPlainList((List)value);
		}
		return value;
	}

	public static Object toPlainObject(JsonMap srcMap) {
		Map map = new HashMap<>();
		for (Map.Entry<String, Object> entry : srcMap.entrySet()) {
			map.put(entry.getKey(), toPlainValue(entry.getValue()));
		}
		return map;
	}

	private IllegalStateException typeMismatch(Class<?> desiredClass) {
		return new IllegalStateException(MessageFormat.format("Collection element is not an instance of {0}", desiredClass.getSimpleName()));
	}

	/**
	 * Null elements are skipped, and a null collection counts as matching.
	 */
	private boolean allInstancesOf(Collection<?> c, Class<?> clazz) {
		if (c != null) {
			for (Object o : c) {
				if (o == null) {
					continue;
				}
				if (!clazz.isInstance(o)) {
					return false;
				}
			}
		}
		return true;
	}

	public static JsonMap parse(String s) throws JsonException {
		return new JsonMap(s);
	}

	@Override
	public JSONObject asJSONObject() {
		return new JSONObject(this);
	}

	@Override
	public final String toJsonString() {
		return toString();
	}

	public static JsonMap parseOrNull(String s) {
		try {
			return new JsonMap(s);
		} catch (JsonException e) {
			// On a parse failure the stack trace is printed and null is returned instead of
			// throwing.
			e.printStackTrace();
			return null;
		}
	}

	public boolean hasNoEntries() {
		return length() == 0;
	}

	/**
	 * Unlike clone, copy carries only the name and no entries.
	 */
	public JsonMap copy() {
		JsonMap newMap = new JsonMap();
		newMap.setName(getName());
		return newMap;
	}

	public boolean hasKey(String key) {
		if (key != null) {
			// A null key returns false instead of being passed to has.
			return super.has(key);
		}

		return false;
	}

    /**
     * A missing key gives null, and a non-List value throws. A null subType returns the list
     * unchecked. If every non-null element is already of subType, the same list comes back. A
     * numeric subType gets a new converted list, for example [1, 2] as Double gives [1.0, 2.0].
     * Any other mismatch throws.
     */
    public <T> List<T> getList(String key, Class<T> subType) {
		Object o = getValue(key);
		if (o == null) {
			return null;
		}

		if (!List.class.isInstance(o)) {
			throw new IllegalStateException(MessageFormat.format("Attribute {0} is not an instance of {1} but of {2}",
					key,
					List.class.getName(),
					o.getClass().getName()
			));
		}

		if (subType == null) {
			return (List<T>) o;
		}

		Collection c = (Collection) o;

		if (allInstancesOf(c, subType)) {
			return (List<T>) o;
		}

		if (!Number.class.isAssignableFrom(subType)) {
			throw typeMismatch(subType);
		}

		return convertNumbers((List<T>) o, subType);
	}

	public JsonMap getMap(String name) {
		Object o = opt(name);
		// A value that is not a JsonMap, such as a plain Map or a string, gives null.
		if (o instanceof JsonMap) {
			return (JsonMap) o;
		} else {
			return null;
		}
	}


	public TextStyle getFont(String fontName) {
		try {
			// Any failure, including a failed cast, is rethrown as IllegalStateException naming
			// the key.
			return TextStyle.fromJson((JsonMap) getValue(fontName));
		} catch (Exception e) {
			throw new IllegalStateException("Could not create Font from " + fontName, e);
		}
	}

	/**
	 * For "a.b.c", this gets map a, then map b inside it, then the value c. A missing intermediate
	 * map gives null. A path such as "a." splits to just ["a"], so the loop never runs and the
	 * result is null. A null path throws NullPointerException.
	 */
	public <T> T getPath(String path) {
		if (!path.contains(".")) {
			return getValue(path);
		}
		String[] fqn = path.split("\\.");
		int fqnLength = fqn.length;
		JsonMap tmp = getMap(fqn[0]);
		if (tmp == null) {
			return null;
		}
		for (int i = 1; i < fqnLength; i++) {
			String key = fqn[i];
			if (i == fqnLength - 1) {
				if (tmp != null) {
					return (T) tmp.opt(key);
				} else {
					return null;
				}
			} else {
				if (tmp != null) {
					tmp = tmp.getMap(key);
				} else {
					tmp = null;
				}
			}
		}
		return null;
	}

	public <T> T getValue(String key) {
		// The cast is unchecked, so a wrong type surfaces as ClassCastException in the caller.
		return (T) opt(key);
	}

    public JsonMap getJsonMap(String name) {
        Object o = opt(name);
        if (o instanceof JsonMap) {
            return (JsonMap) o;
        } else {
            return null;
        }
    }

}
