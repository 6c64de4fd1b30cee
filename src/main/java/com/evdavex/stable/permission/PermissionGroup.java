/*
 * Maps Android permission strings to named groups and resolves caller-supplied keys or permission
 * strings to those groups. Each group has a display label, a lookup key and a minimum SDK. Static
 * constants build the catalogue, combined groups gain extra permissions in static blocks, and
 * ALL_GROUPS lists them in a fixed search order. Every lookup scans that list and returns the
 * first match, so a permission shared by a combined group and a single-permission group resolves
 * to whichever is listed first. PermissionManager uses the results to expand names into request
 * arrays, find per-permission minimum SDKs and build the group text for rationale messages.
 */
package com.evdavex.stable.permission;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class PermissionGroup {
    /**
     * CALENDAR precedes CALENDAR_READ in ALL_GROUPS, so looking up
     * "android.permission.READ_CALENDAR" returns this combined group, and toPermissionArray
     * expands it to both the read and write calendar permissions.
     */
    public final static PermissionGroup CALENDAR = new PermissionGroup(
            "android.permission.READ_CALENDAR", "访问日历", "calendar");
    static {
        CALENDAR.addPermission("android.permission.WRITE_CALENDAR");
    }

    public final static PermissionGroup CALENDAR_READ = new PermissionGroup(
            "android.permission.READ_CALENDAR", "读取日历", "calendar-r");

    public final static PermissionGroup CALENDAR_WRITE = new PermissionGroup(
            "android.permission.WRITE_CALENDAR", "写入日历", "calendar-w");

    public final static PermissionGroup CAMERA = new PermissionGroup(
            "android.permission.CAMERA", "相机", "camera");

    public final static PermissionGroup CONTACTS = new PermissionGroup(
            "android.permission.READ_CONTACTS", "联系人", "contacts");
    static {
        CONTACTS.addPermission("android.permission.WRITE_CONTACTS");
    }

    public final static PermissionGroup CONTACTS_READ = new PermissionGroup(
            "android.permission.READ_CONTACTS", "读取联系人", "contacts-r");

    public final static PermissionGroup CONTACTS_WRITE = new PermissionGroup(
            "android.permission.WRITE_CONTACTS", "写入/删除联系人", "contacts-w");

    public final static PermissionGroup CONTACTS_ACCOUNTS = new PermissionGroup(
            "android.permission.GET_ACCOUNTS", "系统帐户", "contacts-a");

    public final static PermissionGroup LOCATION = new PermissionGroup(
            "android.permission.ACCESS_FINE_LOCATION", "位置信息", "location");

    /**
     * Shares the key "location" with LOCATION, which is listed earlier, so a key lookup for
     * "location" returns LOCATION; this group is reached only by its coarse-location permission
     * string.
     */
    public final static PermissionGroup LOCATION_COARSE = new PermissionGroup(
            "android.permission.ACCESS_COARSE_LOCATION", "位置信息", "location");

    /**
     * Holds the same permission as LOCATION, which is listed earlier, so this group is found only
     * through its key "locationAlways".
     */
    public final static PermissionGroup LOCATION_ALWAYS = new PermissionGroup(
            "android.permission.ACCESS_FINE_LOCATION", "位置信息", "locationAlways");

    public final static PermissionGroup MICROPHONE = new PermissionGroup(
            "android.permission.RECORD_AUDIO", "麦克风", "microphone");

    public final static PermissionGroup PHONE = new PermissionGroup(
            "android.permission.READ_PHONE_STATE", "获取手机信息/直接拨打电话", "phone");
    static {
        PHONE.addPermission("android.permission.CALL_PHONE");
    }

    public final static PermissionGroup PHONE_READ_STATE = new PermissionGroup(
            "android.permission.READ_PHONE_STATE", "获取手机信息", "phone-r");

    public final static PermissionGroup PHONE_CALL = new PermissionGroup(
            "android.permission.CALL_PHONE", "直接拨打电话", "phone-call");

    public final static PermissionGroup PHONE_READ_LOG = new PermissionGroup(
            "android.permission.READ_CALL_LOG", "读取通话记录", "phone-r-log");

    public final static PermissionGroup PHONE_WRITE_LOG = new PermissionGroup(
            "android.permission.WRITE_CALL_LOG", "写入通话记录", "phone-w-log");

    public final static PermissionGroup PHONE_SIP = new PermissionGroup(
            "android.permission.USE_SIP", "SIP电话", "phone-sip");

    public final static PermissionGroup PHONE_OUTGOING = new PermissionGroup(
            "android.permission.PROCESS_OUTGOING_CALLS", "电话", "phone-out-call");

    public final static PermissionGroup PHONE_VOICEMAIL = new PermissionGroup(
            "com.android.voicemail.permission.ADD_VOICEMAIL", "电话", "phone-voice");

    public final static PermissionGroup SENSOR = new PermissionGroup(
            "android.permission.BODY_SENSORS", "身体传感器", "sensor");

    public final static PermissionGroup SMS = new PermissionGroup(
            "android.permission.SEND_SMS", "读取/发送短信", "sms");

    public final static PermissionGroup SMS_SEND = new PermissionGroup(
            "android.permission.SEND_SMS", "发送短信", "sms-s");

    public final static PermissionGroup SMS_READ = new PermissionGroup(
            "android.permission.READ_SMS", "读取短信", "sms-r");

    public final static PermissionGroup SMS_RECEIVE = new PermissionGroup(
            "android.permission.RECEIVE_SMS", "接收短信", "sms-receive");

    public final static PermissionGroup SMS_RECEIVE_WAP = new PermissionGroup(
            "android.permission.RECEIVE_WAP_PUSH", "彩信", "sms-receive-wap");

    public final static PermissionGroup SMS_RECEIVE_MMS = new PermissionGroup(
            "android.permission.RECEIVE_MMS", "彩信", "sms-receive-mms");

    public final static PermissionGroup STORAGE = new PermissionGroup(
            "android.permission.READ_EXTERNAL_STORAGE", "读写手机存储", "storage");
    static {
        STORAGE.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public final static PermissionGroup STORAGE_READ = new PermissionGroup(
            "android.permission.READ_EXTERNAL_STORAGE", "读手机存储", "storage-r");

    public final static PermissionGroup STORAGE_WRITE = new PermissionGroup(
            "android.permission.WRITE_EXTERNAL_STORAGE", "写手机存储", "storage-w");

    /**
     * With minSdk 33, getMinSdkFor returns 33 for this permission and PermissionManager reports it
     * as granted on devices below SDK 33.
     */
    public final static PermissionGroup IMAGE_READ = new PermissionGroup(
            "android.permission.READ_MEDIA_IMAGES", "读手机存储中图片", "image-r", 33);

    public final static PermissionGroup VIDEO_READ = new PermissionGroup(
            "android.permission.READ_MEDIA_VIDEO", "读手机存储中视频", "video-r", 33);

    public final static PermissionGroup AUDIO_READ = new PermissionGroup(
            "android.permission.READ_MEDIA_AUDIO", "读手机存储中音频", "audio-r", 33);

    /**
     * Evaluated once at class load from the running device. These fields sit above PHOTOS and
     * PHOTOS_WRITE because static initialisers run in text order; moved below, those groups would
     * be built with null permissions and a minSdk of 0.
     */
    private static final boolean Android13System = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    private static final String PHOTOS_READ_PERMISSION = Android13System ?
            Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String VIDEO_READ_PERMISSION = Android13System ?
            Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTOS_PERMISSION_LABEL = Android13System ?
            "读写手机多媒体库" : "读写手机存储";
    private static final int MIN_SDK = Android13System ? 33 : 1;
    private static final String PHOTOS_WRITE_PERMISSION = Android13System ?
            Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTOS_WRITE_LABEL = Android13System ?
            "写手机多媒体库" : "写手机存储";
    /**
     * On Android 13+ this is [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO] with minSdk 33; on older
     * devices it is [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] with minSdk 1. In that older
     * case, STORAGE is listed earlier and wins lookups by those permission strings.
     */
    public final static PermissionGroup PHOTOS = new PermissionGroup(
            PHOTOS_READ_PERMISSION, PHOTOS_PERMISSION_LABEL, "photos", MIN_SDK);
    static {
        PHOTOS.addPermission(VIDEO_READ_PERMISSION);
    }

    public final static PermissionGroup PHOTOS_WRITE = new PermissionGroup(
            PHOTOS_WRITE_PERMISSION, PHOTOS_WRITE_LABEL, "photos-w", MIN_SDK);

    /**
     * This string is not a manifest permission. PermissionManager compares against it to send the
     * check to NotificationPermission and to skip the manifest lookup.
     */
    public final static PermissionGroup NOTIFICATION = new PermissionGroup(
            "OP_POST_NOTIFICATION", "发布状态栏通知", "notification");

    /**
     * The Bluetooth groups carry minSdk 31, so on older devices PermissionManager treats them as
     * granted.
     */
    public final static PermissionGroup BLE_SCAN = new PermissionGroup(
            "android.permission.BLUETOOTH_SCAN", "发现和配对附近的蓝牙设备", "ble-scan", 31);

    public final static PermissionGroup BLE_ADVERTISE = new PermissionGroup(
            "android.permission.BLUETOOTH_ADVERTISE", "向附近的蓝牙设备发布广告", "ble-ad", 31);

    public final static PermissionGroup BLE_CONNECT = new PermissionGroup(
            "android.permission.BLUETOOTH_CONNECT", "连接到配对的蓝牙设备", "ble-connect", 31);

    private final String label;
    private final String key;
    private final List<String> permissions;
    private final int minSdk;// 权限对应的最低安卓版本

    /**
     * A minSdk of 1 imposes no version limit, because every device SDK level is at least 1.
     */
    public PermissionGroup(String permission, String label, String key) {
        this(permission, label, key, 1);
    }

    /**
     * The given permission becomes element 0 of the list, which PermissionManager reads back
     * through getPermissions().get(0) for NOTIFICATION; further permissions are appended by
     * addPermission.
     */
    public PermissionGroup(String permission, String label, String key, int minSdk) {
        this.label = label;
        this.key = key;
        this.minSdk = minSdk;
        permissions = new ArrayList<String>();
        addPermission(permission);
    }


    /**
     * Appends without checking for duplicates; the static blocks above use it to extend the
     * combined groups.
     */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Each name may be a key or a permission string. It is replaced by every permission of the
     * first matching group, and names matching no group are dropped. Example: ["camera",
     * "contacts"] gives [CAMERA, READ_CONTACTS, WRITE_CONTACTS]; duplicates produced by different
     * names are kept.
     */
    public static String[] toPermissionArray(List<String> permNames) {
        List<String> permissions = new ArrayList<String>();
        for (String perm : permNames) {
            PermissionGroup group = findByKeyOrPermission(perm);
            if (group != null) {
                permissions.addAll(group.getPermissions());
            }
        }
        return PermissionUtils.toArray(permissions);
    }

    /**
     * Uses the Chinese label when the UI language starts with "zh", otherwise the key, so English
     * text shows keys such as "camera".
     */
    public String getDisplayName() {
        return PermissionStrings.isChinese() ? label : key;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Builds the group text for rationale messages. Each resolved group's display name is padded
     * with one space on each side, unknown names are skipped, and a name already present is not
     * added again. Example in English: ["location", "android.permission.ACCESS_COARSE_LOCATION"]
     * both resolve to key "location", giving " location " once.
     */
    public static String describeGroups(List<String> perms) {
        String message = "";
        for (String perm : perms) {
            PermissionGroup group = findByKeyOrPermission(perm);
            if (group != null) {
                String groupLabel = group.getDisplayName();
                // This is a substring test on the text built so far, not an exact comparison of
                // labels.
                if (!message.contains(groupLabel)) {
                    message += " ";
                    message += groupLabel;
                    message += " ";
                }
            }
        }
        return message;
    }

    public final int getMinSdk() {
        return minSdk;
    }

    public static String describeKeys(String... keys) {
        return describeGroups(PermissionUtils.asList(keys));
    }

    /**
     * Returns the first group in ALL_GROUPS containing the permission; a null or unknown
     * permission gives null.
     */
    public static PermissionGroup findByPermission(String permission) {
        if (permission == null) {
            return null;
        }
        for (PermissionGroup permissionGroup : ALL_GROUPS) {
            if (permissionGroup.containsPermission(permission)) {
                return permissionGroup;
            }
        }
        return null;
    }

    // Works if the parameter is either a permission string or a key.
    public static PermissionGroup findByKeyOrPermission(String keyOrPerm) {
        if (keyOrPerm == null) {
            return null;
        }
        // Within each group the key is tried before the permissions, but groups are tried in list
        // order, so the earliest group matching either way wins.
        for (PermissionGroup permissionGroup : ALL_GROUPS) {
            if (permissionGroup.matchesKey(keyOrPerm) || permissionGroup
                    .containsPermission(keyOrPerm)) {
                return permissionGroup;
            }
        }
        return null;
    }


    /**
     * Returns the minSdk of the first group containing the permission, or 1 for null or unknown
     * input. Example: "android.permission.BLUETOOTH_SCAN" gives 31, while READ_EXTERNAL_STORAGE
     * gives STORAGE's 1.
     */
    public static int getMinSdkFor(String permission) {
        if (permission == null) {
            return 1;
        }
        for (PermissionGroup permissionGroup : ALL_GROUPS) {
            if (permissionGroup.containsPermission(permission)) {
                return permissionGroup.getMinSdk();
            }
        }
        return 1;
    }

    /**
     * Matches by equals on the stored strings, so a null argument matches nothing.
     */
    public boolean containsPermission(String permission) {
        for (String myPerm : permissions) {
            if (myPerm.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparison is exact and case-sensitive, and a null argument gives false.
     */
    public boolean matchesKey(String key) {
        return this.key.equals(key);
    }


    @Override
    public String toString() {
        return label + "|" + key + "|" + permissions;
    }

    /**
     * Declared after every constant so that the static block below adds groups that are already
     * constructed. The insertion order is the search priority: CALENDAR, CONTACTS, PHONE and
     * STORAGE come before their single-permission parts. A new group must be added here, or no
     * lookup will find it.
     */
    private static final LinkedList<PermissionGroup> ALL_GROUPS = new LinkedList<PermissionGroup>();
    static {
        ALL_GROUPS.add(CALENDAR);
        ALL_GROUPS.add(CALENDAR_WRITE);
        ALL_GROUPS.add(CALENDAR_READ);
        ALL_GROUPS.add(CAMERA);
        ALL_GROUPS.add(CONTACTS);
        ALL_GROUPS.add(CONTACTS_WRITE);
        ALL_GROUPS.add(CONTACTS_READ);
        ALL_GROUPS.add(CONTACTS_ACCOUNTS);
        ALL_GROUPS.add(LOCATION);
        ALL_GROUPS.add(LOCATION_COARSE);
        ALL_GROUPS.add(LOCATION_ALWAYS);
        ALL_GROUPS.add(MICROPHONE);
        ALL_GROUPS.add(PHONE);
        ALL_GROUPS.add(PHONE_READ_STATE);
        ALL_GROUPS.add(PHONE_CALL);
        ALL_GROUPS.add(PHONE_READ_LOG);
        ALL_GROUPS.add(PHONE_WRITE_LOG);
        ALL_GROUPS.add(PHONE_SIP);
        ALL_GROUPS.add(PHONE_OUTGOING);
        ALL_GROUPS.add(PHONE_VOICEMAIL);
        ALL_GROUPS.add(SENSOR);
        ALL_GROUPS.add(SMS);
        ALL_GROUPS.add(SMS_SEND);
        ALL_GROUPS.add(SMS_READ);
        ALL_GROUPS.add(SMS_RECEIVE);
        ALL_GROUPS.add(SMS_RECEIVE_WAP);
        ALL_GROUPS.add(SMS_RECEIVE_MMS);
        ALL_GROUPS.add(STORAGE);
        ALL_GROUPS.add(STORAGE_WRITE);
        ALL_GROUPS.add(STORAGE_READ);
        ALL_GROUPS.add(PHOTOS);
        ALL_GROUPS.add(PHOTOS_WRITE);
        ALL_GROUPS.add(IMAGE_READ);
        ALL_GROUPS.add(VIDEO_READ);
        ALL_GROUPS.add(AUDIO_READ);
        ALL_GROUPS.add(NOTIFICATION);
        ALL_GROUPS.add(BLE_SCAN);
        ALL_GROUPS.add(BLE_ADVERTISE);
        ALL_GROUPS.add(BLE_CONNECT);
    }
}
