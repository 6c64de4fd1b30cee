/*
 * A draggable icon placed over the activity through its WindowManager, which also drives WiFi
 * debugging through the shared DebugClient. A short tap opens the connect dialog. The dialog's
 * listener starts a connection, and DebugClient callbacks come back through wifiCallback to
 * toasts, a progress dialog, script execution or a core restart. Moving, dimming and restoring the
 * button all rewrite the same layoutParams and push them with updateViewLayout. setDebugInfo must
 * run before setDebugEnabled(true), because enabling passes wifiDebug and projectPath to the
 * client. After showDelay ms without a touch, run() dims the button to 40% opacity, and a new
 * press restores it.
 */
package com.evdavex.stable.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.debug.ConnectDialog;
import com.evdavex.stable.debug.DebugAddressStore;
import com.evdavex.stable.debug.DebugClient;
import com.evdavex.stable.debug.DebugListener;
import com.evdavex.stable.debug.SyncProgressDialog;
import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.widget3.BaseFloatView;
import com.evdavex.stable.widget3.BitmapLoader;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * The class is its own Runnable so that postDelayed(this) can schedule dimming and
 * removeCallbacks(this) can cancel it.
 */
public class FloatingButton extends BaseFloatView implements Runnable {
    private int size;
    /**
     * Raw screen coordinates of the latest touch, with Y already reduced by the status bar height;
     * moveToTouch centres the button on them.
     */
    private float touchRawY;
    private float touchRawX;
    /**
     * View-local coordinates of the press; later moves are compared against them using touchSlop.
     */
    private float downY;
    private float downX;
    /**
     * Uptime at the press; a release within 400 ms of it, with no drag, counts as a tap.
     */
    private long downTime;
    private boolean dragged;
    /**
     * Two thirds of the platform slop, using integer division: a slop of 16 gives 16/3*2 = 10.
     */
    private int touchSlop;
    private int statusBarHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Activity activity;
    /**
     * Delay in ms before dimming; setIconDrawable replaces any value of 2000 or less with 5000.
     */
    private int showDelay = 5000;
    private ConnectDialog wifiDialog;
    /**
     * Picks which failure toast is shown, and is set when a connection attempt begins.
     */
    private boolean connecting;
    private boolean wifiDebug;
    /**
     * Gates every DebugClient call made from the public send, pause and resume methods, and also
     * gates the tap dialog.
     */
    private boolean enabled;
    private String projectPath;
    private SyncProgressDialog debugDialog;
    /**
     * True while the view is added to the window manager; isShown reports this flag instead of the
     * view state.
     */
    private boolean shown;
    /**
     * The single instance is kept for the process and stays bound to the activity passed to
     * getInstance, until that activity is destroyed.
     */
    private static FloatingButton instance;
    /**
     * When set and reporting visible, taps do not open the connect dialog.
     */
    private VisibilityCheck visibilityCheck;

    /**
     * Called on press and on detach, so no pending dim runs while the finger is down or after
     * removal.
     */
    private void cancelFade() {
        restoreOpacity();
        removeCallbacks(this);
    }

    public interface VisibilityCheck {
        boolean isVisible();
    }

