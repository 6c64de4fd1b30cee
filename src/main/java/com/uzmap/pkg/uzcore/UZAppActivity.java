/*
 * Runs the whole app inside one activity. onCreate sets up the process-wide AppLifecycle and the
 * AppCore, then adds an UpdateHandler to the lifecycle as both event and error listener. It then
 * starts the app either at once or after privacy consent. Starting loads the config asynchronously
 * and hands the result to the core. From then on each Android callback is forwarded to the
 * lifecycle and the core, with the lifecycle told first wherever both are told.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.config.ConfigListener;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.privacy.PrivacyDialog;
import com.evdavex.stable.update2.UpdateHandler;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.web2.AppLifecycle;

/**
 * The activity the app runs in: it asks for the privacy consent when the app needs it, reads the
 * app's config and has its app core open the root window with the start page. It passes its
 * lifecycle, keys, activity results and permission answers on.
 */
public class UZAppActivity extends Activity {

    protected AppLifecycle lifecycle;
    protected AppCore core;
    /**
     * Makes the process start and the config load happen only once, whichever path calls startApp
     * first: the immediate start or the consent callback.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lifecycle is initialised before it is told about this activity and before the update
        // listeners are added to it below.
        lifecycle = AppLifecycle.getInstance(getApplicationContext());
        lifecycle.init(getApplicationContext());
        lifecycle.onActivityCreate(this);
        core = AppCore.from(this);
        // The update services' prompts (update, download, install, reboot) show in this activity.
        UpdateHandler updates = new UpdateHandler(new UpdateHandler.UpdateHost() {
            @Override
            public Activity getActivity() {
                return UZAppActivity.this;
            }

            // Finish and reboot requests hand the work to the core, as exit or as restart with
            // null, and always return true.
            @Override
            public boolean requestFinishApp(boolean shouldToast) {
                core.exit();
                return true;
            }

            @Override
            public boolean requestRebootApp() {
                core.restart(null);
                return true;
            }

            @Override
            public boolean isFromNativeSDK() {
                return FeatureFlags.isNativeSdk();
            }

            @Override
            public void onSmartUpdateFinish(boolean success, WidgetInfo info) {
                // A silent patch shows at the next start.
            }
        });
        // The same handler listens to both the lifecycle's events and its errors.
        lifecycle.addEventListener(updates);
        lifecycle.addErrorListener(updates);
        // When showIfNeeded returns true the app starts at once; otherwise startApp waits for the
        // whenAccepted callback.
        if (PrivacyDialog.showIfNeeded(this)) {
            startApp();
        } else {
            // The app goes on once the user accepts.
            PrivacyDialog.whenAccepted(new Runnable() {
                @Override
                public void run() {
                    startApp();
                }
            });
        }
    }

    /** Reads the config and opens the start page; a config that fails is reported. */
    protected void startApp() {
        // A second call returns here without restarting the process or reloading the config. This
        // happens, for example, when a consent callback follows an immediate start.
        if (started) {
            return;
        }
        started = true;
        lifecycle.startProcess();
        lifecycle.loadConfigAsync(new ConfigListener() {
            @Override
            public void onResult(boolean ok, AppSettings config, String error) {
                // The config result arrives later. If the activity is already finishing by then,
                // neither the core nor the error dialog is started on it.
                if (isFinishing()) {
                    return;
                }
                if (ok) {
                    core.start(config);
                } else {
                    onConfigError(error);
                }
            }
        });
    }

    /** Shows why the app cannot start; the app closes when the user confirms. */
    protected void onConfigError(String error) {
        // The error text is the dialog message under the shared alert title. The forced confirm
        // finishes the activity whatever result comes back.
        DialogHelper.AlertOptions options = DialogHelper.newAlertOptions(UiStrings.alertTitle, error)
                .setPositiveText(UiStrings.okAction);
        DialogHelper.showForcedConfirm(this, options, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int which, String userInput) {
                finish();
            }
        });
    }

    public AppCore getCore() {
        return core;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the core only once a window is showing. Before that, for example while the
        // config is loading, the activity's default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && core != null && core.getTopWindow() != null) {
            return core.onKeyBack(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key is reported to the core, which is set in onCreate before any input
        // can arrive.
        core.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onActivityResume(this);
        core.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy tell the lifecycle and the core before calling the superclass, while
        // resume calls the superclass first.
        lifecycle.onActivityPause(this);
        core.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onActivityFinish(this);
        core.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return from the permission settings page (30102) answers the pending request.
        if (EasyPermission.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Only results that EasyPermission did not claim reach the core.
        core.onActivityResult(requestCode, resultCode, data);
    }

    /** The system's answer to a permission request (EasyPermission asks with 30103). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission answer goes to EasyPermission; the core is not told.
        EasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes go only to the lifecycle, not to the core.
        lifecycle.onConfigurationChanged(newConfig);
    }
}
