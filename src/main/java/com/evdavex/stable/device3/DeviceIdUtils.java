package com.evdavex.stable.device3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.storage.PrefsConfig;
import com.evdavex.stable.util.ContextUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtils {

    private static final String placeholderId = StringUtils.plain("");
    private static final String reservedId = StringUtils.plain("");
    private static String cachedId = null;

    static final String legacyIdKey = StringUtils.plain("");
    static final String idKey = StringUtils.plain("");

    private static String getAndroidId(Context context) {
        if (!PermissionManager.hasPhoneStatePermission(context)) {
            return null;
        }
        String id;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        return id;
    }

    private static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        if (id.toLowerCase().contains("unknown")) {
            return false;
        }
        if (placeholderId.equals(id)) {
            return false;
        }
        if (reservedId.equals(id)) {
            return false;
        }
        // an id made of a single repeated character is rejected
        id = id.replace(":", "");
        int count = id.length();
        char f = id.charAt(0);
        for (int i = 1; i < count; i++) {
            if (id.charAt(i) != f) {
                return true;
            }
        }
        return false;
    }

    private static void saveId(Context context, String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("UzAppStorage", PrefsConfig.MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(idKey, id);
        editor.commit();
    }

    private static String getImei2(Context context) {
        if (!PermissionManager.hasPhoneStatePermission(context)) {
            return null;
        }
        String id = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            try {
                id = ContextUtils.getTelephonyManager(context).getImei();
            } catch (Exception ex) {
            }
        }
        if (null == id) {
            try {
                id = ContextUtils.getTelephonyManager(context).getDeviceId();
            } catch (Exception e1) {
            }
        }
        return id;
    }

    private static String fallbackId(Context context) {
        String id = null;
        return id;
    }

    public static String getPhoneNumber(Context context) {
        if (!PermissionManager.hasPhoneStatePermission(context)) {
            return null;
        }
        String phoneNumber = null;
        try {
            phoneNumber = ContextUtils.getTelephonyManager(context).getLine1Number();
        } catch (Exception e) {
        }
        return phoneNumber;
    }

    private static String getSerial(Context context) {
        String serial = null;
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }
        return serial;
    }

    private static String loadSavedId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UzAppStorage", PrefsConfig.MODE);
        String id = sp.getString(idKey, null);
        if (null == id) {
            // move a value stored under the legacy key to the current key
            id = sp.getString(legacyIdKey, null);
            if (id != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(idKey, id);
                editor.remove(legacyIdKey);
                editor.commit();
            }
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        if (!StringUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String id = getImei2(context);
        if (!StringUtils.isEmpty(id)) {
            cachedId = id;
            return id;
        }

        id = loadSavedId(context);
        if (!isValidId(id)) {
            id = resolveId(context);
            saveId(context, id);
        }
        return id;
    }

    private static String getMacAddress2(Context context) {
        if (!PermissionManager.hasPhoneStatePermission(context)) {
            return null;
        }
        String mac = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                WifiManager wifi = ContextUtils.getWifiManager(context);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(mac) || StringUtils.sameText(mac, placeholderId)) {
            return fallbackId(context);
        }
        return mac;
    }

    private static String resolveId(Context context) {
        String id = getImei2(context);
        if (isValidId(id)) {
            return id;
        }
        id = getAndroidId(context);
        if (isValidId(id)) {
            return id;
        }
        id = getSerial(context);
        if (isValidId(id)) {
            return id;
        } else {
            id = getMacAddress2(context);
            if (isValidId(id)) {
                return id;
            }
        }
        return getInstanceId(context);
    }

    private static String getInstanceId(Context context) {
        return InstanceIdStore.getInstanceId(context);
    }

    public static class InstanceIdStore {
        private static String cachedInstanceId;
        private static final String fileName = "APICLOUD_INSTANCE_ID";

        public static synchronized String getInstanceId(Context ctx) {
            String id = null;
            if (null == cachedInstanceId) {
                File file = new File(ctx.getFilesDir(), fileName);
                try {
                    if (!file.exists()) {
                        writeInstanceId(file);
                    }
                    id = readInstanceId(file);
                    cachedInstanceId = id;
                } catch (Exception e) {
                }
            }
            return cachedInstanceId;
        }

        private static String readInstanceId(File file) throws IOException {
            RandomAccessFile stream = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) stream.length()];
            stream.readFully(bytes);
            stream.close();
            return new String(bytes);
        }

        private static void writeInstanceId(File file) throws IOException {
            FileOutputStream outputStream = new FileOutputStream(file);
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "");
            outputStream.write(uuid.getBytes());
            outputStream.close();
        }
    }
}
