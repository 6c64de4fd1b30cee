/*
 * Static handlers that read a call's parameters, perform one storage, system, device, permission
 * or logging action, and answer the call. Most replies go through answer, which returns a
 * ModuleResult for a sync call and otherwise sends JSON through the success callback and returns
 * null; fail does the same for errors. Handlers that finish later, such as setCookie, the contact
 * picker, permission requests and recording, keep the call and reply from their own callback
 * instead. Static fields carry state between calls, so openContacts pairs with onActivityResult,
 * startSensor comes before stopSensor and startRecord before stopRecord.
 */
package com.evdavex.stable.module3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.stable.audio.AudioFormat;
import com.evdavex.stable.audio.AudioRecorder;
import com.evdavex.stable.debug.Logger;
import com.evdavex.stable.device2.JsBridge;
import com.evdavex.stable.device2.SensorHelper;
import com.evdavex.stable.device2.StatusBarUtils;
import com.evdavex.stable.images.CookieHelper;
import com.evdavex.stable.json2.JsonArrayView;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.screenshot.ScreenshotManager;
import com.evdavex.stable.storage.StorageState;
import com.evdavex.stable.storage2.CacheFacade;
import com.evdavex.stable.storage2.CacheManager;
import com.evdavex.stable.storage2.MediaSaveThread;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.update3.LauncherConfig;
import com.evdavex.stable.util.IntentHelper;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage, system and device codes of the api. A call with "sync" set answers with the
 * return value, otherwise through its callback.
 */
public class SystemActions {

    /**
     * Picks the reply path. With sync set, syncValue is wrapped by its runtime type: a JSONObject
     * or Boolean goes in as itself, anything else becomes text through String.valueOf, so a size
     * of 2048 returns "2048". Without sync, value goes to the success callback and null is
     * returned, which callers pass on as their own result.
     */
    private static ModuleResult answer(UZModuleContext call, JSONObject value, Object syncValue) {
        if (call.optBoolean("sync")) {
            return syncValue instanceof JSONObject ? new ModuleResult((JSONObject) syncValue)
                    : syncValue instanceof Boolean ? new ModuleResult((Boolean) syncValue)
                    : new ModuleResult(String.valueOf(syncValue));
        }
        call.success(value, true);
        return null;
    }

    /**
     * Builds a one-entry JSONObject, the shape most replies here take, such as {"status": true} or
     * {"size": 2048}.
     */
    private static JSONObject json(String key, Object value) {
        JsonBuilder json = new JsonBuilder();
        json.put(key, value);
        return json.build();
    }

    /**
     * Sync calls only get a plain false and never see the message; async calls get {msg} through
     * the error callback. The async path always returns null, so callers can return fail's result
     * directly.
     */
    private static ModuleResult fail(UZModuleContext call, String msg) {
        JSONObject err = json("msg", msg);
        if (call.optBoolean("sync")) {
            return new ModuleResult(false);
        }
        call.error(null, err, true);
        return null;
    }

    // setPrefs 36, getPrefs 37, removePrefs 38: the default store of storage2/StorageManager.

    public static ModuleResult setPrefs(Context context, UZModuleContext call) {
        String key = call.optString("key");
        // An empty key is refused before anything is written to the store.
        if (key.length() == 0) {
            return fail(call, "key is empty");
        }
        Object value = call.opt("value");
        // A present value is stored as its text, so numbers and objects come back from getPrefs as
        // strings; an absent value is passed on as null.
        JsBridge.getInstance(context).setItem(key, value != null ? String.valueOf(value) : null);
        return null;
    }

    /**
     * A key that was never set gives an empty value.
     */
    public static ModuleResult getPrefs(Context context, UZModuleContext call) {
        String value = JsBridge.getInstance(context).getItem(call.optString("key"));
        if (value == null) {
            value = "";
        }
        // The same string goes into {value} for the callback and is returned as plain text on a
        // sync call.
        return answer(call, json("value", value), value);
    }

    public static ModuleResult removePrefs(Context context, UZModuleContext call) {
        // No reply is sent on either path, because the method returns null without calling
        // success.
        JsBridge.getInstance(context).removeItem(call.optString("key"));
        return null;
    }

