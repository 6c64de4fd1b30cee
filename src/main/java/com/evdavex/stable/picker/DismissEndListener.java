/*
 * Runs when the picker's slide-out animation ends, and only then closes the dialog for real.
 */
package com.evdavex.stable.picker;

class DismissEndListener extends PickerDialog.AnimationEnd {
    final PickerDialog dialog;

    DismissEndListener(PickerDialog dialog) {
        dialog.super();
        this.dialog = dialog;
    }

    @Override
    public void onAnimationFinished() {
        this.dialog.dismissWithoutAnimation();
    }
}
