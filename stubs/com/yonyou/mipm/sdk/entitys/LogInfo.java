/*
 * Stand-in for the MIPM logging SDK (see com.yonyou.mipm.sdk.MIPM): the fields every record
 * carries.
 */
package com.yonyou.mipm.sdk.entitys;

public class LogInfo {

    private int level;
    private String tag;
    private String sourceId;

    LogInfo(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
