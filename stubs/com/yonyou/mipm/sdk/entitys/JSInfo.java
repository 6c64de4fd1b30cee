/*
 * Stand-in for the MIPM logging SDK (see com.yonyou.mipm.sdk.MIPM): a script console record.
 */
package com.yonyou.mipm.sdk.entitys;

public class JSInfo extends LogInfo {

    public String content;
    public int lineNumber;
    public String url;

    public JSInfo(int level) {
        super(level);
    }
}
