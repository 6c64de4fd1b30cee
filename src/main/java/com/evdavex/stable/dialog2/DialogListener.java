/*
 * Script-facing callbacks that DialogView calls on cancel and on dismiss, without the
 * DialogInterface argument.
 */
package com.evdavex.stable.dialog2;

interface DialogListener {
    void onCancel();

    void onDismiss();
}
