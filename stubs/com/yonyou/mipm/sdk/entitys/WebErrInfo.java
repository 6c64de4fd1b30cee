/*
 * Stand-in for the MIPM logging SDK (see com.yonyou.mipm.sdk.MIPM): a page load error record.
 */
package com.yonyou.mipm.sdk.entitys;

/**
 * Builds an error-level log record with the caller's tag, carrying a status code and reason.
 */
public class WebErrInfo extends LogInfo {

    public int statusCode;
    public String reason;

    public WebErrInfo(String tag) {
        super(android.util.Log.ERROR);
        setTag(tag);
    }
}
