/*
 * Keeps one connection to a debug server and turns its JSON commands into local actions. connect
 * reads the stored TCP address and opens a socket whose callbacks flip the available flag, start
 * or stop a ten-second heartbeat and report state to the listener. Incoming text becomes a Command
 * and is dispatched to one of four actions: start a file sync thread, ask the server to open an
 * app, hand a script URL to the listener, or store a new HTTP port. A busy flag blocks all
 * commands while a sync runs, and log and device messages are dropped until the connection is
 * available.
 */
package com.evdavex.stable.debug;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdavex.stable.util2.JsonBuilder;
import com.uzmap.pkg.openapi.FileSystem;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

public class DebugClient {

    /**
     * Created anew on each connect and set back to null by disconnect.
     */
    private DebugSocketClient socket;
    private DebugListener listener;

    private Context context;

    /**
     * 是否能够发送消息了
     * <p/>
     * 说明与服务器已经完成了握手.
     */
    private boolean available;

    /**
     * 是否只允许调试targetAppId所代表应用. <br />
     * 如果值为false，则忽略targetAppId值。
     */
    private boolean restricted;

    /**
     * Compared with the requested app id by isAllowed when restricted is true.
     */
    private String targetAppId;

    private DebugAddressStore prefs;

    /**
     * Heartbeat and script callbacks posted through this handler run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void stop() {
        disconnect();
    }

    public void connect() {
        String tcpAddress = prefs.getTcpAddress();
        // Without a stored address nothing connects and no state is reported.
        if (Utils.isEmpty(tcpAddress)) {
            return;
        }
        URI addr = URI.create(tcpAddress);
        host = addr.getHost();
        // URI.getPort gives -1 when the address has no port. Host and port are kept for status
        // reports and for building the HTTP address on command 7.
        port = addr.getPort() + "";
        socket = new DebugSocketClient(addr);
        socket.setListener(socketListener);
        socket.connect();
    }

    private void handleMessage(String msg) {
        // Every command, not only a second sync, is ignored while a sync is running.
        if (isBusy()) {
            return;
        }

        Command command = new Command(msg);
        // Codes 2, 4 and 5 pass this check but match no case below, so they are ignored as well.
        if (command.isOutOfRange()) {
            return;
        }

        switch (command.command) {

            case COMMAND_MSG_SYNC_APP:
                if (listener != null) {
                    // Busy is set before the thread starts and is cleared by the sync listener's
                    // onFinish or by any connection state change.
                    setBusy();
                    DebugSyncThread syncThread = new DebugSyncThread(this);
                    syncThread.setBaseUrl(prefs.getHttpAddress());
                    syncThread.setUrls(command.getList());
                    // The message's timestamp field is passed to the thread as its delay.
                    syncThread.setDelayMillis(command.getTimestamp());
                    syncThread.setListener(jobListener);
                    syncThread.start();
                }
                break;

            case COMMAND_MSG_OPEN_MODULE:
                String appId = command.getAppId();
                // A rejected app id ends handling without any reply to the server.
                if (!isAllowed(appId)) {
                    return;
                }
                sendAppOpen(appId, command.isUpdateAll());
                break;

            case COMMAND_MSG_SCAN_APP:
                if (!isAllowed(command.getAppId())) {
                    return;
                }
                String path = command.getPath();
                if (!Utils.isEmpty(path)) {
                    // For example the path "pages/main.stml" becomes ".bin/main.js", which is
                    // appended directly to the stored HTTP address; other paths are used
                    // unchanged.
                    String[] scriptPaths = Utils.toScriptPaths(path);
                    final String apploaderPath = prefs.getHttpAddress() + scriptPaths[0];
                    // The listener is called later on the main thread, not inside this message
                    // callback.
                    postTask(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onScriptReady(apploaderPath);
                            }
                        }
                    }, 0);
                }
                break;

            case COMMAND_MSG_CHANGE_IP:
                String port = command.getPort();
                String httpAddress = "http://" + host + ":" + port;
                prefs.setHttpAddress(httpAddress);
                break;
        }
    }

    /**
     * Relays sync thread events to the listener, tagging them with the app id from the most recent
     * open request, not one taken from the sync message.
     */
    private DebugSyncThread.SyncListener jobListener = new DebugSyncThread.SyncListener() {

        @Override
        public void onProgress(String url, int finishedFileIndex, int total) {
            if (listener != null) {
                listener.onDownloadProgress(url, finishedFileIndex, total);
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinished(appId);
            }
            clearBusy();
        }

        @Override
        public void onStart(int total) {
            if (listener != null) {
                // The total passed to onStart is handed on as the listener's percent argument.
                listener.onFileProgress(appId, total);
            }
        }

    };

