/*
 * Holds a JSON object together with its text form. The constructor builds it from JSON text, while
 * parse and fromUrl build it from a query string. merge copies another instance's keys in and
 * rewrites the text, so after parse or merge the source always matches json.
 */
package com.evdavex.stable.bridge;

import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.StringUtils;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParams {

	private JSONObject json;
	private String source;

	/**
	 * The text is kept even when it is not valid JSON; json then stays null.
	 */
	public QueryParams(String query) {
		source = query;
		parseSource();
	}
	
	public QueryParams() {}

	public static final QueryParams parse(String query) {
		QueryParams params = new QueryParams();
		JSONObject json = parseQuery(query);
		params.json = json;
		params.source = json.toString();
		return params;
	}

	/**
	 * Splits on '&' and then at the first '=', with no URL decoding: "a=1&b=x=y&c" gives a="1",
	 * b="x=y" and value="c", since a token without '=' goes under the key value.
	 */
	private static JSONObject parseQuery(String query) {
		JsonBuilder builder = new JsonBuilder();
		try {
			StringTokenizer st = new StringTokenizer(query, "&");
			while (st.hasMoreElements()) {
				String nameValue = st.nextToken();
				if (nameValue.length() <= 0) {
					continue;
				}

				int indexOfEqual = nameValue.indexOf('=');
				if (indexOfEqual < 0) {
					// only value
					builder.put("value", nameValue);
				} else {
					String name = nameValue.substring(0, indexOfEqual);
					String value = nameValue.substring(indexOfEqual + 1);
					builder.put(name, value);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return builder.build();
	}

	public final void merge(QueryParams params) {
		if (params == null) {
			return;
		}
		mergeJson(params.json);
	}
	
	public static final QueryParams fromUrl(String url) {
		int index = url.indexOf("?");
        //URL上无参数
        if (index < 0) {
            return null;
        }        
        // Everything after the first '?' is parsed, including any '#' fragment.
        String query = url.substring(index + 1);
		return QueryParams.parse(query);
	}

	private final void parseSource() {
		if (StringUtils.isEmpty(source)) {
			return;
		}
		try {
			json = new JSONObject(source);
		} catch (Exception e) {}
	}

	public final boolean isEmpty() {
		return StringUtils.isEmpty(source);
	}

	public final String getSource() {
		if (!StringUtils.isEmpty(source)) {
			return source ;
		}
		return "{}";
	}

	@Override
	public String toString() {
		return source;
	}

	private void mergeJson(JSONObject object) {
		if (object == null) {
			return;
		}

		if (json == null) {
			json = object;
		} else {
			for (Iterator<String> it = object.keys(); it.hasNext();) {
				String key = it.next();
				Object value = object.opt(key);
				if (key == null) {
					continue;
				}
				try {
					json.putOpt(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The text is rebuilt from json, so toString and getSource reflect the merged keys.
		source = json.toString();
	}
}
