/*
 * Shows short messages in one of two ways. Options marked custom become a platform Toast through
 * CompatToast. All others become a view added to a caller's RelativeLayout that slides in, stays
 * for the duration and fades out. In-layout toasts are kept in activeToasts, one per layout, so a
 * second obtain for that layout updates the existing view. After obtain, display starts the show
 * animation and schedules hideTask. hide plays the exit animation, and onHideFinished calls
 * dismiss, which detaches the view, cancels the Toast and drops the registry entry.
 */
package com.evdavex.stable.animation2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.sheet.AnimationEndListener;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.web2.AppLifecycle;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.util.Hashtable;

public class ToastController {
    /**
     * Computed once at class load: 80dp from the top or bottom edge and 18dp on each side for
     * in-layout toasts.
     */
    static int verticalOffset = UZCoreUtil.dipToPix(80);
    static int horizontalMargin = UZCoreUtil.dipToPix(18);
    /**
     * Keyed by the layout's hashCode. It holds only in-layout controllers, because obtain never
     * registers a CompatToast.
     */
    static Hashtable<Integer, ToastController> activeToasts = new Hashtable<Integer, ToastController>();

    /**
     * Shows the message as a platform Toast. The static current field holds the last one shown, so
     * each new one cancels the previous.
     */
    static class CompatToast extends ToastController {
        Context context;
        private static Toast current;

        CompatToast(Context context, ToastOptions options) {
            super(options);
            this.context = context;
        }

        static void replaceCurrent(Toast toast) {
            cancelCurrent();
            current = toast;
        }

        static void cancelCurrent() {
            if (current != null) {
                current.cancel();
            }
            current = null;
        }

        /**
         * Durations above 2000 ms choose LENGTH_LONG and all others, zero included, LENGTH_SHORT,
         * so 3000 gives long and 2000 short. Position 2 sits 60dp from the top, 1 is centred with
         * a -10dp offset, and any other value sits 80dp from the bottom.
         */
        @Override
        public void display() {
            ToastOptions opt = this.options;
            Toast androidToast = Toast.makeText(context, opt.text, opt.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            androidToast.setText(options.text);
            int gravity = Gravity.BOTTOM;
            int offset = UZCoreUtil.dipToPix(80);
            if (options.gravity == 2) {
                gravity = Gravity.TOP;
                offset = UZCoreUtil.dipToPix(60);
            } else if (options.gravity == 1) {
                gravity = Gravity.CENTER;
                offset = -UZCoreUtil.dipToPix(10);
            }
            androidToast.setGravity(gravity, 0, offset);
            replaceCurrent(androidToast);
            androidToast.show();
        }
    }


    /**
     * Position codes match applyPosition. custom is fixed at construction because it decides which
     * kind obtain builds.
     */
    public static class ToastOptions {
        public int gravity;
        public String text;
        public int duration;
        public final boolean custom;

        public ToastOptions(boolean custom) {
            this.custom = custom;
        }
    }

    private View view;
    protected ToastOptions options;
    /**
     * Created in obtain and never shown here. setText keeps it in step, and dismiss cancels it.
     */
    private Toast toast;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * view must be non-null because its context builds the animations.
     */
    private ToastController(Toast toast, View view, ToastOptions options, Integer key) {
        this.toast = toast;
        this.options = options;
        this.view = view;
        this.key = key;
        initAnimations(view.getContext());
    }

    private ToastController(ToastOptions options) {
        super();
        this.options = options;
    }

