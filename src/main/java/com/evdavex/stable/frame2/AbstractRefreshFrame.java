/*
 * Wraps one page's web view in a frame that adds a thin progress bar, pull-to-refresh settings and
 * one-shot transition animations. Subclasses supply the web view, the loading and the refresh
 * behaviour through the abstract methods, while this class keeps the shared flags (ready, busy,
 * refreshing, auto refresh) that the pager and other callers query. Refresh lifecycle calls go to
 * an optional PullRefreshListener, and notifyRefreshing also reports success to the stored module
 * context. Animation completion goes from onAnimationEnd through endRunnable to the single stored
 * AnimationEndListener, which playTransition uses to clear busy and apply the final margins.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.evdavex.stable.sheet.AnimationEndListener;
import com.evdavex.stable.page.TransitionConfig;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.web2.AlertSpec;
import com.evdavex.stable.web2.LayoutSpec;
import com.evdavex.stable.web2.PageState;
import com.evdavex.stable.widget3.ProgressIndicator;
import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public abstract class AbstractRefreshFrame extends FrameLayout implements ParentView {

    private PageState frameState;
    private LayoutSpec eventListener;
    private PullRefreshListener refreshListener;
    private UZModuleContext moduleContext;
    private AnimationEndListener animationEndCallback;
    private ProgressIndicator progressBar;
    private AlertSpec pullConfig;
    /**
     * Set only through setRefreshing; the pager's getRefreshingPages reads it.
     */
    private boolean refreshing;
    private boolean ready;
    /**
     * Auto-refresh setting, read by subclasses through isKeepRefreshing.
     */
    private boolean keepRefreshing;
    /**
     * Set while a transition plays; playTransition ignores new requests until its end callback
     * clears it.
     */
    private boolean busy;
    /**
     * Tracks whether the bar is shown, so updateProgress changes visibility only when it has to.
     */
    private boolean progressVisible;
    private boolean overScroll;
    private boolean inverted;
    /**
     * Posted by onAnimationEnd so that the end callback runs on a later pass of the message queue,
     * after onAnimationEnd has returned.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            runEndCallback();
        }
    };

    public void setInverted(boolean enable) {
        inverted = enable;
    }

    public final void focusContent() {
        UZWebView webView = getWebView();
        if (webView == null) {
            return;
        }

        if (webView.isFocused()) {
            return;
        }

        webView.requestFocus();
    }

    public final PageState getFrameState() {
        return frameState;
    }

    public final LayoutSpec getEventListener() {
        return eventListener;
    }

    /**
     * Each notify method does nothing when no refresh listener has been set.
     */
    protected void notifyStateChange(int state) {
        if (refreshListener != null) {
            refreshListener.onStateChange(state);
        }
    }

    public void setOverScroll(boolean enabled) {
        overScroll = enabled;
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Ignores the request while another transition is running. The callback clears busy, shifts
     * the margins only when the transition both moves and has an offset, clears the finished
     * animation and reports success with an empty JSON object.
     */
    public final void playTransition(final TransitionConfig transition) {
        if (isBusy()) {
            return;
        }

        setBusy(true);

        Animation animation = transition.createAnimation();
        setAnimationEndCallback(new AnimationEndListener() {
            @Override
            public void onAnimationEnded() {
                setBusy(false);
                if (transition.shouldMove() && transition.hasOffset()) {
                    adjustMargins(transition.offsetX, transition.offsetY);
                }
                clearAnimation();
                transition.success(new JSONObject(), true);
            }
        });
        startAnimation(animation);
    }

    /**
     * Scales a 0 to 100 percentage to the bar's 0 to 10000 range with integer math: 37 becomes
     * 10000 * 37 / 100 = 3700. A value of 100 or more fills the bar and hides it; lower values
     * show it first if it is hidden. Nothing happens until applyPullConfig has created the bar.
     */
    public final void updateProgress(int progress) {
        if (progressBar != null) {
            if (progress >= 100) {
                progressBar.setProgress(10000);
                progressBar.setVisibility(View.GONE);
                progressVisible = false;
            } else {
                if (!progressVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressVisible = true;
                }

                progressBar.setProgress(10000 * progress / 100);
            }
        }
    }

    public final void setAnimationEndCallback(AnimationEndListener callback) {
        this.animationEndCallback = callback;
    }

    public final void setFrameState(PageState windowState) {
        this.frameState = windowState;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void finishProgress() {
        updateProgress(100);
    }

    public final void setEventListener(LayoutSpec eventListener) {
        this.eventListener = eventListener;
    }

    public final void clearState() {
    }

    protected void setModuleContext(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    public void setAutoRefresh(boolean enabled) {
        keepRefreshing = enabled;
    }

    /**
     * A null spec is ignored and the previous one kept. A text-type spec only enables pull refresh
     * and creates no bar. Otherwise the bar is created once, full width and alertSpec.height dp
     * tall, then hidden at once through updateProgress(100); later calls store the new spec but
     * keep the existing bar.
     */
    public final void applyPullConfig(AlertSpec alertSpec) {
        if (alertSpec == null) {
            return;
        }

        this.pullConfig = alertSpec;

        if (alertSpec.isTextType()) {
            setRefreshable(true);
            return;
        }

        if (progressBar == null) {
            progressBar = new ProgressIndicator(getContext(), alertSpec.color);
            LayoutParams layoutParams = LayoutParamsFactory.createFrameParams(
                    LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(alertSpec.height));
            progressBar.setLayoutParams(layoutParams);
            addView(progressBar);
            updateProgress(100);
        }
    }

    public void setRefreshListener(PullRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Reports success with an empty string to the context stored by setModuleContext; nothing
     * happens without one.
     */
    protected void notifySuccess() {
        if (moduleContext != null) {
            moduleContext.success("", true, false);
        }
    }

    protected void notifyForceRefresh() {
        if (refreshListener != null) {
            refreshListener.onForceRefresh();
        }
    }

    /**
     * Module success is reported before the listener hears that refreshing has started.
     */
    protected void notifyRefreshing() {
        notifySuccess();
        if (refreshListener != null) {
            refreshListener.onRefreshing();
        }
    }

    protected void notifyRelease() {
        if (refreshListener != null) {
            refreshListener.onRelease();
        }
    }

    // shifts the frame by the given offset, keeping it sized against the parent's bounds
    private void adjustMargins(int offsetX, int offsetY) {
        // The parent's right and bottom edges serve as its width and height.
        View parentView = (View) getParent();
        int parentWidth = parentView.getRight();
        int parentHeight = parentView.getBottom();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int margeLeft = layoutParams.leftMargin + offsetX;
        int margeTop = layoutParams.topMargin + offsetY;
        // Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT count as the full parent
        // size.
        int width = layoutParams.width < 0 ? parentWidth : layoutParams.width;
        int height = layoutParams.height < 0 ? parentHeight : layoutParams.height;

        int frameRight = margeLeft + width;
        // Example: parent width 1080, full width, leftMargin 0 and offsetX 100 give frameRight
        // 1180, so rightMargin becomes -100 and the frame moves right at full width; a 500 px
        // frame moved to left 300 ends at 800 and gets rightMargin 0.
        if (frameRight > parentWidth || width == parentWidth) {
            layoutParams.rightMargin = parentWidth - frameRight;
        } else {
            layoutParams.rightMargin = 0;
        }

        int frameBottom = margeTop + height;
        if (frameBottom > parentHeight || height == parentHeight) {
            layoutParams.bottomMargin = parentHeight - frameBottom;
        } else {
            // When the bottom edge would land exactly at 0, the top margin is moved down by 1 px.
            if (frameBottom == 0) {
                margeTop = margeTop + 1;
            }
            layoutParams.bottomMargin = 0;
        }

        layoutParams.topMargin = margeTop;
        layoutParams.leftMargin = margeLeft;
        setLayoutParams(layoutParams);
    }

    /**
     * Clears the listener after one call, so each stored callback fires at most once.
     */
    private void runEndCallback() {
        if (animationEndCallback != null) {
            animationEndCallback.onAnimationEnded();
            setAnimationEndCallback(null);
        }
    }

    public AbstractRefreshFrame(Context context) {
        super(context);
    }

    public abstract boolean canRefresh();

    public abstract String getPageTitle();

    public abstract com.uzmap.pkg.uzcore.a getWebView();

    protected final boolean isKeepRefreshing() {
        return keepRefreshing;
    }

    public abstract String getUrl();

    public abstract void loadContent(com.uzmap.pkg.uzcore.a webView, String src);

    public abstract void loadUrlWithCallback(String url, LoadOptions loadOptions);

    public abstract void evaluateScript(String scriptId, String jsStr);

    public abstract void setRefreshable(boolean enabled);

    public final boolean isBusy() {
        return busy;
    }

    public final boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public abstract void onContentReady();

    public abstract void onResumeView();
    public abstract void onDetach();

    public final AlertSpec getPullConfig() {
        return pullConfig;
    }

    /**
     * Active only when a state has been set and it is not hidden; a frame with no state counts as
     * inactive.
     */
    public final boolean isFrameActive() {
        return frameState != null && !frameState.isHidden();
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        // If the runnable cannot be posted, the callback runs immediately instead.
        if (!post(endRunnable)) {
            runEndCallback();
        }
    }

    public abstract void updateChildView(View childView, boolean keepRefreshing, boolean refreshing);
}
