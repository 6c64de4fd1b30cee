/*
 * Request parameters, readable either as a JSONObject or as JSON text.
 */
package com.evdavex.stable.task;

import org.json.JSONObject;

public interface RequestData {

  JSONObject asJSONObject();

  String toJsonString();
}
