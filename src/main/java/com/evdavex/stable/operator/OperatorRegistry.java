package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.json.JsonException;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本Operator注册表
 * 
 */
public class OperatorRegistry {

	/**
	 * One operator per type name; registering a name again replaces the earlier operator.
	 */
	private final Map<String, Operator<?>> operators = new HashMap<String, Operator<?>>();

	public Operator getOperator(String name) {
		return operators.get(name);
	}
	
	/**
	 * 注册给定的脚本Type类型
	 *
	 * @param name 脚本类型
	 * @param operator 该类型对应的Operator
	 */
	public void register(String name ,Operator<?> operator){
		operators.put(name,operator);
	}

	/**
	 * Binds a cell template (a json object from view name to that view's attributes, as
	 * PageView.serialize gives it) to one data item. An attribute "$bind.a.b" takes the value at
	 * path a.b of the item, "$bind" alone the whole item; the result holds, for each view name, the
	 * attributes that bound to a value.
	 */
	public Object bindItem(String template, Object data, int position) throws JsonException {
		JsonMap views = new JsonMap(template);
		JsonMap item = data instanceof Map ? new JsonMap((Map) data) : null;
		JsonMap bound = new JsonMap();
		for (String name : views.keySet()) {
			JsonMap attrs = views.getMap(name);
			if (attrs == null) {
				continue;
			}
			JsonMap values = new JsonMap();
			for (String key : attrs.keySet()) {
				Object expr = attrs.get(key);
				if (!(expr instanceof String) || !((String) expr).startsWith("$bind")) {
					continue;
				}
				String path = ((String) expr).length() > 5 ? ((String) expr).substring(6) : "";
				Object value = path.isEmpty() ? data : item != null ? item.getPath(path) : null;
				if (value != null) {
					values.putValue(key, value);
				}
			}
			if (!values.isEmpty()) {
				bound.putValue(name, values);
			}
		}
		return bound;
	}

}
