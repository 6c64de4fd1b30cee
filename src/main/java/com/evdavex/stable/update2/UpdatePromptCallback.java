/*
 * Starts the package download when the update prompt's positive button is pressed, passing the
 * response's hashValue as the download URL along with the task's force flag. Any other result does
 * nothing.
 */
package com.evdavex.stable.update2;

import android.content.DialogInterface;

import com.evdavex.stable.animation2.DialogHelper;

class UpdatePromptCallback implements DialogHelper.ResultCallback {
    final UpdatePromptTask task;

    UpdatePromptCallback(UpdatePromptTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int which, String err) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            UpdatePromptTask t = task;
            t.owner.downloadApk(t.response.hashValue, t.force);
        }
    }
}
