/*
 * A centred, translucent dark box with an indeterminate spinner above an optional title and
 * subtitle, shown over its parent with an entry animation and detached from it after an exit
 * animation. setAnimationStyle must run before show or hide, since it is the only place the two
 * animations are assigned. hide sets the hiding flag and starts the exit animation. onAnimationEnd
 * sees the flag, hides the view and detaches it through removeFromParent, which clears the flag
 * again.
 */
package com.evdavex.stable.animation2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class LoadingView extends RelativeLayout {

    private LinearLayout container;
    private Animation showAnim;
    private Animation hideAnim;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * True from hide until removeFromParent or show; it tells onAnimationEnd that the animation
     * that just ended was the exit one.
     */
    private boolean hiding;
    /**
     * Posted by onAnimationEnd so the detach runs after that callback returns, not inside it.
     */
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            removeFromParent();
        }
    };
    private ProgressBar spinner;

    public LoadingView(Context ctx) {
        super(ctx);
        container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);

        // The box is a fixed 140dp square with 20dp padding on every side, so the 40dp spinner and
        // both text lines share the remaining 100dp of height.
        int size = UZCoreUtil.dipToPix(140);
        RelativeLayout.LayoutParams params = LayoutParamsFactory.relativeParams(size, size);
        params.addRule(CENTER_IN_PARENT, TRUE);
        container.setLayoutParams(params);
        this.addView(container);
        // Equal start and end colours make the gradient a solid black at alpha 0xB4, so the
        // content behind stays partly visible. The corner radius is 10 pixels.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xB4000000, 0xB4000000});
        drawable.setCornerRadius(10);
        container.setBackground(drawable);

        int hPadding = UZCoreUtil.dipToPix(20);
        container.setPadding(hPadding, hPadding, hPadding, hPadding);

        spinner = new ProgressBar(ctx);
        spinner.setIndeterminate(true);

        int spinnerSize = UZCoreUtil.dipToPix(40);
        LinearLayout.LayoutParams params0 = LayoutParamsFactory.linearParams(spinnerSize, spinnerSize);
        params0.gravity = Gravity.CENTER;
        params0.weight = 1;
        params0.bottomMargin = UZCoreUtil.dipToPix(5);
        spinner.setLayoutParams(params0);
        spinner.setMinimumHeight(10);
        container.addView(spinner);

        // The title starts GONE and appears only once setTexts receives a non-empty title.
        titleView = new TextView(ctx);
        titleView.setTextColor(Color.WHITE);
        FontManager.setTextSize(titleView, 17f, false);
        titleView.setVisibility(GONE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params2 = LayoutParamsFactory.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = UZCoreUtil.dipToPix(5);
        params2.weight = 1;
        titleView.setLayoutParams(params2);
        container.addView(titleView);

        subtitleView = new TextView(ctx);
        LinearLayout.LayoutParams params3 = LayoutParamsFactory.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.topMargin = UZCoreUtil.dipToPix(5);
        params3.weight = 1;
        subtitleView.setLayoutParams(params3);
        subtitleView.setTextColor(Color.WHITE);
        FontManager.setTextSize(subtitleView, 14f, false);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(subtitleView);
    }

    /**
     * For the exit animation the view is first made invisible, so it does not return to full size
     * and opacity once the animation stops, and then the detach is posted. If MainThread.post
     * returns false, the view is detached at once instead.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (hiding) {
            setVisibility(View.INVISIBLE);
            if (!MainThread.post(hideTask)) {
                removeFromParent();
            }
        }
    }

    /**
     * With no parent the hierarchy is left alone, but hiding is still reset.
     */
    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);
        }
        hiding = false;
    }

    /**
     * Resetting hiding first means an exit animation replaced here does not detach the view when
     * its end callback fires.
     */
    public void show() {
        hiding = false;
        bringToFront();
        setVisibility(View.VISIBLE);
        startAnimation(showAnim);
    }

    /**
     * When the view is not shown (it or an ancestor is hidden, or it is not attached to a window),
     * it is detached at once rather than relying on an animation it cannot display.
     */
    public void hide() {
        if (getParent() == null) {
            return;
        }
        if (!isShown()) {
            setVisibility(View.INVISIBLE);
            removeFromParent();
            return;
        }
        hiding = true;
        startAnimation(hideAnim);
    }

    /**
     * Key 2 selects a plain fade. Any other value selects a scale plus fade around the box centre.
     * For example, entry shrinks from 150% to 100% while fading from half to full opacity, and
     * exit shrinks to 40% while fading from full to half. Both run for 250 ms.
     */
    public void setAnimationStyle(int animKey) {
        if (2 == animKey) {
            showAnim = new AlphaAnimation(0f, 1);
            hideAnim = new AlphaAnimation(1, 0);
        } else {
            showAnim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            hideAnim = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0.5f);

            AnimationSet showAnimSet = new AnimationSet(true);
            AnimationSet hideAnimSet = new AnimationSet(true);

            showAnimSet.addAnimation(alphaAnimation);
            showAnimSet.addAnimation(showAnim);

            hideAnimSet.addAnimation(alphaAnimation2);
            hideAnimSet.addAnimation(hideAnim);

            showAnim = showAnimSet;
            hideAnim = hideAnimSet;
        }
        showAnim.setDuration(250);
        hideAnim.setDuration(250);
    }

    /**
     * A clickable view consumes the touches that reach it, so passing true stops taps inside its
     * bounds from reaching views beneath.
     */
    public void setTouchable(boolean touchable) {
        setClickable(touchable);
    }

    public void showProgress() {
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * A line shows its text when the string is non-empty per StringUtils.isEmpty. Otherwise it
     * becomes GONE, taking no space, so the weighted children left share the box height.
     */
    public void setTexts(String title, String subtitle) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            if (!titleView.isShown()) {
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            if (!subtitleView.isShown()) {
                subtitleView.setVisibility(View.VISIBLE);
            }
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

}
