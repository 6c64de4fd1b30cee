/*
 * Stand-in for the MIPM logging SDK (see com.yonyou.mipm.sdk.MIPM): an HTTP record.
 */
package com.yonyou.mipm.sdk.entitys;

import java.util.Map;

public class HttpInfo extends LogInfo {

    private final Map<String, Object> data;

    public HttpInfo(Map<String, Object> data) {
        super(android.util.Log.INFO);
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
