/*
 * Acts both as the dialog's content view and as the bridge between its DialogWindow and script
 * callbacks. The window is created lazily on the first show and then reused. Cancelable and
 * backdrop color are kept in fields, so values set before that point are copied in by ensureDialog
 * and later ones are forwarded directly. Window events arrive through the DialogEventListener
 * methods and are passed on to the optional DialogListener.
 */
package com.evdavex.stable.dialog2;

import android.content.DialogInterface;

import com.evdavex.stable.base.Observable;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.util.ActivityUtils;

public class DialogView extends BaseView implements Observable, DialogEventListener {
    private boolean cancelable = true;
    private DialogListener listener;
    private int backdropColor = 0x99000000;
    private String returnValue = "";
    private DialogWindow dialog;

    public DialogView(RefererListener refererListener) {
        super(refererListener);
        this.setClickable(true);
    }

    /**
     * Needs an Activity reachable from the view's context; the new window reports show, dismiss
     * and cancel back to this view.
     */
    private void ensureDialog() {
        if (this.dialog == null) {
            this.dialog = new DialogWindow(ActivityUtils.getActivity(this.getContext()));
            this.dialog.setEventListener(this);
            this.dialog.setCancelable(this.cancelable);
            this.dialog.setBackdropColor(this.backdropColor);
        }
    }

    /**
     * The return value is stored even when no window exists yet, and in that case nothing is
     * dismissed.
     */
    final void close(String returnValue) {
        this.setReturnValue(returnValue);
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    final String getReturnValue() {
        return this.returnValue;
    }

    void showDialog() {
        this.ensureDialog();
        // Each show re-attaches this view inside the window's container, because the window
        // detaches it on dismiss.
        this.dialog.setContentView(this);
        this.dialog.showAsModal(false);
    }

    void showModalDialog() {
        this.ensureDialog();
        this.dialog.setContentView(this);
        this.dialog.showAsModal(true);
    }

    final void setBackdropColor(int color) {
        this.backdropColor = color;
        if (this.dialog != null) {
            this.dialog.setBackdropColor(color);
        }
    }

    final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onDismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    final void setListener(DialogListener dialogListener) {
        this.listener = dialogListener;
    }

    final void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public String toString() {
        return "[dialog]";
    }
}
