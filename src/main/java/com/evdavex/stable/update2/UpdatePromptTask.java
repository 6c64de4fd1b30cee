/*
 * Builds and shows the update prompt on the UI thread, with the response fields placed under the
 * version, description and release-time labels.
 */
package com.evdavex.stable.update2;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.DialogHelper.AlertOptions;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.update4.ReportResponse;

/**
 * 在主线程弹出可选或强制更新说明对话框的任务。
 * 用户确认后由 {@link UpdatePromptCallback} 开始下载安装包。
 */
class UpdatePromptTask implements Runnable {

    final ReportResponse response;

    final UpdateHandler owner;

    final boolean force;

    UpdatePromptTask(UpdateHandler owner, boolean force, ReportResponse response) {
        this.owner = owner;
        this.force = force;
        this.response = response;
    }

    @Override
    public void run() {
        // The three labels take tipMessage, patchVersion and title from the response, in that
        // order.
        String tips = UiStrings.newVersionMessage + "\n\n"
                + UiStrings.latestVersionLabel + "：" + response.tipMessage + "\n"
                + UiStrings.updateDescriptionLabel + "：\n" + response.patchVersion + "\n"
                + UiStrings.releaseTimeLabel + "：" + response.title + "\n";
        AlertOptions options = DialogHelper.newAlertOptions(
                force ? UiStrings.forceUpdateAction : UiStrings.updateInfoTitle, tips);
        // A forced prompt has no Cancel button, only the update button. An optional prompt adds
        // Cancel, and pressing it starts nothing.
        if (force) {
            options.setPositiveText(UiStrings.updateAction);
        } else {
            options.setPositiveText(UiStrings.updateAction);
            options.setNegativeText(UiStrings.cancelAction);
        }
        DialogHelper.showConfirm(owner.host.getActivity(), options, new UpdatePromptCallback(this));
    }
}
