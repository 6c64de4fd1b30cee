/*
 * Describes one update package: its version, download url, silent flag, extra text, its position
 * in the source list and a status string.
 */
package com.evdavex.stable.update3;

public class WidgetInfo {

    public int version;

    public boolean silent;

    public String url;

    public String extra;

    public final int index;

    /**
     * Starts as "success" until setStatus replaces it.
     */
    private String status = "success";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public WidgetInfo(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version").append(": ").append(version).append(", ");
        sb.append("silent").append(": ").append(silent).append(", ");
        sb.append("url").append(": ").append(url);
        return sb.toString();
    }


}
