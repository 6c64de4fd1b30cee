/*
 * A full-screen, title-less Android dialog that hosts one content view inside a BaseView container
 * and can be shown in modal or non-modal mode. It listens to its own show, cancel and dismiss
 * events, tracks whether the last close was a cancel, and forwards the events to a
 * DialogEventListener. The backdrop color's alpha sets the dim amount used in modal mode;
 * non-modal mode removes the dimming and passes touches on to the activity. setContentView is
 * redirected into the container, which onCreate installs as the real window content.
 */
package com.evdavex.stable.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.util.ActivityUtils;

public class DialogWindow extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private boolean canceled = false;
    private BaseView container;
    private Context context;
    private View contentView;
    private int backdropColor = 0x99000000;
    private float dimAmount = 0.6f;
    private boolean cancelable = true;
    private DialogEventListener eventListener;
    private boolean modal = false;

    public DialogWindow(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.context = context;
        // Window features must be requested before any content is installed, so this comes first
        // in the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        this.setOnCancelListener(this);
        this.setCancelable(true);
        // The container is the permanent root content, and views passed to setContentView become
        // its children; its bottom inset reserves the navigation bar height.
        this.container = new BaseView(context);
        container.setInsetMode(2);
        container.setTouchMode(2);
        container.setFocusable(false);
        container.setFocusableInTouchMode(false);
        container.setBottomInset(ScreenBars.getNavigationBarHeight(context));
        this.applyWindowStyle();
    }

    private void applyDim(boolean modal) {
        this.container.setTouchMode(modal ? 2 : 0);
        Window window = this.getWindow();
        if (window != null) {
            // Modal mode uses the alpha-derived amount, 0.6 by default; non-modal mode shows no
            // dim.
            float amount = modal ? this.dimAmount : 0.0f;
            window.setDimAmount(amount);
        }
    }

    private void applyWindowStyle() {
        Window window = this.getWindow();
        if (window != null) {
            // A transparent background, zero padding and match-parent size let the container fill
            // the whole screen, including the areas behind the system bars.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.FILL;
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            ScreenBars.setCutoutMode(lp);
            window.setAttributes(lp);
        }
    }

    private void updateVisibility(boolean visible) {
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final boolean isModal() {
        return this.modal;
    }

    /**
     * Mode and dim are set before super.show(), so the window appears with the right touch and dim
     * settings.
     */
    public final void showAsModal(boolean modal) {
        this.modal = modal;
        this.applyDim(modal);
        super.show();
    }

    public final void setBackdropColor(int color) {
        this.backdropColor = color;
        // Alpha maps 0 to 255 onto 0 to 1; for example, an alpha of 153 gives 153 / 255 = 0.6.
        // Only the stored amount changes here, and it takes effect at the next showAsModal.
        this.dimAmount = Color.alpha(color) / 255.0F;
    }

    public final void setEventListener(DialogEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Android's cancel() also dismisses the dialog, so this flag lets onDismiss skip its
        // callback and scripts see only cancel.
        this.canceled = true;
        if (this.eventListener != null) {
            this.eventListener.onCancel(dialogInterface);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Calls super because this class's own setContentView only adds to the container.
        super.setContentView(this.container, params);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.updateVisibility(false);
        // A cancel reports only onCancel, while a programmatic close reports onDismiss. The
        // content view is detached afterwards so it can be added again on the next show.
        if (!this.canceled && this.eventListener != null) {
            this.eventListener.onDismiss(dialogInterface);
        }
        if (this.contentView != null) {
            this.container.removeView(this.contentView);
            this.contentView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Resets the cancel flag so each showing starts out treated as a plain dismiss.
        this.canceled = false;
        this.updateVisibility(true);
        if (this.eventListener != null) {
            this.eventListener.onShow(dialogInterface);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed;
        if (this.isModal()) {
            // A modal dialog consumes every touch and cancels only on release when cancelable.
            if (event.getAction() == MotionEvent.ACTION_UP && this.isCancelable()) {
                this.cancel();
            }
            consumed = true;
        } else {
            // non-modal dialogs pass touches through to the activity
            consumed = ActivityUtils.getActivity(this.context).dispatchTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Cancelable also controls cancelling on outside touches, and the field mirrors it for
        // onTouchEvent.
        super.setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public void setContentView(View view) {
        // Replaces any previous child so the container holds a single content view.
        this.container.removeAllViews();
        this.container.addView(view);
        this.contentView = view;
    }
}
