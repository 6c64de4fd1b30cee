/*
 * Builds complete standalone HTML documents as strings for content that could not be shown: a
 * generic centred message wrapper, a load-failure page with a close-window button, and a notice
 * for a missing debug project. Each method assembles a fixed head and body around its inputs; no
 * state is shared between calls.
 */
package com.evdavex.stable.h5;

import android.text.TextUtils;

import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.security.ContentUri;
import com.evdavex.stable.util2.StringUtils;

public class ErrorPageBuilder {
    /**
     * pageContent goes into the centred div exactly as given, so callers may pass markup.
     */
    public static String wrapInPage(String pageContent) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML>");
        builder.append("<html style='margin:0px;padding:0px;'>");
        builder.append("<head>");
        builder.append("<meta charset='UTF-8' />");
        builder.append("<meta name='viewport' content='initial-scale=1.0, user-scalable=0, width=device-width' />");
        builder.append("</head>");
        builder.append("<body style='margin:0px;padding:0px;text-align:center;'>");
        builder.append("<div style='margin-top:200px;padding:10px;font-size:20px;'>").append(pageContent).append("</div>");
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    public static String buildErrorPage(String url, int errorCode, CharSequence description) {
        // An empty URL is shown as "null url"; any other URL is converted to a file URI before it
        // is displayed.
        url = StringUtils.isEmpty(url) ? "null url" : ContentUri.toFileUri(url);
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML> <html>");
        builder.append("<head><meta name='viewport' content='width=device-width,initial-scale=1.0,user-scalable=no'/><title>网页无法打开</title><style type='text/css'>body{margin-top:30px;padding:30px;background:#fff;}h3{margin-top:5px;}strong{word-wrap:break-word;white-space:normal;}.btn{border:1px #ddd solid;border-radius:5px;font-size:18px;padding:10px;color:red;}</style><script>");
        // The ScriptProvider page script is inlined into the head, ahead of the body that contains
        // the close button.
        builder.append(ScriptProvider.getPageScript());
        builder.append("</script></head>");
        builder.append("<body>");
        builder.append("<h3>网页无法打开</h3>");
        // The URL and description are HTML-escaped. String.valueOf turns a null description into
        // the text "null".
        builder.append("<p>位于 <strong>").append(TextUtils.htmlEncode(String.valueOf(url))).append("</strong>的网页无法加载，因为：</p>");
        builder.append("<p>").append(TextUtils.htmlEncode(String.valueOf(description))).append("</p>");
        builder.append("<p>错误码：").append(errorCode).append("</p>");
        builder.append("<br><br><br>");
        builder.append("<div style='text-align:center;' tapmode='active' onclick='api.closeWin()'><span class='btn'>关闭窗口</span></div>");
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Missing storage permission overrides everything else. When permission is granted,
     * connectionOrientation switches to the wording that mentions WiFi or USB. For example, no
     * permission with connectionOrientation true still yields the permission message.
     */
    public static String buildMissingProjectPage(String projectId, boolean connectionOrientation, boolean hasStoragePermission) {
        String pageContent = "调试路径下未找到ID为" + projectId + "的项目，请进行真机同步后重试";
        if (!hasStoragePermission) {
            pageContent = "无存储权限，请在系统设置中为本APP开启存储权限后重试";
        } else if (connectionOrientation) {
            pageContent = "调试路径下未找到ID为" + projectId + "的项目，请通过WiFi或者USB进行真机同步后重试";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML>");
        builder.append("<html style='margin:0px;padding:0px;'>");
        builder.append("<head>");
        builder.append("<meta charset='UTF-8' />");
        builder.append("<meta name='viewport' content='initial-scale=1.0, user-scalable=0, width=device-width' />");
        builder.append("</head>");
        builder.append("<body style='margin:0px;padding:0px;text-align:center;background:#fff;'>");
        builder.append("<div style='margin-top:200px;padding:10px;font-size:20px;'>").append(pageContent).append("</div>");
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }
}
