/*
 * Turns an update-check response body into a ReportResponse. The JSON is parsed, fields of the
 * "result" object are copied onto the response, its widgets array becomes a list of WidgetInfo
 * sorted by version, and its launcher object becomes a LauncherConfig. Each helper returns null
 * for missing input, and the response receives that null as is.
 */
package com.evdavex.stable.update3;

import com.evdavex.stable.update4.ReportResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateParser {

    /**
     * Orders widgets by ascending version number.
     */
    private static class VersionComparator implements Comparator<WidgetInfo> {
        @Override
        public int compare(WidgetInfo first, WidgetInfo second) {
            return (first.version - second.version);
        }
    }

    /**
     * <pre>
     * {
     *     "status": 0,
     *     "result": {
     *      "source": "",
     *      "time": "",
     *      "closed": "false",
     *      "update" : "false",
     *      "push" : "false",
     *      "closeTip":"应用即将关闭, 请下载新的应用",
     *      "updateTip":"升级了",
     *      "version": "1.1",
     *      "widgets": [{
     *          "incNo": 1,
     *          "url": "xxxxxxxxxxxxx",
     *      }, {
     *          "incNo": 2,
     *          "url": "xxxxxxxxxxxxx",
     *      }],
     *      "launcher": {
     *          "enabled":"true",
     *          "img" : "_www/res/image/abcd.jpg"
     *          "interval":"1"
     *      }
     *    }
     *  }
     *
     * </pre>
     */
    public static ReportResponse parseUpdate(String body) {
        JSONObject root = parseJson(body);
        // A null or unparsable body returns the shared INSTANCE response rather than a new object.
        if (root == null) {
            return ReportResponse.INSTANCE;
        }
        int status = root.optInt("status");
        ReportResponse resp = new ReportResponse(status);

        JSONObject result = root.optJSONObject("result");
        // A body without a result object still yields a response carrying its status, marked not
        // accepted.
        if (result == null) {
            resp.setAccepted(false);
            return resp;
        }

        resp.setAccepted(true);
        // The push flag defaults to true when absent; optBoolean also accepts the strings "true"
        // and "false", as in the sample.
        resp.forceRestart = result.optBoolean("push", true);
        resp.hasFullUpdate = result.optBoolean("update");
        resp.hasPatchUpdate = result.optBoolean("closed");

        resp.tipMessage = result.optString("version");
        String downloadUrl = result.optString("closeTip", "");
        // A literal "null" string is replaced by a fixed fallback message; an absent key gives an
        // empty string.
        resp.downloadUrl = "null".equals(downloadUrl) ? "本应用该版本不再使用" : downloadUrl;
        String patchVersion = result.optString("updateTip", "");
        resp.patchVersion = "null".equals(patchVersion) ? "有新版本啦" : patchVersion;
        resp.hashValue = result.optString("source");
        resp.title = result.optString("time");

        List<WidgetInfo> infoList = parseWidgets(result);
        resp.addPatches(infoList);

        LauncherConfig launcher = parseLauncher(result);
        resp.updateInfo = launcher;

        return resp;
    }

    public static LauncherConfig parseLauncher(JSONObject root) {
        if (root == null) {
            return null;
        }
        // The launcher's localImg is left unset here.
        JSONObject launcherJson = root.optJSONObject("launcher");
        if (launcherJson == null) {
            return null;
        }
        boolean enabled = launcherJson.optBoolean("enabled");
        LauncherConfig launcherInfo = new LauncherConfig(enabled);
        launcherInfo.extra = launcherJson.opt("extra");
        launcherInfo.interval = launcherJson.optInt("interval");
        launcherInfo.img = launcherJson.optString("img");
        return launcherInfo;
    }

    public static List<WidgetInfo> parseWidgets(JSONObject root) {
        if (root == null) {
            return null;
        }
        JSONArray widgets = root.optJSONArray("widgets");
        if (widgets == null) {
            return null;
        }
        int length = widgets.length();
        List<WidgetInfo> res = new ArrayList<WidgetInfo>(length);
        // Entries that are not objects are skipped, but each WidgetInfo keeps its array position
        // as index, so indexes can have gaps.
        for (int i = 0; i < length; i++) {
            JSONObject patch = widgets.optJSONObject(i);
            if (patch == null) {
                continue;
            }
            int version = patch.optInt("incNo");
            String url = patch.optString("url");
            int silent = patch.optInt("silent");
            String extra = patch.optString("extra");
            WidgetInfo info = new WidgetInfo(i);
            info.version = version;
            info.url = url;
            // Only a silent value of 1 counts as silent; 0, a missing key or any other number does
            // not.
            info.silent = silent == 1;
            info.extra = extra;
            res.add(info);
        }
        // Example: entries with incNo 3 at position 0 and incNo 1 at position 1 come out as
        // version 1 with index 1, then version 3 with index 0.
        Collections.sort(res, new VersionComparator());
        return res;
    }

    public static JSONObject parseJson(String data) {
        if (data == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
