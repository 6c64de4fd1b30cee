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

/**
 * Full-screen transparent window that hosts one content view inside a container and tracks whether
 * the last dismissal was a cancel.
 */
public class DialogWindow extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    /**
     * Set by onCancel and reset by onShow; it keeps a cancel from also reporting a close.
     */
    private boolean canceled = false;
    private BaseView container;
    private Context context;
    private View contentView;
    private int backdropColor = 0x99000000;
    /**
     * Matches the default backdrop alpha: 0x99 is 153, and 153 / 255 = 0.6.
     */
    private float dimAmount = 0.6f;
    private boolean cancelable = true;
    private DialogEventListener eventListener;
    private boolean modal = false;

    public DialogWindow(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        this.setOnCancelListener(this);
        this.setCancelable(true);
        this.container = new BaseView(context);
        container.setInsetMode(2);
        container.setTouchMode(2);
        container.setFocusable(false);
        container.setFocusableInTouchMode(false);
        // Keeps content clear of the navigation bar, since the window spans the whole screen.
        container.setBottomInset(ScreenBars.getNavigationBarHeight(context));
        this.applyWindowStyle();
    }

    /**
     * A non-modal dialog gets no dim, and the container's touch mode follows modality.
     */
    private void applyDim(boolean param1Boolean) {
        this.container.setTouchMode(param1Boolean ? 2 : 0);
        Window window = this.getWindow();
        if (window != null) {
            float f = param1Boolean ? this.dimAmount : 0.0f;
            window.setDimAmount(f);
        }
    }

    private void applyWindowStyle() {
        Window window = this.getWindow();
        if (window != null) {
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

    private void updateVisibility(boolean param1Boolean) {
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final boolean isModal() {
        return this.modal;
    }

    /**
     * The dim is applied only here, so a backdrop change made while showing takes effect on the
     * next show.
     */
    public final void showAsModal(boolean param1Boolean) {
        this.modal = param1Boolean;
        this.applyDim(param1Boolean);
        super.show();
    }

    /**
     * Only the alpha channel is used, as the dim amount; for example, alpha 0x80 gives 128 / 255 ≈
     * 0.5.
     */
    public final void setBackdropColor(int param1Int) {
        this.backdropColor = param1Int;
        this.dimAmount = Color.alpha(param1Int) / 255.0F;
    }

    public final void setEventListener(DialogEventListener param1DialogEventListener) {
        this.eventListener = param1DialogEventListener;
    }

    @Override
    public void onCancel(DialogInterface param1DialogInterface) {
        this.canceled = true;
        if (this.eventListener != null) {
            this.eventListener.onCancel(param1DialogInterface);
        }
    }

    @Override
    protected void onCreate(Bundle param1Bundle) {
        super.onCreate(param1Bundle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is installed once as the real window content; the overridden
        // setContentView only swaps its child.
        super.setContentView(this.container, params);
    }

    @Override
    public void onDismiss(DialogInterface param1DialogInterface) {
        this.updateVisibility(false);
        // After a cancel, only the cancel event is reported, not a close.
        if (!this.canceled && this.eventListener != null) {
            this.eventListener.onDismiss(param1DialogInterface);
        }
        // Detaches the content so the same view can be added again on the next show.
        if (this.contentView != null) {
            this.container.removeView(this.contentView);
            this.contentView = null;
        }
    }

    @Override
    public boolean onKeyDown(int param1Int, KeyEvent param1KeyEvent) {
        return super.onKeyDown(param1Int, param1KeyEvent);
    }

    @Override
    public boolean onKeyUp(int param1Int, KeyEvent param1KeyEvent) {
        return super.onKeyUp(param1Int, param1KeyEvent);
    }

    @Override
    public void onShow(DialogInterface param1DialogInterface) {
        this.canceled = false;
        this.updateVisibility(true);
        if (this.eventListener != null) {
            this.eventListener.onShow(param1DialogInterface);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent param1MotionEvent) {
        boolean bool2;
        if (this.isModal()) {
            // A modal dialog consumes every touch and cancels only on release when cancelable.
            if (param1MotionEvent.getAction() == MotionEvent.ACTION_UP && this.isCancelable()) {
                this.cancel();
            }
            bool2 = true;
        } else {
            // non-modal dialogs pass touches through to the activity
            bool2 = ActivityUtils.getActivity(this.context).dispatchTouchEvent(param1MotionEvent);
        }
        return bool2;
    }

    @Override
    public void setCancelable(boolean param1Boolean) {
        // Outside-touch cancelling follows the same flag, and the field lets onTouchEvent read it.
        super.setCancelable(param1Boolean);
        super.setCanceledOnTouchOutside(param1Boolean);
        this.cancelable = param1Boolean;
    }

    @Override
    public void setContentView(View param1View) {
        // Keeps at most one content view in the container.
        this.container.removeAllViews();
        this.container.addView(param1View);
        this.contentView = param1View;
    }
}