    /**
     * A duration of zero or less becomes 2000 ms. Any pending hideTask is removed before a new one
     * is posted, so calling display again restarts the countdown. For example, 3000 ms and then a
     * second call 1000 ms later hides 3000 ms after that second call.
     */
    public void display() {
        if (options.duration <= 0) {
            options.duration = 2000;
        }
        showAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnded() {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        onHideFinished();
                    }

                });
            }
        });
        MainThread.removeCallback(hideTask);
        MainThread.postDelayed(hideTask, options.duration);
        view.startAnimation(showAnimation);

    }

    public final void setDuration(int duration) {
        options.duration = duration;
    }

    public final void setText(String text) {
        if (toast != null) {
            toast.setText(text);
        }
        if (view instanceof ToastLayout) {
            ((ToastLayout) view).setMessage(text);
        }
    }

    public final void setPosition(int position) {
        if (options.gravity == position) {
            return;
        }
        this.options.gravity = position;
        applyPosition(view, position);
    }

    /**
     * Returns the toast attached to the given layout, updated with the options, or creates one.
     * Custom options always produce a system toast.
     */
    public static ToastController obtain(RelativeLayout layout, ToastOptions options) {
        Context context = layout.getContext();
        Integer key = layout.hashCode();
        ToastController existing = activeToasts.get(key);
        // A custom request removes this layout's in-layout toast, if any, and returns an
        // unregistered CompatToast.
        if (options.custom) {
            if (existing != null) {
                existing.dismiss();
            }
            return new CompatToast(context, options);
        }
        // A non-custom request first cancels any platform toast shown through CompatToast, so the
        // two kinds do not overlap.
        CompatToast.cancelCurrent();
        if (existing != null) {
            existing.setDuration(options.duration);
            existing.setPosition(options.gravity);
            existing.setText(options.text);
            return existing;
        }
        // The platform Toast is created to borrow its view. When getView returns null, a
        // ToastLayout with the same text is used instead.
        Toast androidToast = Toast.makeText(context, options.text, Toast.LENGTH_SHORT);
        androidToast.setText(options.text);
        View toastView = androidToast.getView();
        if (toastView == null) {
            toastView = ToastLayout.create(context, options.text);
        }
        if (toastView != null) {
            applyPosition(toastView, options.gravity);
            layout.addView(toastView);
        }
        ToastController controller = new ToastController(androidToast, toastView, options, key);
        activeToasts.put(key, controller);
        return controller;
    }

    /**
     * Repeated calls return at once because of the dismissed flag. A hideTask that fires after
     * dismissal also stops, since hide checks the same flag. view is nulled only when it had a
     * parent.
     */
    public void dismiss() {
        if (isCancelled()) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            view = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        activeToasts.remove(key);
        setCancelled(true);
    }

    private Runnable hideTask = new Runnable() {
        public void run() {
            hide();
        }
    };

    /**
     * If the view is on screen it fades out over 150 ms before onHideFinished runs; otherwise
     * onHideFinished is posted straight away.
     */
    private void hide() {
        if (isCancelled()) {
            return;
        }
        hideRequested = true;
        if (view.isShown()) {
            hideAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnded() {
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            onHideFinished();
                        }

                    });
                }
            });
            view.startAnimation(hideAnimation);
        } else {
            MainThread.post(new Runnable() {

                @Override
                public void run() {
                    onHideFinished();
                }

            });
        }
    }

    /**
     * Both animation ends lead here, but only a hide that has set hideRequested dismisses. This
     * keeps a show animation that ends early from removing the toast.
     */
    private void onHideFinished() {
        if (hideRequested) {
            dismiss();
        }
    }

    private boolean hideRequested;
    /**
     * The activeToasts key this controller was registered under.
     */
    private Integer key;
    private boolean dismissed;

    /**
     * Every position is centred horizontally with 18dp side margins. Code 2 pins the view to the
     * top with an 80dp margin, 1 centres it, and any other value pins it to the bottom with an
     * 80dp margin.
     */
    private static final void applyPosition(View view, int position) {
        RelativeLayout.LayoutParams params = LayoutParamsFactory.relativeParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (position == 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.topMargin = verticalOffset;
        } else if (position == 1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.bottomMargin = verticalOffset;
        }
        params.leftMargin = params.rightMargin = horizontalMargin;
        view.setLayoutParams(params);
    }

    /**
     * Entry fades from 30% to full while sliding up from 120 pixels below, over 300 ms with an
     * overshoot interpolator, so the toast passes its spot slightly before settling.
     */
    private void initAnimations(Context context) {
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(150);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 120, 0);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(translateAnimation);
        set.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.overshoot_interpolator));
        showAnimation = set;
        showAnimation.setDuration(300);
    }

    public boolean isCancelled() {
        return dismissed;
    }

    private void setCancelled(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Runs on the main thread with the application context. Gravity 0 puts the toast 80dp from the
     * bottom, and duration 0 means LENGTH_SHORT.
     */
    public static void showMessage(final String message) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastOptions options = new ToastOptions(true);
                options.text = message;
                CompatToast toast = new CompatToast(AppLifecycle.requireInstance().getAppContext(), options);
                toast.display();
            }
        });
    }

    /**
     * Fallback toast view: one white, centred line with 10dp side and 12dp top and bottom margins,
     * on a translucent black background with 20-pixel corners.
     */
    private static class ToastLayout extends LinearLayout {

        private TextView messageView;

        static ToastLayout create(Context context, String text) {
            ToastLayout layout = new ToastLayout(context);
            layout.setMessage(text);
            return layout;
        }

        void setMessage(String msg) {
            messageView.setText(msg);
        }

        public ToastLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            messageView = new TextView(context);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            messageView.setTextColor(Color.WHITE);
            FontManager.setTextSize(messageView, 14f, false);
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            int hPadding = AppEnvironment.dpToPx(10);
            int vPadding = AppEnvironment.dpToPx(12);
            params.leftMargin = params.rightMargin = hPadding;
            params.bottomMargin = params.topMargin = vPadding;
            messageView.setLayoutParams(params);
            addView(messageView);

            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xA0000000, 0xA0000000});
            drawable.setCornerRadius(20);
            setBackground(drawable);
        }

    }

}
