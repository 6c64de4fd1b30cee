/*
 * Bundles the show, dismiss and cancel callbacks so DialogWindow can report all three to one
 * listener.
 */
package com.evdavex.stable.dialog2;

import android.content.DialogInterface;

interface DialogEventListener extends DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
}
