/*
 * Turns update-check and download callbacks into dialogs, a progress bar and toasts on the host
 * Activity's UI thread. onCheckResult uses the update type to choose between an update prompt and
 * an exit dialog. The prompt runs as an UpdatePromptTask, and confirming it calls downloadApk,
 * which fetches the package, checks its signature against the installed app and opens it. Patch
 * flows go through onConfirmRequest, whose positive answer sets userConfirmed so that later
 * onUpdateProgress calls drive the shared progress dialog. onUpdateResult then ends the flow with
 * a reboot prompt or a host callback. Every UI step is skipped when the host has no Activity or
 * the Activity is finishing.
 */
package com.evdavex.stable.update2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.DialogHelper.AlertOptions;
import com.evdavex.stable.animation2.DialogHelper.ResultCallback;
import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.update4.ReportResponse;
import com.evdavex.stable.update4.UpdateCheckListener;
import com.evdavex.stable.update4.UpdateConfirmCallback;
import com.evdavex.stable.update4.UpdateStateListener;
import com.evdavex.stable.util.IntentHelper;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.util.Arrays;

/**
 * 将更新检查模块产生的UI相关回调，在主线程以对话框、进度条及 Toast 等形式呈现给用户。
 */
public final class UpdateHandler extends UpdateStateListener implements UpdateCheckListener {
    /**
     * Package-private so that UpdatePromptTask can reach the host Activity.
     */
    final UpdateHost host;
    /**
     * Set only by a positive confirm answer and never cleared here; until it is set,
     * download-state callbacks are ignored.
     */
    private boolean userConfirmed;
    /**
     * The last download state shown, starting at -1 so that the first real state always updates
     * the title.
     */
    private int lastState = -1;
    /**
     * At most one progress dialog exists. showProgress creates it on the UI thread and
     * dismissDialog nulls it, so a later showProgress makes a fresh one.
     */
    private ProgressDialog dialog;

