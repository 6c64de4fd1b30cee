/*
 * Shows ConfirmDialog popups described by a Builder: an alert with one positive button, a confirm
 * with negative, positive and optional neutral buttons, and a prompt that adds a text field
 * prefilled with the builder's value. Each method first resolves an Activity from the builder's
 * context. When there is none, or it is finishing or destroyed, it logs a warning and shows
 * nothing. All three apply the same positive text color, centered message and corner radius. For
 * confirm and prompt, a cancel of the dialog is passed to the negative button's listener, so one
 * listener sees both outcomes.
 */
package com.evdavex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.evdavex.stable.dialog.ConfirmDialog;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util.ActivityUtils;

public class ModalHelper {

    public static void uiAlert(final Builder opt){
        Activity activity = ActivityUtils.getActivity(opt.mContext);

        // The check comes before any builder is made, so a dialog is never attached to an activity
        // that is gone.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.warn("ModalHelper showApiUIAlert but Context not a Activity or Activity not valid.");
            return;
        }

        // create
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(activity);
        dialog.setTitle(opt.title);
        dialog.setCancelable(opt.cancelable);
        dialog.setMessage(opt.content);
        // The alert sets no negative button and no cancel listener, so a cancel reaches none of
        // the builder's listeners.
        dialog.setPositiveButton(opt.confirmBtnText,opt.confirmBtnClickListener);
        // ARGB color for the positive button text; the same value is repeated in the confirm and
        // prompt dialogs.
        dialog.setPositiveTextColor(0XFFEE2233);//修改颜色
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setRadius(11f);

        dialog.create().show();
    }

    public static void uiConfirm(final Builder opt){
        Activity activity = ActivityUtils.getActivity(opt.mContext);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.warn("ModalHelper showApiUIConfirm but Context not a Activity or Activity not valid.");
            return;
        }

        // create
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(activity);
        dialog.setTitle(opt.title);
        dialog.setCancelable(opt.cancelable);
        dialog.setMessage(opt.content);
        dialog.setNegativeButton(opt.cancelBtnText, opt.cancelBtnClickListener);
        dialog.setPositiveButton(opt.confirmBtnText,opt.confirmBtnClickListener);

        // The neutral button appears only when its text is set; a neutral listener without text is
        // ignored.
        if (opt.neutralBtnText != null) {
            dialog.setNeutralButton(opt.neutralBtnText,opt.neutralBtnClickListener);
        }

        dialog.setPositiveTextColor(0XFFEE2233);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setRadius(11f);

        Dialog create = dialog.create();
        // The cancel listener must be set on the created Dialog, since the builder exposes none.
        create.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (opt.cancelBtnClickListener != null) {
                    // The which argument is 0, which differs from the DialogInterface.BUTTON_*
                    // constants (all negative), so a shared listener can tell a cancel from a
                    // press of the negative button.
                    opt.cancelBtnClickListener.onClick(dialog,0);
                }
            }
        });
        create.show();
    }

    public static void uiPrompt(final Builder opt){
        Activity activity = ActivityUtils.getActivity(opt.mContext);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.warn("ModalHelper showApiUIPrompt but Context not a Activity or Activity not valid.");
            return;
        }

        // create
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(activity);
        dialog.setTitle(opt.title);
        dialog.setCancelable(opt.cancelable);
        dialog.setMessage(opt.content);
        dialog.setNegativeButton(opt.cancelBtnText, opt.cancelBtnClickListener);
        dialog.setPositiveButton(opt.confirmBtnText,opt.confirmBtnClickListener);

        if (opt.neutralBtnText != null) {
            dialog.setNeutralButton(opt.neutralBtnText, opt.neutralBtnClickListener);
        }

        dialog.setPositiveTextColor(0XFFEE2233);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setRadius(11f);
        // Input mode is always on for a prompt, and no hint is passed here.
        dialog.setInputMode(true, null);
        // The field is prefilled from setInputValue; with no value set, null is passed.
        dialog.setInputText(opt.value);

        ConfirmDialog create = dialog.create();
        create.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (opt.cancelBtnClickListener != null) {
                    opt.cancelBtnClickListener.onClick(dialog,0);
                }
            }
        });
        // The input view exists only on the created dialog, so this must follow create().
        // Selecting all on focus lets typing replace the prefilled text.
        create.getInputView().setSelectAllOnFocus(true);
        create.show();
    }

    /**
     * A plain holder read field by field by the three show methods. Only the context is required,
     * and cancelable defaults to true.
     */
    public static class Builder {
        private final Context mContext;
        private String title;
        private String content;
        private String value;
        public boolean editable;
        public String placeholderText;
        private boolean cancelable = true;
        private DialogInterface.OnClickListener cancelBtnClickListener;
        private DialogInterface.OnClickListener confirmBtnClickListener;
        private DialogInterface.OnClickListener neutralBtnClickListener;


        private String cancelBtnText;
        private String confirmBtnText;
        private String neutralBtnText;

        /**
         * The context need not be an Activity; it is resolved to one by ActivityUtils only when a
         * dialog is shown.
         */
        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setEditable(boolean editable, String holderText) {
            this.editable = editable;
            placeholderText = holderText;
            return this;
        }

        /**
         * Despite the parameter name, this sets the prompt's prefilled text, not a hint.
         */
        public Builder setInputValue(String holderText) {
            value = holderText;
            return this;
        }


        /**
         * In confirm and prompt this listener also receives cancels, with which set to 0.
         */
        public Builder setNegativeButton(String buttonText, DialogInterface.OnClickListener listener) {
            cancelBtnText = buttonText;
            cancelBtnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String buttonText, DialogInterface.OnClickListener listener) {
            neutralBtnText = buttonText;
            neutralBtnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonText, DialogInterface.OnClickListener listener) {
            confirmBtnText = buttonText;
            confirmBtnClickListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


    }


}