    /**
     * A send failure is reported as state 2, which also clears busy.
     */
    private void sendMessage(String data) {
        try {
            socket.send(data);
        } catch (Exception e) {
            e.printStackTrace();
            notifyState(2);
        }
    }

    // Maps Android log priorities to the level names sent to the debugger.
    static final Hashtable<Integer, String> levelNames = new Hashtable<Integer, String>();

    private static DebugClient instance;

    private String host;
    private String port;

    private String appId;

    private boolean busy;

    private boolean isBusy() {
        return busy;
    }

    private void setBusy() {
        busy = true;
    }

    private void clearBusy() {
        busy = false;
    }

    /**
     * Heartbeat loop: each run sends a ping, which posts this same task again ten seconds later
     * until ping(false) removes it.
     */
    private Runnable pongTask = new Runnable() {

        @Override
        public void run() {
            ping(true);
        }
    };

    private Runnable pingTask = new Runnable() {

        @Override
        public void run() {
            resetPing(true);
        }
    };

    private void resetPing(boolean okay) {
    }

    // Sends a heartbeat and schedules the next one; false stops the heartbeat.
    private void ping(boolean okay) {
        if (!okay) {
            cancelTask(pongTask);
            return;
        }

        JsonBuilder jb = new JsonBuilder();
        jb.put("command", 4);
        sendMessage(jb.toString());

        // Reposting the same task object lets cancelTask in ping(false) remove the pending beat.
        postTask(pongTask, 10000);

        Utils.logDebug(" DebugJob pongPong .....");
    }

    /**
     * Becoming available starts the heartbeat at once; becoming unavailable cancels it.
     */
    private synchronized void setAvailable(boolean available) {

        this.available = available;
        if (available) {
            ping(true);
        } else {
            ping(false);
        }

        Utils.logDebug("DebugJob :: setAvailable: " + this.available);
    }

    /**
     * The context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static DebugClient getInstance(Context context) {
        if (instance == null) {
            instance = new DebugClient(context);
        }
        return instance;
    }

    /**
     * Checks run in order: empty ids are refused, the id must resolve inside the apploader
     * directory, and in restricted mode it must equal targetAppId exactly.
     */
    private boolean isAllowed(String appId) {

        if (Utils.isEmpty(appId)) {
            return false;
        }

        if (!isInsideApploader(appId)) {
            return false;
        }

        if (isRestricted()) {
            return targetAppId != null && targetAppId.equals(appId);
        }

        return true;
    }

    private static boolean isInsideApploader(String appId) {
        try {
            File base = new File(FileSystem.getApploaderPath()).getCanonicalFile();
            File dir = new File(base, appId).getCanonicalFile();
            // Both paths are canonical, so an id such as "../other" or "." fails because its
            // directory is not strictly below the base. An IO error also refuses the id.
            return dir.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStatus(state, host, port);
        }
        // Any state change clears busy, so a connection dropped during a sync frees the client for
        // new commands.
        clearBusy();
        switch (state) {
            // State 1 sends device info. This relies on setAvailable(true) having run first, as it
            // does in onOpen.
            case 1:
                sendDeviceInfo();
                break;

            default:
                break;
        }
    }

