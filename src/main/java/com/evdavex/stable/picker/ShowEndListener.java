/*
 * Listener for the end of the picker's slide-in animation; nothing happens when it finishes.
 */
package com.evdavex.stable.picker;

class ShowEndListener extends PickerDialog.AnimationEnd {
    final PickerDialog dialog;

    ShowEndListener(PickerDialog dialog) {
        dialog.super();
        this.dialog = dialog;
    }

    @Override
    public void onAnimationFinished() {
    }
}
