/*
 * Shows a full-screen, non-cancelable dialog that holds a web page for accepting the privacy
 * agreement before the app starts. showIfNeeded checks isAccepted and, if consent is still missing
 * and the page file exists, opens a dialog and keeps it in the static current. Meanwhile the app's
 * start waits in onAccepted. When the page closes, dismissCurrent stores the agreement, dismisses
 * the dialog and runs the waiting start once. holds tells whether a view lies inside the current
 * dialog's web view. Both statics are shared across calls and are cleared on acceptance.
 */
package com.evdavex.stable.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.stable.widget.WidgetPackageManager;
import com.uzmap.pkg.openapi.SuperWebview;

public class PrivacyDialog
        extends Dialog
        implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {

    private SuperWebview webview;
    private static PrivacyDialog current;
    private static Runnable onAccepted;

    public static boolean isAccepted() {
        AppSettings appConfig = AppLifecycle.requireInstance().getStartupConfig();
        // Without a config (none could be read) no consent is asked for; the app then shows
        // why it cannot start.
        if (appConfig == null) {
            return true;
        }
        boolean privacyAgreed = Prefs.getInstance().isPrivacyAgreed();
        // Consent is only needed when the config requires it and it has not been stored yet.
        return !appConfig.privacyRequired || privacyAgreed;
    }

    public static boolean showIfNeeded(Activity activity) {
        if (!isAccepted()) {
            String url;
            String privacyVersion = Prefs.getInstance().getPrivacyVersion();
            // A stored privacy version means an updated page was unpacked into the privacy
            // directory, so that copy is shown. Otherwise the page bundled in the assets is used.
            if (!StringUtils.isEmpty(privacyVersion)) {
                url = WidgetPackageManager.getPrivacyDir()+"/privacy/privacy.js";
            } else {
                url = "file:///android_asset/widget/pages/privacy/privacy.js";
            }
            // If the page file cannot be found, no dialog is shown and true is returned, so the
            // caller goes on as if consent were given.
            if (FileUtils.exists(url)) {
                PrivacyDialog instance = new PrivacyDialog(activity);
                instance.loadUrl(url);
                instance.show();
                current = instance;
                // false tells the caller to hold off; the app starts later through the runnable
                // set by whenAccepted.
                return false;
            }
        }

        return true;
    }

    //以下为实例要用的属性或者方法。
    public final void loadUrl(String url) {
        this.webview.start(url);
    }

    private PrivacyDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(this);
        // Together with onBackPressed not calling super, this keeps the back key and outside taps
        // from closing the dialog.
        setCancelable(false);

        this.webview = new SuperWebview(context, null);
        this.webview.setAcceptClient(false);
        // Called after the web view is created, before show, so the window attributes are in place
        // when the dialog first appears.
        applyWindowStyle();
    }

    private void onVisibilityChanged(boolean show)
    {}
    private void applyWindowStyle() {
        Window window = getWindow();

        if (window != null) {
            window.setDimAmount(0.0F);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            View view = window.getDecorView();
            view.setPadding(0, 0, 0, 0);
            // No dim, a transparent background and full-screen flags let the web page draw over
            // the whole screen, including behind the system bars.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.FILL;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

            ScreenBars.setCutoutMode(attributes);
            window.setAttributes(attributes);
        }
    }

    /**
     * Whether view (a page's window) is the page the dialog shows: its closeWin accepts the
     * agreement.
     */
    public static boolean holds(View view) {
        PrivacyDialog dialog = current;
        while (dialog != null && view != null) {
            if (view == dialog.webview) {
                return true;
            }
            // Climbs one parent at a time and stops at the root, where the parent is not a View.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    public static void dismissCurrent() {
        // The agreement is stored even when no dialog is current.
        Prefs.getInstance().setPrivacyAgreed(true);
        if (current != null) {
            current.dismiss();
            current = null;
        }
        // The field is cleared before the runnable runs, so a second dismissCurrent cannot start
        // the app twice.
        Runnable next = onAccepted;
        onAccepted = null;
        if (next != null) {
            next.run();
        }
    }

    /**
     * What runs once the user accepts: the app's start, held while the dialog shows.
     */
    public static void whenAccepted(Runnable next) {
        // Only one runnable is kept; a later call replaces an earlier one that has not run yet.
        onAccepted = next;
    }

    public void onBackPressed() {
        // Back goes to the web view's own history instead of closing the dialog.
        this.webview.windowBack();
    }

    public void onCancel(DialogInterface paramDialogInterface) {
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(this.webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDismiss(DialogInterface dialog) {
        onVisibilityChanged(false);
        // The web view is destroyed here, so a dismissed dialog cannot be shown again;
        // showIfNeeded always makes a new one.
        this.webview.destroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void onShow(DialogInterface dialog) {
        onVisibilityChanged(true);
    }
}