    /**
     * loadSecureValue 39: the widget's key store; a key it does not hold is an error.
     */
    public static ModuleResult loadSecureValue(UZModuleContext call) {
        String key = call.optString("key");
        String value = AppLifecycle.requireInstance().getCacheStore().getValue(key);
        // A null lookup is the only failure case, and its message carries the key that was asked
        // for.
        if (value == null) {
            return fail(call, "no secure value for key: " + key);
        }
        return answer(call, json("value", value), value);
    }

    /**
     * clearCache 66: timeThreshold (days) keeps newer files; type names the storage dirs to
     * clear too.
     */
    public static ModuleResult clearCache(final UZModuleContext call, String type) {
        // The reply {status: true} is sent only from onCleared, so the caller hears back only once
        // the task reports completion.
        CacheManager.ClearTask task = new CacheManager.ClearTask(type) {
            @Override
            public void onCleared() {
                call.success(json("status", true), true);
            }
        };
        // A missing timeThreshold reads as 0; the double is narrowed to float before it goes to
        // the task along with the name clearCache.
        task.configure("clearCache", (float) call.optDouble("timeThreshold", 0));
        task.start();
        return null;
    }

    // getCacheSize 90, getFreeDiskSpace 91, getTotalSpace 101: {size} in bytes.

    public static ModuleResult getCacheSize(UZModuleContext call, String type) {
        long size = CacheManager.getCacheSize(type);
        // The size is a long; a sync call gets its decimal text, for example "1048576", while the
        // callback gets it as a number.
        return answer(call, json("size", size), size);
    }

    public static ModuleResult getFreeDiskSpace(UZModuleContext call) {
        // Same reply shape as getCacheSize, fed from StorageState's available space.
        long size = StorageState.getAvailableSpace();
        return answer(call, json("size", size), size);
    }

    public static ModuleResult getTotalSpace(UZModuleContext call) {
        long size = StorageState.getTotalSpace();
        return answer(call, json("size", size), size);
    }

    /**
     * saveMediaToAlbum 87: the callback gets {status, msg} from the saving thread.
     */
    public static ModuleResult saveMediaToAlbum(UZModuleContext call) {
        // The path is resolved with makeRealPath before the thread starts; groupName is null when
        // absent.
        String path = call.makeRealPath(call.optString("path"));
        // The thread receives the call and owns the reply, so this method returns null straight
        // after start.
        new MediaSaveThread(path, call.optString("groupName", null), call).start();
        return null;
    }

