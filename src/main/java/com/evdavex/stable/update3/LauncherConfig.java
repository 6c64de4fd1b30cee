/*
 * Holds launcher-image settings read from JSON, compares two settings, derives a density-specific
 * image path, and writes the settings back using the same keys parse reads.
 */
package com.evdavex.stable.update3;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.util2.StringUtils;

import org.json.JSONObject;

public class LauncherConfig {

    public boolean enabled;

    public Object extra;

    public String img;

    public int interval;

    public String localImg;

    /**
     * Equal only when img, extra, interval and enabled all match; a null img or extra on this side
     * gives false even if the other side is also null, and localImg is not compared.
     */
    public boolean isSameAs(LauncherConfig other) {
        if (other == null) {
            return false;
        }
        boolean isImageEqualled = (img != null && img.equals(other.img));
        boolean isObjectEqualled = (extra != null && extra.equals(other.extra));
        boolean isIntervalEqualled = (interval == other.interval);
        boolean isEnabledEqualled = (enabled == other.enabled);
        if (isImageEqualled && isObjectEqualled && isIntervalEqualled
                && isEnabledEqualled) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isImageChanged(String newImage) {
        // With no current image, no new image is treated as a change.
        if (img == null) {
            return false;
        }
        return !img.equals(newImage);
    }

    public LauncherConfig(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * JSONObject
     * {"enabled": true, "img": "_www/res/image/abcd.jpg", "interval": 1, "extra": {}}
     * <p>
     * JSONString
     * {"enabled": true, "img": "_www/res/image/abcd.jpg", "interval":1, "extra": {}}
     */
    public static LauncherConfig parse(String jsonString) {

        // Empty input or text that is not a JSON object gives null; after that, missing fields
        // keep the opt defaults, such as an empty string or 0.
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        LauncherConfig config;
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            boolean enabled = json.optBoolean("enabled");
            config = new LauncherConfig(enabled);
        } catch (Exception e) {
            return null;
        }

        try {
            config.extra = json.opt("extra");
            config.img = json.optString("img");
            config.interval = json.optInt("interval");
            config.localImg = json.optString("localimg");
        } catch (Exception e) {
        }

        return config;
    }

    public String getImageForDensity(float density) {
        if (AppUtils.isEmpty(img)) {
            return null;
        }
        // Example: img "a/b.jpg" at density 320 gives "a/b.720x1280.jpg"; 240 and unmatched
        // densities such as 160 or 400 use 480x800, and 480 or more use 1080x1920.
        String sizeSuffix = density == 240.0F ? "480x800" : (density == 320.0F ? "720x1280" : (density >= 480.0F ? "1080x1920" : "480x800"));
        int dot = img.lastIndexOf(".");
        String path;
        // With no dot, or a dot only at index 0, the path is returned unchanged.
        if (dot > 0) {
            path = img.substring(0, dot) + "." + sizeSuffix + "." + img.substring(dot + 1);
        } else {
            path = img;
        }
        return path;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            // Putting a null removes the key in the standard JSON library, so null fields are left
            // out of the output.
            json.put("extra", extra);
            json.put("img", img);
            json.put("interval", interval);
            json.put("localimg", localImg);
        } catch (Exception e) {
        }
        return json.toString();
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }
}
