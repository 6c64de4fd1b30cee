/*
 * Bottom-anchored dialog that hosts a PickerLayout. It slides the layout up from below when shown
 * and slides it down before really closing. setContentView must be given a PickerLayout before
 * show or dismiss, since the window height and both animations use it. dismiss only starts the
 * exit animation; DismissEndListener then calls dismissWithoutAnimation, which runs the Dialog's
 * own dismiss. Touches reaching the dialog and back presses are consumed, and releasing back acts
 * as a click on the layout's left button.
 */
package com.evdavex.stable.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class PickerDialog extends Dialog implements DialogInterface.OnShowListener {

    /**
     * Adapts AnimationListener so subclasses implement only the end callback; the start and repeat
     * callbacks are final no-ops.
     */
    abstract class AnimationEnd implements Animation.AnimationListener {
        public abstract void onAnimationFinished();

        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationEnd(Animation animation) {
            onAnimationFinished();
        }

        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationStart(Animation animation) {
        }
    }

    private PickerLayout content;

    private Animation createShowAnimation() {
        // The Y delta goes from 1.0 to 0.0 of the parent's height, so the content starts one full
        // parent height below its resting place and rises into it over 350 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setAnimationListener(new ShowEndListener(this));
        animation.setDuration(350);
        return animation;
    }

    private Animation createDismissAnimation() {
        // The reverse move, from rest to one parent height below, over 200 ms with deceleration;
        // its end listener performs the real dismiss.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setAnimationListener(new DismissEndListener(this));
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width, with the height fixed to the layout's total height and pinned to the
            // bottom, so the slide animations move the whole window content.
            layoutParams.height = this.content.getTotalHeight();
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    public PickerDialog(Context context) {
        // The title bar is removed, outside touches do not cancel, the background is transparent
        // and the dim behind is 0.4.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.4f);
        }

    }

    @Override // android.app.Dialog
    public void dismiss() {
        // Posted to the content view's queue so the animation starts on its thread after pending
        // work; super.dismiss is not called here.
        this.content.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PickerDialog.this.content.startAnimation(PickerDialog.this.createDismissAnimation());
            }
        });
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.app.Dialog, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key press stops the default cancel; the release is handled in
        // onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Dialog, android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        // Releasing back behaves like a click on the layout's left button instead of closing
        // directly.
        this.content.clickLeftButton();
        return true;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialog) {
        // Posted so the slide-in starts once the shown content view can run it.
        PickerDialog.this.content.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PickerDialog.this.content.startAnimation(PickerDialog.this.createShowAnimation());
            }
        });
    }

    @Override // android.app.Dialog
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override // android.app.Dialog
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // Any view that is not a PickerLayout causes a ClassCastException here, after the
        // superclass has already set it.
        this.content = (PickerLayout) contentView;
        applyWindowLayout();
    }

    // Closes the dialog right away, once the dismiss animation has finished.
    void dismissWithoutAnimation() {
        super.dismiss();
    }
}