    /**
     * Posts the button, dialog and toast updates through MainThread.post instead of touching views
     * in the caller's context.
     */
    private void onWifiConnectFailed() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FloatingButton.this.setButtonEnabled(false);
                FloatingButton.this.dismissWifiDialog();
                ToastController.showMessage(connecting ? "连接失败！\n请检查ip和port，确保手机和IDE在同一个WiFi下" : "WiFi调试未连接");
            }
        });
    }

    /**
     * Closes the sync dialog, optionally saves the value to startInfo.txt under the project page
     * root, then restarts the core. If no AppCore is found for the activity, it returns before
     * both the write and the restart.
     */
    private void saveStartInfo(String value) {
        if (debugDialog != null && debugDialog.isShowing()) {
            debugDialog.dismiss();
        }
        Context activity = getContext();
        AppCore core = AppCore.from(ActivityUtils.getActivity(activity));
        if (core == null) {
            return;
        }
        if (core.shouldSaveStartInfo()) {
            UZCoreUtil.writeString(PathManager.getInstance().getPageRoot(projectPath) + "startInfo.txt", value, false);
        }
        core.restart("");
    }

    /**
     * Routes DebugClient events: script text is executed, progress feeds the sync dialog, and a
     * finished sync saves the start info and restarts.
     */
    private final DebugListener wifiCallback = new DebugListener() {
        @Override
        public void onScriptReady(String value) {
            sendCommand(value);
        }

        @Override
        public void onStatus(int status, String value1, String value2) {
            // Only status 1 counts as connected; every other status goes to the failure path.
            if (1 == status) {
                FloatingButton.this.onWifiConnected();
            } else {
                FloatingButton.this.onWifiConnectFailed();
            }
        }

        @Override
        public void onDownloadProgress(String value1, int current, int total) {
            FloatingButton.this.updateWifiDialog(value1, current, total);
        }

        @Override
        public void onFileProgress(String value1, int value2) {
            FloatingButton.this.showWifiProgress(value2);
        }

        @Override
        public void onFinished(String value) {
            saveStartInfo(value);
        }
    };

    /**
     * Brings the app back only when the activity lacks window focus. NEW_TASK is required when
     * starting from the application context, and SINGLE_TOP avoids stacking a second
     * EntranceActivity on top.
     */
    private void bringAppToFront() {
        if (!activity.hasWindowFocus()) {
            Intent intent = new Intent(getContext(), EntranceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().getApplicationContext().startActivity(intent);
        }
    }

    private void showWifiMessage(String value) {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.showLoading(value);
        }
    }

    /**
     * Enabling configures, attaches the listener to and starts the shared client. Disabling only
     * clears the flag and does not stop the client.
     */
    public void setDebugEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            DebugClient wifiClient = DebugClient.getInstance(getContext());
            wifiClient.configure(wifiDebug, projectPath, UZCoreUtil.getUzVersion());
            wifiClient.setListener(wifiCallback);
            wifiClient.start();
        }
    }

    public static FloatingButton getInstance(Activity activity) {
        // A stored instance whose activity is still alive is returned even if a different activity
        // is passed in.
        if (instance == null || instance.activity.isDestroyed()) {
            instance = new FloatingButton(activity);
        }
        return instance;
    }

    public final void sendWifiMessage(String folder, String data_1, String data_2) {
        if (!isDebugEnabled()) {
            return;
        }
        DebugClient wifiClient = DebugClient.getInstance(getContext());

        wifiClient.onRemoteLog(folder, data_1, data_2);
    }

    /**
     * Brings the app to the front before executing, so the script runs in the activity's AppCore.
     */
    private void sendCommand(String command) {
        bringAppToFront();
        AppCore.from(ActivityUtils.getActivity(getContext())).execute(command);
    }

    private void updateWifiDialog(String msg, int index, int total) {
        // Does nothing until showWifiProgress has created the sync dialog.
        if (debugDialog == null) {
            return;
        }
        debugDialog.updateProgress(msg, index, total);
    }


    /**
     * Handles an address entered in the dialog. If it equals the stored TCP address and the client
     * is already available, it only confirms and closes. Otherwise it stores the new address,
     * shows a loading message and calls connect.
     */
    private final ConnectDialog.ConnectListener wifiDialogListener = new ConnectDialog.ConnectListener() {
        @Override
        public void onAddressReady(String address) {
            String address_ = DebugAddressStore.getInstance(getContext()).getTcpAddress();
            DebugClient wifiClient = DebugClient.getInstance(getContext());
            if (address.equals(address_) && wifiClient.isAvailable()) {
                ToastController.showMessage("WiFi调试已连接");
                hideWifiDialog();
                return;
            }
            connecting = true;
            DebugAddressStore.getInstance(getContext()).setTcpAddress(address);
            showWifiMessage("正在连接中...");
            wifiClient.connect();
        }
    };

    /**
     * A plain holder of id, label and checked state; in this class isSelectable always returns
     * false.
     */
    public static class ButtonOption {

        public String label = null;
        public boolean checked = false;
        public int id;

        public ButtonOption(int id) {
            this.id = id;
        }

        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * Creates the sync dialog once and switches it to progress mode. Every call then resets
     * progress to 0 of value and shows the dialog.
     */
    private void showWifiProgress(int value) {
        bringAppToFront();
        if (debugDialog == null) {
            debugDialog = new SyncProgressDialog(getContext());
            debugDialog.showProgress();
        }
        debugDialog.updateProgress("", 0, value);
        debugDialog.show();
    }

    public final void sendEvent(int code, final String s1, final String s2) {
        if (!isDebugEnabled()) {
            return;
        }
        DebugClient wifiClient = DebugClient.getInstance(getContext());
        wifiClient.sendLog(code, s1, s2);
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setDebugInfo(boolean isWiFi, String path) {
        this.projectPath = path;
        this.wifiDebug = isWiFi;
    }

    public void setIconDrawable(int ms, Drawable value) {
        // For example, ms 1500 gives a 5000 ms delay, while 3000 stays 3000; a null drawable keeps
        // the current image but still updates the delay.
        this.showDelay = ms <= 2000 ? 5000 : ms;
        if (value != null) {
            setImageDrawable(value);
        }
    }

    public void setIconPath(int ms, String value) {
        Drawable drawable = null;
        // A null path skips loading, so only the dim delay changes.
        if (value != null) {
            drawable = BitmapLoader.loadDrawable(value, getContext());
        }
        setIconDrawable(ms, drawable);
    }

    public boolean isDebugEnabled() {
        return enabled;
    }

    public void setVisibilityCheck(VisibilityCheck visibilityCheck) {
        this.visibilityCheck = visibilityCheck;
    }

    /**
     * pauseWifi and resumeWifi stop or restart the shared client, but only while debugging is
     * enabled.
     */
    public void pauseWifi() {
        if (!isDebugEnabled()) {
            return;
        }
        DebugClient wifiClient = DebugClient.getInstance(getContext());

        wifiClient.stop();
    }

    public void resumeWifi() {
        if (!isDebugEnabled()) {
            return;
        }
        DebugClient wifiClient = DebugClient.getInstance(getContext());

        wifiClient.start();
    }

    private FloatingButton(Activity activity) {
        super(activity);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.activity = activity;
        // The button is a square whose side is the platform app icon size.
        this.size = activity.getResources().getDimensionPixelSize(
                android.R.dimen.app_icon_size);
        this.windowManager = activity.getWindowManager();
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Example: a system slop of 24 px becomes 24/3*2 = 16 px.
        this.touchSlop = touchSlop / 3 * 2;
        this.statusBarHeight = ScreenBars.getStatusBarHeight(activity);
        this.layoutParams = new WindowManager.LayoutParams();
        // An application-level window tied to the activity. NOT_TOUCH_MODAL lets touches outside
        // the button reach windows behind it, and NOT_FOCUSABLE leaves key focus with the
        // activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.alpha = 1f;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The button starts at the right edge, halfway down: on a 1080×1920 screen with size 144,
        // x = 936 and y = 960.
        layoutParams.x = metrics.widthPixels - size;
        layoutParams.y = metrics.heightPixels / 2;
        layoutParams.windowAnimations = android.R.anim.fade_out;
        // The button starts disabled and is enabled only when the client reports status 1.
        setButtonEnabled(false);
    }

    /**
     * Posts the UI updates through MainThread.post; hideWifiDialog, called there, clears
     * connecting again.
     */
    private void onWifiConnected() {
        connecting = true;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FloatingButton.this.hideWifiDialog();
                FloatingButton.this.setButtonEnabled(true);
                ToastController.showMessage("WiFi调试已连接");
            }
        });
    }


    private void tryShowWifiDialog() {
        // The dialog opens only when debugging is enabled and either no visibility check is set or
        // the check reports not visible.
        if ((visibilityCheck != null ? !visibilityCheck.isVisible() : true) && isDebugEnabled()) {
            showWifiDialog();
        }
    }

    private void dim() {
        layoutParams.alpha = 0.4f;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void dismissWifiDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.hideLoading();
        }
    }

    private void hideWifiDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.closePanel();
        }
        connecting = false;
    }

    private void showWifiDialog() {
        // The dialog instance is fetched and switched to its panel once. The listener is
        // re-attached, and show is called, on every tap.
        if (wifiDialog == null) {
            wifiDialog = ConnectDialog.getInstance(getContext());
            wifiDialog.showPanel();
        }
        wifiDialog.setListener(wifiDialogListener);
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }

    /**
     * Each call posts another dim; cancelFade on press removes all pending ones.
     */
    private void scheduleDimming() {
        postDelayed(this, showDelay);
    }

    private void restoreOpacity() {
        layoutParams.alpha = 1f;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void moveToTouch() {
        // Centres the button under the finger: rawX 500 with size 144 gives x = 500 - 72 = 428.
        int x = (int) (touchRawX - size / 2);
        int y = (int) (touchRawY - size / 2);
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void removeFromWindow() {
        if (!shown) {
            return;
        }
        // The shown flag makes add and remove happen only once per state, so repeated calls do
        // nothing.
        windowManager.removeViewImmediate(this);
        shown = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public void addToWindow() {
        if (shown) {
            return;
        }
        windowManager.addView(this, layoutParams);
        shown = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dimming is armed as soon as the view is in a window, and cancelled again on detach.
        scheduleDimming();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFade();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        touchRawX = ev.getRawX();
        // Raw Y is reduced by the status bar height before moveToTouch uses it as the window's y
        // offset.
        touchRawY = ev.getRawY() - statusBarHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelFade();
                downX = ev.getX();
                downY = ev.getY();
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                // A move beyond the slop on either axis drags the button and marks the gesture as
                // a drag, which suppresses the tap.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moveToTouch();
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both release and cancel re-arm dimming. Either one, if it comes within 400 ms of
                // the press with no drag, is treated as a tap that may open the dialog.
                scheduleDimming();
                downX = downY = 0;
                if (SystemClock.uptimeMillis() - downTime <= 400 && !dragged) {
                    tryShowWifiDialog();
                }
                dragged = false;
                break;
        }
        // The event still goes to the base class, so its own touch and click handling runs after
        // this.
        return super.onTouchEvent(ev);
    }

    @Override
    public void run() {
        // Runs after showDelay ms, unless a press or detach removed it first.
        dim();
    }
}
