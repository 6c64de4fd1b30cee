/*
 * Static helpers for the debug package: string checks, checks on apploader files and paths, IP
 * address validation, and mapping page paths to script paths. The logging helpers have empty
 * bodies, so calling them does nothing.
 */
package com.evdavex.stable.debug;

import android.text.TextUtils;

import com.uzmap.pkg.openapi.FileSystem;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isDigits(String s) {
        // Null and empty strings return false before the digit check runs.
        if (isEmpty(s)) {
            return false;
        }
        return TextUtils.isDigitsOnly(s);
    }

    // Logging helpers are no-ops in this build.
    public static void logInfo(String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logThrowable(Throwable e) {
    }

    public static boolean hasApploaderFiles(String appId) {
        // The id is appended directly to the apploader path, with no separator added here.
        String path = FileSystem.getApploaderPath() + appId;
        File dir = new File(path);
        String[] files = dir.list();
        // A missing directory, a failed listing and an empty directory all give false.
        return dir.exists() && files != null && files.length != 0;
    }

    public static boolean isIpAddress(String ip) {
        if (isEmpty(ip)) {
            return false;
        }
        final String regex = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(ip);

        return matcher.matches();
    }

    public static String resolveApploaderPath(String relativePath) {
        return FileSystem.getApploaderPath() + relativePath;
    }

    public static String[] toScriptPaths(String path) {
        String scriptPaths[] = new String[2];

        if (path.contains("pages") && path.endsWith(".stml")) {
            // String.replace changes every occurrence, so "pages/a.stml" gives ".bin/a.js" for the
            // first entry and "pages/a.js" for the second.
            scriptPaths[0] = path.replace("pages", ".bin").replace(".stml", ".js");
            scriptPaths[1] = path.replace(".stml", ".js");
        } else {
            scriptPaths[0] = path;
            scriptPaths[1] = path;
        }

        return scriptPaths;
    }
}
