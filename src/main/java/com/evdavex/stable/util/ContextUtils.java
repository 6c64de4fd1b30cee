package com.evdavex.stable.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Convenience class that gets Context system services.
 */
public class ContextUtils {


    public static ActivityManager getActivityManager(Context bizContext) {
        return (ActivityManager) getSystemService(bizContext, Context.ACTIVITY_SERVICE);
    }

    public static AlarmManager getAlarmManager(Context bizContext) {
        return (AlarmManager) getSystemService(bizContext, Context.ALARM_SERVICE);
    }

    public static AppOpsManager getAppOpsManager(Context bizContext) {
        return (AppOpsManager) getSystemService(bizContext, Context.APP_OPS_SERVICE);
    }

    public static AudioManager getAudioManager(Context bizContext) {
        return (AudioManager) getSystemService(bizContext, Context.AUDIO_SERVICE);
    }

    public static CameraManager getCameraManager(Context bizContext) {
        return (CameraManager) getSystemService(bizContext, Context.CAMERA_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context bizContext) {
        return  (ClipboardManager) getSystemService(bizContext, Context.CLIPBOARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context bizContext) {
        return  (ConnectivityManager) getSystemService(bizContext, Context.CONNECTIVITY_SERVICE);
    }

    public static DownloadManager getDownloadManager(Context bizContext) {
        return  (DownloadManager) getSystemService(bizContext, Context.DOWNLOAD_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context bizContext) {
        return  (InputMethodManager) getSystemService(bizContext, Context.INPUT_METHOD_SERVICE);
    }

    public static LocationManager getLocationManager(Context bizContext) {
        return  (LocationManager) getSystemService(bizContext, Context.LOCATION_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context bizContext) {
        return  (NotificationManager) getSystemService(bizContext, Context.NOTIFICATION_SERVICE);
    }

    public static PowerManager getPowerManager(Context bizContext) {
        return  (PowerManager) getSystemService(bizContext, Context.POWER_SERVICE);
    }

    public static SensorManager getSensorManager(Context bizContext) {
        return  (SensorManager) getSystemService(bizContext, Context.SENSOR_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context bizContext) {
        return  (TelephonyManager) getSystemService(bizContext, Context.TELEPHONY_SERVICE);
    }

    public static UiModeManager getUiModeManager(Context bizContext) {
        return  (UiModeManager) getSystemService(bizContext, Context.UI_MODE_SERVICE);
    }

    public static Vibrator getVibrator(Context bizContext) {
        return  (Vibrator) getSystemService(bizContext, Context.VIBRATOR_SERVICE);
    }

    public static WifiManager getWifiManager(Context bizContext) {
        return  (WifiManager) getSystemService(bizContext, Context.WIFI_SERVICE);
    }

    public static Object getSystemService(Context bizContext, String name) {
        return bizContext.getSystemService(name);
    }



}
