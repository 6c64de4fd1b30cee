/*
 * Registers two broadcast receivers on the application context and passes each broadcast on to a
 * list of NetworkEventListener objects. The system receiver handles finished downloads and the
 * close-system-dialogs broadcast, and is registered between b() and a(). The connectivity receiver
 * is switched on and off separately by a(boolean). Both receivers loop over a locked copy of the
 * list, so listeners can be added or removed during a callback.
 */
package com.uzmap.pkg.uzcore;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evdavex.stable.web2.NetworkEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's link to system broadcasts: network changes (while a page listens to them),
 * finished downloads and the home key, passed on to the registered listeners.
 */
public class UZPlatformBridge {

    /**
     * Every close-system-dialogs broadcast reaches the listeners as onHomeKeyPress.
     */
    private static final String ACTION_HOME_KEY = Intent.ACTION_CLOSE_SYSTEM_DIALOGS;

    private final Context context;
    private final List<NetworkEventListener> listeners = new ArrayList<NetworkEventListener>();
    /**
     * True while systemReceiver is registered.
     */
    private boolean started;
    private boolean networkListening;

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            for (NetworkEventListener listener : snapshot()) {
                // Each listener gets exactly one callback per broadcast, chosen by its action.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    listener.onDownloadComplete(intent);
                } else if (ACTION_HOME_KEY.equals(action)) {
                    listener.onHomeKeyPress(intent);
                }
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no ConnectivityManager or no active network, listeners get false and "none". A
            // network that exists but is not connected gives false with its type name.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            boolean available = info != null && info.isConnected();
            String type = info != null ? info.getTypeName() : "none";
            for (NetworkEventListener listener : snapshot()) {
                listener.onNetworkChanged(available, type);
            }
        }
    };

    private UZPlatformBridge(Context context) {
        // Keeping the application context means registrations do not hold an activity; the given
        // context is used only when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UZPlatformBridge a(Context context) {
        return new UZPlatformBridge(context);
    }

    private synchronized List<NetworkEventListener> snapshot() {
        // Listeners are copied under the lock, so a dispatch never loops over the live list.
        return new ArrayList<NetworkEventListener>(listeners);
    }

    /** Starts listening to finished downloads and the home key. */
    public void b() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(ACTION_HOME_KEY);
        register(systemReceiver, filter);
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        // From TIRAMISU on, the flags overload is used and the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The app's package name. */
    public String c() {
        return context.getPackageName();
    }

    /** The app's label. */
    public String d() {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
        return label != null ? label.toString() : "unknown";
    }

    /** Stops listening. */
    public void a() {
        // The receiver is unregistered only when registered, since unregistering a receiver that
        // is not registered throws; network listening is then switched off too.
        if (started) {
            started = false;
            context.unregisterReceiver(systemReceiver);
        }
        a(false);
    }

    public synchronized void a(NetworkEventListener listener) {
        // Null and repeated listeners are ignored, so each listener gets one callback per
        // broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void b(NetworkEventListener listener) {
        listeners.remove(listener);
    }

    /** Turns listening to network changes on or off. */
    public void a(boolean listen) {
        // A repeated value returns here, so the receiver is never registered twice or unregistered
        // while off.
        if (listen == networkListening) {
            return;
        }
        networkListening = listen;
        if (listen) {
            register(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            context.unregisterReceiver(networkReceiver);
        }
    }
}