    public void cancelTask(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public void postTask(Runnable task, long delay) {
        // Zero or negative delays post for immediate execution.
        if (delay <= 0) {
            mainHandler.post(task);
        } else {
            mainHandler.postDelayed(task, delay);
        }
    }

    /**
     * Stores the time under the app id of the last open request; zero and negative times are
     * ignored.
     */
    void saveTimestamp(long time) {
        if (time > 0) {
            prefs.setLastTime(appId, time);
        }
    }

    private void sendAppOpen(String appId, boolean updateAll) {
        this.appId = appId;
        JsonBuilder jb = new JsonBuilder();
        jb.put("command", 2);
        jb.put("appid", appId);

        long lastTime = prefs.getLastTime(this.appId);

        boolean hasApploader = Utils.hasApploaderFiles(appId);
        // Timestamp 0 requests every file, which happens when updateAll is set or the app has no
        // local files. Otherwise the saved time is sent; for example updateAll false, files
        // present and a saved time of 5000 send 5000.
        jb.put("timestamp", updateAll || !hasApploader ? 0 : lastTime);

        sendMessage(jb.toString());
    }

    private DebugClient(Context ctx) {
        context = ctx;
        prefs = DebugAddressStore.getInstance(context);
        // Registers with Logger, so Logger messages are forwarded here through sendLog.
        Logger.getInstance().setSink(this);
    }

    public void sendLog(int level, String tag, String content) {
        if (!isAvailable()) {
            return;
        }
        JsonBuilder jb = new JsonBuilder();
        jb.put("command", 8);
        // Levels other than info, warn, error and debug map to null.
        jb.put("level", levelNames.get(level));
        jb.put("tag", tag);
        jb.put("content", content);

        sendMessage(jb.toString());
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
     * restricted and target decide which app ids isAllowed accepts.
     */
    public void configure(boolean restricted, String target, String appId) {
        this.targetAppId = target;
        this.restricted = restricted;
        this.token = appId;
    }

    public void sendDeviceInfo() {
        if (!isAvailable()) {
            return;
        }
        JsonBuilder jb = new JsonBuilder();
        jb.put("command", 9);
        jb.put("os", "Android");

        jb.put("osVersion", Build.VERSION.RELEASE);

        jb.put("product", Build.MANUFACTURER);

        jb.put("model", Build.MODEL);
        jb.put("fingerprint", Build.FINGERPRINT);

        sendMessage(jb.toString());
    }

    private void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        // Also stops the heartbeat. The available flag is left unchanged here.
        ping(false);
    }

    private String token;

    public void start() {
        // While connected, start does nothing, so a second socket is never opened.
        if (isAvailable()) {
            return;
        }
        resetPing(true);
        connect();
    }

    public final void onRemoteLog(String level, String tag, String msg) {
    }

    private DebugSocketClient.SocketListener socketListener = new DebugSocketClient.SocketListener() {

        @Override
        public void onOpen() {
            // setAvailable must run before notifyState(1), because sendDeviceInfo checks
            // isAvailable.
            setAvailable(true);
            notifyState(1);
        }

        @Override
        public void onMessage(String msg) {
            handleMessage(msg);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // The connection is marked unavailable before the listener is told, which stops the
            // heartbeat and log forwarding.
            setAvailable(false);
            notifyState(0);
        }

        @Override
        public void onError(Exception e) {
            setAvailable(false);
            notifyState(2);
            Utils.logThrowable(e);
        }
    };

    public void setListener(DebugListener listener) {
        this.listener = listener;
    }

    /**
     * Command codes handled by handleMessage. The client itself sends 2 to open an app, 4 as the
     * heartbeat, 8 for logs and 9 for device info.
     */
    private final static int COMMAND_MSG_OPEN_MODULE = 1;
    private final static int COMMAND_MSG_SYNC_APP = 3;

    private final static int COMMAND_MSG_SCAN_APP = 6;
    private static final int COMMAND_MSG_CHANGE_IP = 7;

    static {
        // Android INFO is reported as "normal".
        levelNames.put(Log.INFO, "normal");
        levelNames.put(Log.WARN, "warn");
        levelNames.put(Log.ERROR, "error");
        levelNames.put(Log.DEBUG, "debug");
    }

}
