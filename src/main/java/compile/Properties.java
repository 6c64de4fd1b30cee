/*
 * Gives the build's settings as static lookups, loaded once when the class initializes. Each
 * lookup checks a system property first and the loaded file second. A setting found in neither
 * yields an empty string, so callers never get null. Boolean settings are true only for the text
 * true in any letter case, and cloudStamp reads 0 when it is missing or not a number.
 */
package compile;

import java.io.InputStream;

/**
 * The build's settings: read from the classpath file compile/build.properties; a system property
 * "compile.NAME" overrides each (the hosts of the management and analysis servers are set so).
 */
public final class Properties {
    /**
     * Filled only by the static block; it stays empty when the resource is absent or fails to
     * load.
     */
    private static final java.util.Properties values = new java.util.Properties();

    static {
        // getResourceAsStream with a relative name resolves against this class's package, so the
        // file is looked up beside the class.
        try (InputStream in = Properties.class.getResourceAsStream("build.properties")) {
            if (in != null) {
                // A failing read is caught and ignored, so the class still initializes with
                // whatever the file gave before the failure.
                values.load(in);
            }
        } catch (Exception e) {
        }
    }

    private static String value(String name) {
        // For example, with -Dcompile.appId=x the result is x whatever the file says; with neither
        // source set it is the empty string.
        return System.getProperty("compile." + name, values.getProperty(name, ""));
    }

    public static String mamHost() {
        return value("mamHost");
    }

    public static String analysisHost() {
        return value("analysisHost");
    }

    public static String cloudKey() {
        return value("cloudKey");
    }

    public static String sandbox() {
        return value("sandbox");
    }

    public static String appId() {
        return value("appId");
    }

    public static String loaderVer() {
        return value("loaderVer");
    }

    public static long cloudStamp() {
        try {
            // An empty or non-numeric value makes parseLong throw, and that becomes 0.
            return Long.parseLong(value("cloudStamp"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String descriptor() {
        return value("descriptor");
    }

    public static boolean loader() {
        // Boolean.parseBoolean is true only for true in any letter case; any other text, including
        // the empty default, reads as false.
        return Boolean.parseBoolean(value("loader"));
    }

    public static boolean smode() {
        return Boolean.parseBoolean(value("smode"));
    }

    public static String channel() {
        return value("channel");
    }

    public static String appKey() {
        return value("appKey");
    }

    public static String serverMode() {
        return value("serverMode");
    }

    public static boolean nativeSdk() {
        return Boolean.parseBoolean(value("nativeSdk"));
    }

    public static boolean jsonActivity() {
        return Boolean.parseBoolean(value("jsonActivity"));
    }

    public static boolean encrypt() {
        return Boolean.parseBoolean(value("encrypt"));
    }

    /**
     * True: debugging is forced on whatever the app's config says.
     */
    public static boolean forceDebug() {
        return Boolean.parseBoolean(value("forceDebug"));
    }

    public static boolean debug() {
        return Boolean.parseBoolean(value("debug"));
    }

    /**
     * Key and iv of the AES body of management-server requests (RequestParam.transToAESBody).
     */
    public static String cipherKey() {
        return value("cipherKey");
    }

    public static String cipherIv() {
        return value("cipherIv");
    }
}
