/*
 * Stand-in for the MIPM logging SDK (see com.yonyou.mipm.sdk.MIPM): a buffered script record.
 */
package com.yonyou.mipm.sdk.entitys;

public class JSBInfo extends JSInfo {

    public JSBInfo(int level) {
        super(level);
    }
}