    public static ModuleResult setCookie(final UZModuleContext call) {
        CookieHelper.getInstance().setCookie(call.optString("url"), call.optString("value", null),
                new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean ok) {
                        // A null Boolean counts as false, so status is true only for an explicit
                        // true.
                        call.success(json("status", ok != null && ok), true);
                    }
                });
        return null;
    }

    public static ModuleResult clearCookie(UZModuleContext call) {
        CookieHelper.getInstance().clearAllCookies();
        // status true is sent as soon as clearAllCookies returns; no result from it is checked.
        call.success(json("status", true), true);
        return null;
    }

    // call 43, sms 44, mail 45, openContacts 59, unInstallApp 93, openApp 3, installApp 2:
    // the started intent is the answer; an intent no app takes reports status false.

    private static ModuleResult start(Activity activity, UZModuleContext call, Intent intent) {
        // Any exception from startActivity, such as ActivityNotFoundException when no app matches,
        // becomes an error whose msg is the exception message, or "null" when it has none.
        try {
            activity.startActivity(intent);
            call.success(json("status", true), true);
        } catch (Exception e) {
            fail(call, String.valueOf(e.getMessage()));
        }
        return null;
    }

    private static String[] strings(UZModuleContext call, String name) {
        // Takes either an array or a single string under the same name: an array is copied element
        // by element, a lone string becomes a one-element array, and neither gives null.
        JsonArrayView array = call.optJSONBundle(name);
        if (array == null) {
            String one = call.optString(name, null);
            return one != null ? new String[] { one } : null;
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.getString(i);
        }
        return out;
    }

    /**
     * type "tel" calls at once, any other type opens the dialer with the number.
     */
    public static ModuleResult call(Activity activity, UZModuleContext call) {
        // The flag is true only for type "tel"; any other or missing type gives false.
        return start(activity, call, IntentHelper.createDialIntent(call.optString("number"),
                "tel".equals(call.optString("type"))));
    }

    public static ModuleResult sms(Activity activity, UZModuleContext call) {
        String[] numbers = strings(call, "numbers");
        // Numbers are joined with semicolons into one smsto: URI, so ["123","456"] gives
        // smsto:123;456, and no numbers gives a bare smsto:.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (numbers != null ? String.join(";", numbers) : "")));
        intent.putExtra("sms_body", call.optString("text"));
        return start(activity, call, intent);
    }

    public static ModuleResult mail(Activity activity, UZModuleContext call) {
        String[] attachments = strings(call, "attachments");
        if (attachments != null) {
            // Attachment paths are replaced in place with their real paths before the intent is
            // built; recipients may still be null.
            for (int i = 0; i < attachments.length; i++) {
                attachments[i] = call.makeRealPath(attachments[i]);
            }
        }
        return start(activity, call, IntentHelper.createEmailIntent(attachments, strings(call, "recipients"),
                call.optString("body"), call.optString("subject")));
    }

    /**
     * Request code that ties the picker result in onActivityResult back to openContacts.
     */
    public static final int CONTACTS_REQUEST = 0x3b;
    /**
     * Only one pending call is held, so a second openContacts before the result replaces the
     * first, which then gets no reply.
     */
    private static UZModuleContext contactsCall;

    /**
     * The picked contact comes back through onActivityResult.
     */
    public static ModuleResult openContacts(Activity activity, UZModuleContext call) {
        try {
            activity.startActivityForResult(IntentHelper.createContactPickIntent(), CONTACTS_REQUEST);
            // Set only after startActivityForResult returns without throwing, so a failed launch
            // leaves nothing pending.
            contactsCall = call;
        } catch (Exception e) {
            fail(call, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * The activity results of the calls above, passed on by the page's module engine.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no pending call, are ignored.
        if (requestCode == CONTACTS_REQUEST && contactsCall != null) {
            UZModuleContext call = contactsCall;
            // Cleared before the reply is built, so a repeated result for the same code finds
            // nothing and cannot answer twice.
            contactsCall = null;
            contactPicked(context, call, resultCode, data);
        }
    }

    /**
     * {status, name, phone} of the contact picked, status false when none was.
     */
    private static void contactPicked(Context context, UZModuleContext call, int resultCode, Intent data) {
        JsonBuilder json = new JsonBuilder();
        Uri uri = data != null ? data.getData() : null;
        // A contact counts as picked only with RESULT_OK and a data URI; a cancelled picker gives
        // {status: false}.
        boolean picked = resultCode == Activity.RESULT_OK && uri != null;
        if (picked) {
            // The projection asks for display name then number, which is why columns 0 and 1 are
            // read below; try-with-resources closes the cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null)) {
                // An empty cursor keeps status true but leaves name and phone out of the reply.
                if (cursor != null && cursor.moveToFirst()) {
                    json.put("name", cursor.getString(0));
                    json.put("phone", cursor.getString(1));
                }
            } catch (Exception e) {
                // Any exception during the query turns the reply into status false.
                picked = false;
            }
        }
        json.put("status", picked);
        call.success(json.build(), true);
    }

    public static ModuleResult uninstallApp(Activity activity, UZModuleContext call) {
        // status true follows right after uninstallPackage returns; nothing here checks its
        // outcome.
        IntentHelper.uninstallPackage(activity, call.optString("appUri"));
        call.success(json("status", true), true);
        return null;
    }

    /**
     * androidPkg starts that app, otherwise uri is viewed; appParam and mimeType go with it.
     */
    public static ModuleResult openApp(Activity activity, UZModuleContext call) {
        String pkg = call.optString("androidPkg", null);
        Intent intent = pkg != null ? activity.getPackageManager().getLaunchIntentForPackage(pkg) : null;
        // getLaunchIntentForPackage gives null when the package has no launchable activity, so a
        // named package without one fails instead of falling back to uri.
        if (pkg != null && intent == null) {
            return fail(call, "app not installed: " + pkg);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            String uri = call.optString("uri");
            String type = call.optString("mimeType", null);
            // setDataAndType is used when a type is given because setData alone clears any type
            // set on the intent.
            if (type != null) {
                intent.setDataAndType(Uri.parse(uri), type);
            } else {
                intent.setData(Uri.parse(uri));
            }
        }
        JSONObject appParam = call.optJSONObject("appParam");
        if (appParam != null) {
            // appParam travels as its JSON text in a string extra, for both the launch and the
            // view intent.
            intent.putExtra("appParam", appParam.toString());
        }
        return start(activity, call, intent);
    }

    public static ModuleResult installApp(Activity activity, UZModuleContext call) {
        // The path goes through makeRealPath and then getAssetFileUri; a false result from
        // openFile is reported as file not found.
        boolean ok = IntentHelper.openFile(activity,
                PathUtils.getAssetFileUri(activity, call.makeRealPath(call.optString("appUri"))));
        return ok ? answer(call, json("status", true), true) : fail(call, "file not found");
    }

    // setStatusBarStyle 57, setFullScreen 58, setKeepScreenOn 74, setScreenSecure 88, screenCapture 121.

    /**
     * style "dark" gives dark icons, "light" light ones; color sets the bar colour.
     */
    public static ModuleResult setStatusBarStyle(Activity activity, UZModuleContext call) {
        String style = call.optString("style", null);
        String color = call.optString("color", null);
        // barColor stays Integer.MAX_VALUE when no color is given, the same value passed for the
        // next two arguments.
        int barColor = Integer.MAX_VALUE;
        if (color != null) {
            try {
                // parseColor takes forms such as #RRGGBB, #AARRGGBB or a colour name and throws
                // IllegalArgumentException otherwise.
                barColor = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                return fail(call, "bad color: " + color);
            }
        }
        // The last argument is null when style is absent, true for "dark" and false for any other
        // style, so an unknown style is treated like "light".
        StatusBarUtils.applyStatusBarConfigOnUi(activity, barColor, Integer.MAX_VALUE, Integer.MAX_VALUE,
                style == null ? null : Boolean.valueOf("dark".equals(style)));
        return null;
    }

    public static ModuleResult setFullScreen(final Activity activity, UZModuleContext call) {
        final boolean full = call.optBoolean("fullScreen");
        // The flag is read before posting; runOnUiThread runs the change at once when already on
        // the UI thread and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtils.setFullscreen(activity, full, true);
            }
        });
        return null;
    }

    public static ModuleResult setKeepScreenOn(final Activity activity, UZModuleContext call) {
        final boolean keepOn = call.optBoolean("keepOn");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtils.setKeepScreenOn(activity, keepOn);
            }
        });
        return null;
    }

    public static ModuleResult setScreenSecure(Activity activity, UZModuleContext call) {
        // Unlike the two handlers above, this calls ScreenshotManager on the calling thread
        // without posting.
        ScreenshotManager.setSecureFlag(activity, call.optBoolean("secure"));
        return null;
    }

    /**
     * region "page" captures the page, anything else the window.
     */
    public static ModuleResult screenCapture(Activity activity, com.uzmap.pkg.uzcore.a page, UZModuleContext call) {
        String savePath = call.optString("savePath", null);
        // savePath is resolved only when present; the call goes to ScreenshotManager, and any
        // reply comes from there.
        ScreenshotManager.openWebPageWithParams(activity, page,
                savePath != null ? call.makeRealPath(savePath) : null, call.optString("format"), call,
                call.optString("region"));
        return null;
    }

    // startSensor 55, stopSensor 56.

    private static final String[] SENSORS = { "accelerometer", "gyroscope", "magnetic_field", "proximity",
            "orientation", "pressure", "step_counter" };
    /**
     * Created on the first startSensor and kept afterwards; stopSensor does nothing before that.
     */
    private static SensorHelper sensors;

    /**
     * The index of the name in SENSORS is the type handed to SensorHelper, so "gyroscope" gives 1
     * and "step_counter" 6; an unknown or missing name gives -1.
     */
    private static int sensorType(UZModuleContext call) {
        String type = call.optString("type");
        for (int i = 0; i < SENSORS.length; i++) {
            if (SENSORS[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The callback gets every reading; an unknown type or a sensor the device lacks is an error.
     */
    public static ModuleResult startSensor(String para, PageHost host) {
        // The JsCallback built from para and host serves as parameter source, reading listener and
        // error target.
        JsCallback call = new JsCallback(para, host);
        if (sensors == null) {
            sensors = new SensorHelper();
        }
        // rate defaults to -1 when absent; a false return from registerSensor is reported through
        // fail.
        if (!sensors.registerSensor(sensorType(call), call.optInt("rate", -1), call)) {
            fail(call, "sensor not available: " + call.optString("type"));
        }
        return null;
    }

    public static ModuleResult stopSensor(UZModuleContext call) {
        if (sensors != null) {
            // Looks the type up the same way as startSensor, so stopping needs the same type name
            // used to start.
            sensors.unregisterSensor(sensorType(call));
        }
        return null;
    }

    // startRecord 48, stopRecord 49: one recording at a time (audio/AudioRecorder); the path's
    // extension picks the format (amr, wav, pcm kept as wav), without a path an amr file in the
    // app's media folder. stopRecord answers {path, duration} once the file is written.

    private static AudioRecorder recorder;

    public static ModuleResult startRecord(Context context, UZModuleContext call, String widgetId) {
        String path = call.makeRealPath(call.optString("path", null));
        // An absent or empty path falls back to a file named after System.currentTimeMillis() with
        // the .amr extension in the widget's media folder.
        if (path == null || path.length() == 0) {
            path = new File(PathManager.getInstance().getMediaPath(widgetId), System.currentTimeMillis() + ".amr").getPath();
        }
        if (recorder == null) {
            // Built on the application context and reused until stopRecord takes it out of the
            // field.
            recorder = new AudioRecorder(context.getApplicationContext());
        }
        // The extension is the text after the last dot, lower-cased, so /a/b/Voice.WAV gives wav;
        // a path with no dot at all yields the whole path, since lastIndexOf returns -1.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        recorder.start(path.replaceFirst("^file://", ""), AudioFormat.fromExtension(extension));
        return null;
    }

    public static ModuleResult stopRecord(final UZModuleContext call) {
        // The field is taken and cleared before the listener is set, so a second stopRecord fails
        // with no recording and the next startRecord builds a fresh recorder.
        final AudioRecorder current = recorder;
        recorder = null;
        if (current == null) {
            return fail(call, "no recording");
        }
        // Setting the listener stops the recording; the result comes when the file is written.
        current.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onResult(boolean success, String message) {
                // Path and duration are read from the recorder captured above, not from the
                // cleared field.
                if (!success) {
                    fail(call, String.valueOf(message));
                    return;
                }
                JsonBuilder json = new JsonBuilder();
                json.put("path", current.getPath());
                json.put("duration", current.getDuration());
                call.success(json.build(), true);
            }
        });
        return null;
    }

    // hasPermission 105, requestPermission 106: list names permission groups ("camera", ...)
    // or permissions; the answer is {list: [{name, granted}]}.

    private static String[] permissionsOf(String name) {
        // A name PermissionManager knows as a group expands to its permissions; any other name is
        // used as a single permission, so "android.permission.CAMERA" stays as it is.
        List<String> group = PermissionManager.getGroupPermissions(name);
        return group != null ? group.toArray(new String[0]) : new String[] { name };
    }

    private static JSONArray grants(Context context, String[] names) {
        JSONArray list = new JSONArray();
        for (String name : names) {
            JsonBuilder entry = new JsonBuilder();
            entry.put("name", name);
            // granted is what EasyPermission.hasPermissions reports for the whole expanded array
            // of that name.
            entry.put("granted", EasyPermission.hasPermissions(context, permissionsOf(name)));
            list.put(entry.build());
        }
        return list;
    }

    public static ModuleResult hasPermission(Context context, UZModuleContext call) {
        String[] names = strings(call, "list");
        // A missing list gives an empty array, so the reply is {list: []}.
        JSONArray list = grants(context, names != null ? names : new String[0]);
        // A sync call gets the same {list} object back, since answer keeps a JSONObject as it is.
        return answer(call, json("list", list), json("list", list));
    }

    public static ModuleResult requestPermission(final Activity activity, final UZModuleContext call) {
        String[] names = strings(call, "list");
        // asked keeps the names as given so the reply reports per name, while permissions holds
        // the flattened set for the system request; duplicates across groups stay in.
        final String[] asked = names != null ? names : new String[0];
        List<String> permissions = new ArrayList<>();
        for (String name : asked) {
            for (String p : permissionsOf(name)) {
                permissions.add(p);
            }
        }
        // The reply is sent only from the callback, which re-checks every asked name with grants
        // and adds the overall flag passed to onReault.
        EasyPermission.requestPermissions(activity, permissions.toArray(new String[0]),
                new EasyPermission.PermissionCallback() {
                    @Override
                    public void onReault(boolean granted) {
                        JsonBuilder json = new JsonBuilder();
                        json.put("list", grants(activity, asked));
                        json.put("granted", granted);
                        call.success(json.build(), true);
                    }
                });
        return null;
    }

    // log 30, writeLog 139, setIndexSrc 140.

    public static ModuleResult log(UZModuleContext call) {
        // The debug Logger prints it and, while the IDE is connected, sends it there too.
        Logger.getInstance().log(Log.INFO, call.optString("msg"));
        return null;
    }

    /**
     * level is an android.util.Log priority; the message goes to the log backend.
     */
    public static ModuleResult writeLog(UZModuleContext call) {
        // level defaults to Log.INFO and tag to "app" when absent; no reply is sent.
        AppLogger.printNative(call.optInt("level", Log.INFO), call.optString("tag", "app"), call.optString("msg"), null);
        return null;
    }

    public static ModuleResult setIndexSrc(UZModuleContext call) {
        // Stores the href and src pair in Prefs; nothing is checked or answered.
        Prefs.getInstance().setIndexSource(call.optString("href"), call.optString("src"));
        return null;
    }

    // showLaunchView 103, removeLaunchView 61: the launch image saved by launch/LaunchInfoFetcher
    // over the whole window.

    private static final int LAUNCH_VIEW_TAG = 0x7f0fff03;

    public static ModuleResult showLaunchView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // The shown view is remembered as a tag on the content root, so a second showLaunchView
        // while one is up does nothing.
        if (root.getTag(LAUNCH_VIEW_TAG) != null) {
            return null;
        }
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(Color.WHITE);
        // Being clickable, the full-window view takes the touches meant for the page beneath while
        // it is shown.
        view.setClickable(true);
        LauncherConfig config = LauncherConfig.parse(Prefs.getInstance().getLauncher());
        // The image is loaded only when the saved launcher config parses, is enabled and names a
        // local file that exists; otherwise the view stays plain white.
        if (config != null && config.enabled && config.localImg != null && new File(config.localImg).exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(config.localImg));
        }
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This tag is the only link removeLaunchView has to the view.
        root.setTag(LAUNCH_VIEW_TAG, view);
        return null;
    }

    public static ModuleResult removeLaunchView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = (View) root.getTag(LAUNCH_VIEW_TAG);
        // With no tag set nothing happens; clearing it after removal lets the next showLaunchView
        // add a fresh view.
        if (view != null) {
            root.removeView(view);
            root.setTag(LAUNCH_VIEW_TAG, null);
        }
        return null;
    }

    // setGlobalData 108, getGlobalData 109: storage2/CacheFacade, shared by every page of the
    // process; a key never set gives an empty value.

    public static ModuleResult setGlobalData(UZModuleContext call) {
        // The raw value is stored unconverted, so a number or object keeps its type for
        // getGlobalData's callback.
        CacheFacade.put(call.optString("key"), call.opt("value"));
        return null;
    }

    public static ModuleResult getGlobalData(UZModuleContext call) {
        Object value = CacheFacade.get(call.optString("key"));
        String text = value != null ? String.valueOf(value) : "";
        // A missing key gives "" in both forms; a present value goes into the callback JSON
        // unchanged but returns as its String.valueOf text on a sync call, so 5 gives "5".
        return answer(call, json("value", value != null ? value : ""), text);
    }
}
