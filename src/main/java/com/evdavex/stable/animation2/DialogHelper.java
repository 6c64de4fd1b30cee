/*
 * Builds and shows modal Android dialogs for three kinds of caller: app prompts described by
 * AlertOptions, script-style alert, confirm and prompt boxes that report through ResultCallback,
 * and DialogContext requests that report through sendResult. Every show method first resolves the
 * context to an Activity and returns early with a warning when there is none or it is finishing or
 * destroyed. It then builds the dialog through createDialog or the ConfirmDialog builder, attaches
 * listeners, runs disableAllCaps and calls show. ResultCallback receives the platform button
 * constant, while DialogContext receives a button index in which 0 means the dialog was cancelled.
 * No method blocks: results arrive later through the listeners.
 */
package com.evdavex.stable.animation2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.dialog.ConfirmDialog;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util2.JsonBuilder;

public class DialogHelper {
    /**
     * Passing this as a button listener leaves the button without a callback; an AlertDialog
     * button still closes the dialog when tapped, so such a button only dismisses it.
     */
    public static final DialogInterface.OnClickListener NO_LISTENER = null;

    /**
     * Adapts the platform click listener to a one-argument hook and drops the DialogInterface. The
     * int passed on is the platform button constant (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE -2,
     * BUTTON_NEUTRAL -3), not a position in a list.
     */
    private static abstract class ButtonClickListener implements DialogInterface.OnClickListener {
        abstract void onButtonClick(int index);

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onButtonClick(which);
        }
    }

    public static AlertOptions newAlertOptions(String title, String message) {
        return new AlertOptions(title, message);
    }

    // 取消按钮文字的 "全大写" 形式, 调用 dialog.getButton 获取按钮前, 必须已经 create 过
    public static AlertDialog disableAllCaps(AlertDialog dialog) {
        // Does nothing below API 21, where Dialog.create() is not public. A null dialog is
        // returned unchanged, which happens when PickerDialogs gets an unknown type.
        if (dialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Builds the content view now so the buttons exist for getButton; the later show()
            // finds the dialog already created and does not build it again.
            dialog.create();
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Each of the three lookups is null-checked on its own, so a missing slot does not
            // stop the other buttons from being changed.
            if (positive != null) {
                positive.setAllCaps(false);
            }
            Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutral != null) {
                neutral.setAllCaps(false);
            }
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setAllCaps(false);
            }
        }
        return dialog;
    }

    /**
     * Result hook for the non-DialogContext show methods. It is never called when the activity
     * check fails, and it is not called on cancellation, because none of those methods sets a
     * cancel listener.
     */
    public interface ResultCallback {
        /**
         * 与 AlertOptions.positiveText , AlertOptions.negativeText 对应
         *
         * @param which DialogInterface.BUTTON_POSITIVE , DialogInterface.BUTTON_NEUTRAL,
         *              DialogInterface.BUTTON_NEGATIVE
         * @param userInput 输入框值 (仅showPrompt才可非空)
         *
         */
        void onResult(int which, String userInput);
    }

    /**
     * Builder-style holder whose fields createDialog(Context, AlertOptions), showConfirm and
     * showForcedConfirm read directly. The title has no setter and is fixed at construction, and
     * both button labels start out null.
     */
    public static class AlertOptions {
        /**
         * With the default of false, back-press and outside taps do not close the dialog, so the
         * buttons are the only way out unless setCancelable(true) is called.
         */
        private boolean cancelable = false;
        private String positiveText;
        private String negativeText;
        private String message;
        private String title;

        public AlertOptions(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public AlertOptions setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertOptions setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public AlertOptions setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AlertOptions setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    //返回关闭页面提示对话框
    public static void showFinishConfirm(Context ctx, final ResultCallback callback) {
        // The same guard opens every show method: without a live Activity, nothing is shown and
        // only a warning is logged.
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("finishConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        // Cancelable, so back-press closes the dialog without reaching the callback.
        final AlertDialog dialog
                = createDialog(activity, UiStrings.exitPromptTitle, UiStrings.exitConfirmMessage
                , true);
        // The cancel button has no listener and only dismisses, so the callback fires only for the
        // confirm button, with which set to BUTTON_POSITIVE.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelAction, NO_LISTENER);//取消
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,UiStrings.okLabel,//确定
                new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (callback != null) {
                            callback.onResult(which, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    //只有确定按钮的对话框
    public static void showForcedConfirm(Context ctx, final AlertOptions options, final ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("forceFinishConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        // Cancelability comes from the options. With the default of false, the single button below
        // is the only user exit.
        final AlertDialog dialog = createDialog(activity, options);
        // Only the positive slot is filled, even if options also carries negativeText.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.positiveText,
                new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (callback != null) {
                            callback.onResult(which, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * 异步
     */
    public static AlertDialog showConfirm(Context ctx, final AlertOptions options, final ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("alertOrConfirm but Context not a Activity or Activity not valid.");
            // Callers get null instead of a dialog here, so they must null-check the return value
            // before they use it.
            return null;
        }

        final AlertDialog dialog = createDialog(activity, options);
        // One listener serves both buttons, and the callback tells them apart by which:
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        ButtonClickListener buttonClickListener = new ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (callback != null) {
                    callback.onResult(which, null);
                }
            }
        };
        // A null label leaves its slot unset. Options with neither label give a dialog with no
        // buttons, which the user can close only if cancelable was set.
        if (options.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.positiveText, buttonClickListener);
        }
        if (options.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options.negativeText, buttonClickListener);
        }
        disableAllCaps(dialog);
        dialog.show();
        // Returned already showing, so the caller can dismiss it programmatically.
        return dialog;
    }

    //alert dialog 带按钮click回调
    public static void showJsAlert(Context ctx, String message, final ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showJsAlert but Context not a Activity or Activity not valid.");
            return;
        }
        // Not cancelable, so tapping OK is the only outcome the user can produce, and it reaches
        // the callback as BUTTON_POSITIVE.
        AlertDialog dialog = createDialog(activity, UiStrings.alertTitle,
                message, false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel,
                new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (callback != null) {
                            callback.onResult(which, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    //js调用实现confirm框
    public static void showJsConfirm(Context ctx, String message, final ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showJsConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        // Uses UiStrings.okAction as the title. The dialog is not cancelable, so every user exit
        // goes through one of the two buttons.
        AlertDialog dialog = createDialog(activity, UiStrings.okAction, message,
                false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel,
                new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (callback != null) {
                            callback.onResult(which, null);
                        }
                    }
                });
        // Its listener is the same as the OK listener, so the callback must rely on which: -1 for
        // OK and -2 for cancel.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelAction,
                new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (callback != null) {
                            callback.onResult(which, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    public static void showJsPrompt(Context ctx, String message, String defaultValue,
                                    final ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showJsPrompt but Context not a Activity or Activity not valid.");
            return;
        }
        // A null title is passed through, and the EditText added below becomes the dialog's custom
        // view.
        AlertDialog dialog = createDialog(activity, null, message,
                false);
        final EditText edit = new EditText(ctx);
        if (defaultValue != null) {
            edit.setText(defaultValue);
        }
        // Selecting everything on focus lets typing replace the default value in one step.
        edit.setSelectAllOnFocus(true);
        dialog.setView(edit);
        // One listener handles both buttons and reads the field when the click happens, so cancel
        // also delivers the typed text. Callers must check which before they trust it.
        ButtonClickListener cb = new ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (callback != null) {
                    callback.onResult(which, edit.getText().toString());
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel, cb);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelAction, cb);
        disableAllCaps(dialog);
        dialog.show();
    }


    /**
     * 以下是API实现
     */

    //OK按钮, 异步
    public static void showApiAlert(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiAlert but Context not a Activity or Activity not valid.");
            return;
        }
        // Not cancelable, so back-press and outside taps do nothing, and the cancel listener below
        // runs only if code calls cancel() on the dialog.
        AlertDialog dialog = createDialog(activity, call.title, call.message, false);
        //cancel listener
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface d) {
                //sendResult
                sendResult(call, 0, null);
            }
        });
        // buttons must hold at least one label. A tap reports index 1, so button indexes start at
        // 1 and 0 stays free for cancellation.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, call.buttons[0],
                new ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                //sendResult
                sendResult(call, 1, null);
            }
        });
        disableAllCaps(dialog);
        dialog.show();
    }

    //确认按钮, 异步
    public static void showApiConfirm(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        // Cancelable, so back-press or an outside tap reaches the cancel listener and reports 0.
        AlertDialog dialog = createDialog(activity, call.title, call.message, true);
        //cancel listener
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface d) {
                //sendResult
                sendResult(call, 0, null);
            }
        });
        // Turns the tapped slot back into its label and asks the DialogContext for that label's
        // index; the UI variants fix an index per slot instead. Only the text is looked up, so two
        // buttons with equal labels cannot be told apart.
        ButtonClickListener cb = new ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // which is the slot constant, so getButton returns the Button that was tapped, and
                // its current text is the lookup key.
                Button clickBtn = dialog.getButton(which);
                String clickBtnText = clickBtn.getText().toString();
                int buttonIndex = call.getButtonIndex(clickBtnText);
                //sendResult
                sendResult(call, buttonIndex, null);
            }
        };
        // Slots are filled in the order negative, neutral, positive from buttons[0], buttons[1]
        // and buttons[2]. The array must hold at least two labels or indexing throws
        // ArrayIndexOutOfBoundsException, and labels after the third are ignored.
        String[] buttons = call.buttons;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE , buttons[0], cb);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttons[1], cb);
        if (buttons.length >= 3) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons[2], cb);
        }

        disableAllCaps(dialog);
        dialog.show();
    }

    //输入对话框, 异步
    public static void showApiPrompt(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiPrompt but Context not a Activity or Activity not valid.");
            return;
        }
        AlertDialog dialog
                        = createDialog(activity, call.title, call.message
                , true);
        final EditText edit = new EditText(call.getContext());
        // The caller's inputType is applied unchanged, so it must be a combination of flags that
        // EditText accepts.
        edit.setInputType(call.inputType);
        edit.setSelectAllOnFocus(true);
        String defaultValue = call.defaultValue;
        if (defaultValue != null) {
            edit.setText(defaultValue);
        }
        dialog.setView(edit);
        //cancel listener
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface d) {
                //sendResult
                sendResult(call, 0, null);
            }
        });
        // Uses the same label-to-index lookup as showApiConfirm and adds the field content, read
        // when the click happens.
        ButtonClickListener cb = new ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                Button clickBtn = dialog.getButton(which);
                String clickBtnText = clickBtn.getText().toString();
                int buttonIndex = call.getButtonIndex(clickBtnText);
                //sendResult
                sendResult(call, buttonIndex, edit.getText().toString());
            }
        };
        // Same slot order and two-label minimum as showApiConfirm.
        String[] buttons = call.buttons;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttons[0], cb);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttons[1], cb);
        if (buttons.length >= 3) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons[2], cb);
        }
        disableAllCaps(dialog);
        dialog.show();
    }


    private static AlertDialog createDialog(Context ctx, AlertOptions options) {
        // Null title and message become empty strings here, whereas the public overload passes
        // whatever it gets straight to the builder.
        String title = options.title != null ? options.title : "";
        String message = options.message != null ? options.message : "";

        return createDialog(ctx, title, message
                , options.cancelable);
    }

    /**
     * Returns a dialog that is created but not shown, using the device-default light alert theme.
     * Callers add buttons and listeners before they call show().
     */
    public static AlertDialog createDialog(Context ctx, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    /**
     * Reports the outcome to the DialogContext as a built JSON payload that always contains
     * buttonIndex and contains text only when call.mode is 2. Example: a cancelled prompt in mode
     * 2 passes index 0 and null text, which yields buttonIndex 0 and text "". A confirm tap in any
     * other mode omits text even when text is passed.
     */
    public static void sendResult(DialogContext call, int buttonIndex, String inputText) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("buttonIndex", buttonIndex);
        if (call.mode == 2) {
            if (inputText == null) {
                inputText = "";
            }
            jsonBuilder.put("text", inputText);
        }
        call.success(jsonBuilder.build(), true);
    }




    /**
     * 以下是UI实现
     */

    //OK按钮, 异步
    public static void showApiUIAlert(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiUIAlert but Context not a Activity or Activity not valid.");
            return;
        }
        // The UI variants build the project's ConfirmDialog instead of an AlertDialog and give
        // each slot a fixed index instead of looking labels up.
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        builder.setTitle(call.title);
        // Not cancelable and given no cancel listener, so index 1 from the neutral button is the
        // only result this dialog can send.
        builder.setCancelable(false);
        builder.setMessage(call.message);
        // The single label goes in the neutral slot, and buttons must hold at least one entry.
        builder.setNeutralButton(call.buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //sendResult
                sendResult(call, 1, null);
            }
        });
        // The same colour, centred message and corner-radius calls are repeated in all three UI
        // variants, so a styling change must be made in each of them.
        builder.setPositiveTextColor(0xffee2233);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setRadius(11.0f);
        builder.create().show();
    }

    //确认按钮, 异步
    public static void showApiUIConfirm(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiUIConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        builder.setTitle(call.title);
        builder.setCancelable(true);
        builder.setMessage(call.message);
        // Fixed mapping: the negative slot with buttons[0] reports 1, the neutral slot with
        // buttons[1] reports 2, the optional positive slot with buttons[2] reports 3, and
        // cancellation reports 0. Two labels are required.
        builder.setNegativeButton(call.buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //sendResult
                sendResult(call, 1, null);
            }
        });
        builder.setNeutralButton(call.buttons[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //sendResult
                sendResult(call, 2, null);
            }
        });
        String[] buttons = call.buttons;
        if (buttons.length >= 3) {
            builder.setPositiveButton(buttons[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //sendResult
                    sendResult(call, 3, null);
                }
            });
        }
        builder.setPositiveTextColor(0xffee2233);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setRadius(11.0f);
        // The cancel listener is attached to the created dialog, because the builder here is given
        // none. Cancelable is true, so back-press reports 0.
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //sendResult
                sendResult(call, 0, null);
            }
        });
        dialog.show();
    }

    //输入对话框, 异步
    public static void showApiUIPrompt(final DialogContext call) {
        Context ctx = call.getContext();
        Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ) {
            AppLogger.warn("showApiUIPrompt but Context not a Activity or Activity not valid.");
            return;
        }

        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        builder.setTitle(call.title);
        builder.setCancelable(true);
        builder.setMessage(call.message);
        builder.setNegativeButton(call.buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Casts the DialogInterface handed to the listener to ConfirmDialog to read the
                // field, so this depends on that dialog being the ConfirmDialog built below.
                String inputText = ((ConfirmDialog) dialog).getInputText();
                sendResult(call, 1, inputText);
            }
        });
        builder.setNeutralButton(call.buttons[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = ((ConfirmDialog) dialog).getInputText();
                //sendResult
                sendResult(call, 2, inputText);
            }
        });
        String[] buttons = call.buttons;
        if (buttons.length >= 3) {
            builder.setPositiveButton(buttons[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputText = ((ConfirmDialog) dialog).getInputText();
                    //sendResult
                    sendResult(call, 3, inputText);
                }
            });
        }
        // Input mode is switched on before create() so the built dialog has a field, and the
        // default text is preset through the builder.
        builder.setPositiveTextColor(0xffee2233);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setRadius(11.0f);
        builder.setInputMode(true, null);
        builder.setInputText(call.defaultValue);
        ConfirmDialog dialog = builder.create();
        // As in showApiPrompt, cancellation sends null text, which becomes "" in mode 2.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //sendResult
                sendResult(call, 0, null);
            }
        });
        // The field comes from the created dialog, so input type and select-all can only be
        // applied after create() and before show().
        EditText input = dialog.getInputView();
        input.setInputType(call.inputType);
        input.setSelectAllOnFocus(true);
        dialog.show();
    }
}