    private void showInstallPrompt(final String path) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                AlertOptions options = DialogHelper.newAlertOptions(UiStrings.downloadSuccess,
                        UiStrings.forceUpdateMessage);
                options.setPositiveText(UiStrings.installAction);
                // The positive button gets its own click listener after the dialog is shown, which
                // replaces the AlertDialog's dismissing handler. The prompt therefore stays up and
                // tapping Install can reopen the package. A null button skips this.
                View positiveButton = DialogHelper.showConfirm(host.getActivity(), options, null)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton == null) {
                    return;
                }
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.openFile(host.getActivity(), path);
                    }
                });
            }
        });
    }

    private void showProgress(final String title) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // An open dialog is reused and only its title changes, so successive states share
                // one bar on a 0–100 scale.
                if (dialog == null) {
                    dialog = new ProgressDialog(host.getActivity());
                    dialog.setCancelable(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMax(100);
                    dialog.setTitle(title);
                    dialog.show();
                } else {
                    dialog.setTitle(title);
                }
            }
        });
    }

    private void showConfirmDialog(final UpdateConfirmCallback callback) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                AlertOptions options = DialogHelper.newAlertOptions(UiStrings.patchUpdate,
                        UiStrings.newPatchMessage);
                options.setPositiveText(UiStrings.updateAction);
                options.setNegativeText(UiStrings.cancelAction);
                DialogHelper.showConfirm(host.getActivity(), options, new ResultCallback() {
                    @Override
                    public void onResult(int which, String err) {
                        boolean confirm = false;
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            confirm = true;
                            // Recorded before the callback runs, so the progress callbacks that
                            // follow are shown.
                            UpdateHandler.this.userConfirmed = true;
                        }
                        callback.onConfirm(confirm);
                    }
                });
            }
        });
    }

    private void dismissDialog() {
        // Called only from a UI-thread runnable. It dismisses the dialog and drops the reference
        // so the next showProgress builds a new one.
        Dialog current = dialog;
        if (current != null) {
            current.dismiss();
            dialog = null;
        }
    }


    private boolean canShowUi() {
        return host.getActivity() != null && !host.getActivity().isFinishing();
    }

    void downloadApk(final String urlString, final boolean isForceUpdate) {
        if (!canShowUi()) {
            return;
        }
        // getExternalCacheDir() can return null when external storage is unavailable; the download
        // is then reported as failed before any progress dialog is shown.
        File cacheDir = host.getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    ToastController.showMessage(UiStrings.downloadFailed);
                }
            });
            return;
        }
        showProgress(UiStrings.downloadPackageLabel);

        RequestParam params = new RequestParam();
        params.setUrl(urlString);
        // The package is saved under an apk folder in the external cache directory, and progress
        // reporting is turned on so that onProgress feeds the dialog.
        params.setMethod(5);
        params.setDefaultSavePath(cacheDir.getAbsolutePath() + File.separator + "apk/");
        params.setWillReportProgress(true);
        final Request request = HttpParams.toRequest(params, HttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onProgress(long byteSent, double progress) {
                // Progress is truncated to an int, so 42.7 becomes 42.
                updateProgress(0, (int) progress);
            }

            @Override
            public void onFinish(HttpResult result) {
                if (!result.success()) {
                    updateProgress(2, 0);
                    return;
                }
                // The cast depends on HttpParams.toRequest having produced an HttpDownload for
                // this request.
                String path = ((HttpDownload) request).getSavePath();
                // A package whose signatures do not match the installed app's is deleted and
                // reported as a failure, and it is not opened.
                if (!hasHostSignature(path)) {
                    if (path != null) {
                        new File(path).delete();
                    }
                    updateProgress(2, 0);
                    return;
                }
                updateProgress(1, 100);
                // The package is opened at once. For a forced update, an install prompt is also
                // shown so the user can open it again.
                IntentHelper.openFile(host.getActivity(), path);
                if (!isForceUpdate) {
                    return;
                }
                showInstallPrompt(path);
            }
        });
        HttpClient.instance().request(request);
    }

    /**
     * True only when the archive has at least one signature and its signature array equals the
     * installed package's element by element. Missing data or any exception gives false.
     */
    private boolean hasHostSignature(String path) {
        try {
            Activity activity = host.getActivity();
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void showExitDialog(final String message) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A null message is shown as empty text, and any button result asks the host to
                // finish the app with its toast flag set.
                String tips = message == null ? "" : message;
                AlertOptions options = DialogHelper.newAlertOptions(UiStrings.forceExitAction, tips);
                options.setPositiveText(UiStrings.okAction);
                DialogHelper.showConfirm(host.getActivity(), options, new ResultCallback() {
                    @Override
                    public void onResult(int which, String err) {
                        if (host != null) {
                            host.requestFinishApp(true);
                        }
                    }
                });
            }
        });
    }

    private void showRebootDialog(final boolean success) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A failed update gets only a toast. On success, a native-SDK host sees a single
                // OK button, while other hosts get Reboot and Cancel. Only Reboot asks the host to
                // restart.
                if (!success) {
                    ToastController.showMessage(UiStrings.downloadFailed);
                    return;
                }
                AlertOptions options = DialogHelper.newAlertOptions(UiStrings.alertTitle, null);
                String negativeText = UiStrings.cancelAction;
                if (host.isFromNativeSDK()) {
                    options.setMessage(UiStrings.patchSuccessMessage);
                    negativeText = UiStrings.okAction;
                } else {
                    options.setMessage(UiStrings.rebootSuccessMessage);
                    options.setPositiveText(UiStrings.rebootAction);
                }
                options.setNegativeText(negativeText);
                DialogHelper.showConfirm(host.getActivity(), options, new ResultCallback() {
                    @Override
                    public void onResult(int which, String err) {
                        if (DialogInterface.BUTTON_POSITIVE == which && host != null) {
                            host.requestRebootApp();
                        }
                    }
                });
            }
        });
    }

    /**
     * Ignored until the user has confirmed. The title changes only when the state code differs
     * from the last one. State 3 completes the dialog and state 4 fails it; any other code only
     * moves the bar.
     */
    private void onDownloadStateChanged(int stateCode, int current, int total, double percent) {
        if (!userConfirmed) {
            return;
        }
        if (stateCode != lastState) {
            lastState = stateCode;
            showProgress(getStatusLabel(stateCode, current, total));
        }
        // 将下载状态映射为进度框的处理模式：0 更新进度，1 完成，2 失败
        int mode = 0;
        switch (stateCode) {
            case 3:
                mode = 1;
                break;
            case 4:
                mode = 2;
                break;
        }
        updateProgress(mode, percent);
    }

    @Override
    public final void onCheckResult(ReportResponse response) {
        handleUpdateState(response);
    }

    @Override
    public final void onConfirmRequest(UpdateConfirmCallback callback) {
        showConfirmDialog(callback);
    }

    @Override
    public final void onUpdateResult(boolean success, WidgetInfo info) {
        // Non-silent updates end in the reboot dialog, while silent ones go to the host with no
        // UI.
        if (!info.silent) {
            showRebootDialog(success);
            return;
        }
        host.onSmartUpdateFinish(success, info);
    }

    @Override
    public final void onUpdateProgress(int stateCode, int current, int total,
                                       double percent, String msg) {
        onDownloadStateChanged(stateCode, current, total, percent);
    }

    private void showUpdateDialog(ReportResponse result, boolean isForceUpdate) {
        if (!canShowUi()) {
            return;
        }
        runOnUi(new UpdatePromptTask(this, isForceUpdate, result));
    }

    /**
     * Rechecks the Activity so that work posted after it starts finishing is dropped. The runnable
     * itself runs later without a further check.
     */
    private void runOnUi(Runnable action) {
        if (canShowUi()) {
            host.getActivity().runOnUiThread(action);
        }
    }

    /**
     * Mode 0 sets the bar, mode 1 sets it and then closes the dialog, and mode 2 closes it and
     * toasts a failure. When no dialog is showing, nothing happens, including no failure toast.
     */
    private void updateProgress(final int mode, final double percent) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                if (mode == 0) {
                    int progress = (int) percent;
                    dialog.setProgress(progress);
                } else if (1 == mode) {
                    int progress = (int) percent;
                    dialog.setProgress(progress);
                    dismissDialog();
                } else if (2 == mode) {
                    dismissDialog();
                    ToastController.showMessage(UiStrings.downloadFailed);
                }
            }
        });
    }

    /**
     * Implemented by the embedding screen to supply the Activity and to carry out finish, reboot
     * and silent-update completion.
     */
    public abstract static class UpdateHost {
        public abstract Activity getActivity();

        public abstract boolean requestFinishApp(boolean shouldToast);

        public abstract boolean requestRebootApp();

        public abstract boolean isFromNativeSDK();

        public abstract void onSmartUpdateFinish(boolean success, WidgetInfo info);
    }

    public UpdateHandler(UpdateHost host) {
        this.host = host;
    }

    private void handleUpdateState(final ReportResponse response) {
        // Type 1 gives an optional prompt, type 2 a forced one, and type 3 the exit dialog with
        // downloadUrl as its message. Any other type does nothing.
        int updateType = response.getUpdateType();
        switch (updateType) {
            case 1: {
                showUpdateDialog(response, false);
                break;
            }
            case 2: {
                showUpdateDialog(response, true);
                break;
            }
            case 3: {
                showExitDialog(response.downloadUrl);
                break;
            }
        }
    }
}
