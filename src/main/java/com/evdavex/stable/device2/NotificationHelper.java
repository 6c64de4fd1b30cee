package com.evdavex.stable.device2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.stable.module2.NotifyContext;
import com.evdavex.stable.util.ContextUtils;

/**
 * Posts and cancels the status bar notifications of the notification api. Options without a
 * notify block only vibrate.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "api_notification";
    // Notifications that replace the current one share this id.
    private static final int CURRENT_ID = 1000;
    private static int nextId = CURRENT_ID + 1;

    /**
     * Returns the id of the posted notification, or -1 when only the vibration was started.
     */
    public static int notify(Context context, NotifyContext options) {
        if (!options.hasNotify()) {
            if (options.vibratePattern != null) {
                Vibrator vibrator = ContextUtils.getVibrator(context);
                if (vibrator != null) {
                    vibrator.vibrate(options.vibratePattern, -1);
                }
            }
            return -1;
        }
        NotificationManager manager = ContextUtils.getNotificationManager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
        builder.setContentTitle(options.getTitle());
        builder.setContentText(options.getContent());
        builder.setAutoCancel(true);
        int id = options.isUpdateCurrent() ? CURRENT_ID : nextId++;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra("appParam", options.getExtra());
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (options.sound != null) {
            builder.setSound("default".equals(options.sound)
                    ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(options.sound));
        }
        if (options.vibratePattern != null) {
            builder.setVibrate(options.vibratePattern);
        }
        if (options.light) {
            builder.setLights(Color.GREEN, 1000, 1000);
        }
        manager.notify(id, builder.build());
        return id;
    }

    /**
     * An id of -1 or below cancels every notification of the app.
     */
    public static void cancel(Context context, int id) {
        NotificationManager manager = ContextUtils.getNotificationManager(context);
        if (id < 0) {
            manager.cancelAll();
        } else {
            manager.cancel(id);
        }
    }
}
