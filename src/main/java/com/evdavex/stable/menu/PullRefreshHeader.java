/*
 * Supplies a pull-to-refresh header to the host refresh framework. The outer RefreshHeader reports
 * sizes and forwards each lifecycle callback to a HeaderView built by onCreateView, ignoring
 * callbacks until that view exists. HeaderView shows an arrow or spinner beside a title and an
 * optional last-update line. applyState swaps the title between pull and release text and rotates
 * the arrow. onRefresh shows the spinner and loading text, and onRelease restores the arrow and
 * rewrites the update time. onSetRefreshInfo replaces colors, texts and the arrow image from
 * module arguments.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.widget3.BitmapLoader;
import com.evdavex.stable.widget3.DefaultDrawables;
import com.evdavex.stable.image2.ScaledBitmapDrawable;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.events.RefreshArgs;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class PullRefreshHeader extends RefreshHeader {
    private HeaderView headerView;

    public static RefreshHeader createHeader(String name) {
        // The header comes from the host framework's lookup by name, not from this class.
        return com.uzmap.pkg.uzcore.uzmodule.c.b().d(name);
    }

    @Override
    public int getRefreshingThreshold(Context context) {
        // Returns one toolbar height from the shared AppEnvironment, read afresh at each call.
        return AppEnvironment.getInstance().toolbarHeight;
    }

    @Override
    public int getViewHeight(Context context) {
        // Divides before multiplying, so a 1920 px screen gives 640 × 2 = 1280 and a 1000 px
        // screen gives 333 × 2 = 666.
        return (AppEnvironment.getInstance().screenHeight / 3) * 2;
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        // Builds the view once and returns the same instance on later calls, even when a different
        // Context is passed.
        if (this.headerView == null) {
            this.headerView = new HeaderView(context);
        }
        return this.headerView;
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onForceRefresh() {
        // Each forwarding callback copies the field to a local and does nothing when no view has
        // been created yet.
        HeaderView header = this.headerView;
        if (header != null) {
            header.forceRefresh();
        }
    }

    @Override
    public void onRefresh() {
        HeaderView header = this.headerView;
        if (header != null) {
            header.showLoading();
        }
    }

    @Override
    public void onRelease() {
        HeaderView header = this.headerView;
        if (header != null) {
            header.resetState();
        }
    }

    @Override
    public void onScrollY(int scrollY) {
        HeaderView header = this.headerView;
        if (header != null) {
            header.onScroll(scrollY);
        }
    }

    @Override
    public void onSetRefreshInfo(UZModuleContext moduleContext) {
        HeaderView header = this.headerView;
        if (header != null) {
            // The module context passed in must be a RefreshArgs; any other type throws
            // ClassCastException.
            header.applyRefreshInfo((RefreshArgs) moduleContext);
        }
    }

    @Override
    public void onSetVisibility(int visibility) {
        HeaderView header = this.headerView;
        if (header != null) {
            header.setVisibility(visibility);
        }
    }

    @Override
    public void onStateChange(int state) {
        HeaderView header = this.headerView;
        if (header != null) {
            header.applyState(state);
        }
    }

    /**
     * All child views are created in the constructor, so every setter below relies on them being
     * non-null.
     */
    class HeaderView extends RelativeLayout {
        /**
         * Id 273 is given to the text column so that the icon box can be placed LEFT_OF it; this
         * field holds the same value.
         */
        final int contentId;
        private int backgroundColor;
        private ImageView arrowView;
        private String loadingText;
        private ProgressBar progressBar;
        private String pullText;
        private String releaseText;
        private RotateAnimation rotateDownAnim;
        private RotateAnimation rotateUpAnim;
        private boolean showUpdateTime;
        private TextView timeView;
        private int textColor;
        private TextView titleView;
        private String updateTimeText;

        private void setArrowVisibility(int visibility) {
            this.arrowView.setVisibility(visibility);
            // Hiding the arrow also clears its animation, because a fill-after rotation would
            // otherwise keep its end pose when the arrow reappears.
            if (visibility == View.GONE) {
                this.arrowView.clearAnimation();
            }
        }

        private void setProgressVisibility(int visibility) {
            this.progressBar.setVisibility(visibility);
        }

        private void setTextColor(int color) {
            this.titleView.setTextColor(color);
            this.timeView.setTextColor(color);
        }

        private void setTitleVisibility(int visibility) {
            this.titleView.setVisibility(visibility);
        }

        /**
         * Shows the update-time line and resets the arrow to the default image, because null makes
         * setArrowDrawable fall back to DefaultDrawables.
         */
        public void forceRefresh() {
            setUpdateTimeVisible(true);
            setVisibility(View.VISIBLE);
            setArrowDrawable(null);
        }

        /**
         * Loading state: the arrow is hidden and its rotation cleared, the spinner is shown, and
         * the title shows the loading text.
         */
        public void showLoading() {
            setArrowVisibility(View.GONE);
            setProgressVisibility(View.VISIBLE);
            setTitleVisibility(View.VISIBLE);
            showLoadingText();
        }

        /**
         * Idle state: the arrow is visible and the spinner hidden. The update time is rewritten
         * when that line is enabled, and the title returns to the pull text.
         */
        public void resetState() {
            setArrowVisibility(View.VISIBLE);
            setProgressVisibility(View.GONE);
            applyUpdateTime();
            showPullText();
        }

        private void startArrowAnimation(int state) {
            ImageView imageView = this.arrowView;
            RotateAnimation rotateAnimation = null;
            imageView.clearAnimation();
            // State 0 plays the rotation from -180 back to 0, and state 1 the rotation from 0 to
            // -180. Any other value only clears the current animation.
            if (state == 0) {
                rotateAnimation = this.rotateUpAnim;
            } else if (state == 1) {
                rotateAnimation = this.rotateDownAnim;
            }
            if (rotateAnimation != null) {
                this.arrowView.startAnimation(rotateAnimation);
            }
        }

        private void applyUpdateTime() {
            // Does nothing while the line is disabled. Otherwise it shows the configured text, or,
            // when none was given, the last-update label plus the current time formatted by
            // UZCoreUtil.
            if (this.showUpdateTime) {
                String text = this.updateTimeText;
                if (text == null) {
                    text = UiStrings.lastUpdateLabel + ": " + UZCoreUtil.formatDate(System.currentTimeMillis());
                }
                this.timeView.setText(text);
            }
        }

        private void setReleaseText(String text) {
            this.releaseText = text;
            showReleaseText();
        }

        private void showLoadingText() {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.loadingText);
        }

        private void showReleaseText() {
            this.titleView.setText(this.releaseText);
            this.titleView.setVisibility(View.VISIBLE);
        }

        /**
         * State 1 shows the release text and turns the arrow; every other state shows the pull
         * text and turns it back. Each call restarts the animation, so repeating a state replays
         * it.
         */
        public void applyState(int state) {
            setArrowVisibility(View.VISIBLE);
            setProgressVisibility(View.GONE);
            if (state == 1) {
                showReleaseText();
                startArrowAnimation(1);
                return;
            }
            showPullText();
            startArrowAnimation(0);
        }

        private void setPullText(String text) {
            this.pullText = text;
            showPullText();
        }

        private void setLoadingText(String text) {
            this.loadingText = text;
            showLoadingText();
        }

        private void setUpdateTime(String text) {
            this.updateTimeText = text;
        }

        private void showPullText() {
            this.titleView.setText(this.pullText);
            this.titleView.setVisibility(View.VISIBLE);
        }

        /**
         * Order matters. setReleaseText and setLoadingText each display their text, and
         * setPullText runs last so the title ends on the pull text. setUpdateTime only stores its
         * text. setUpdateTimeVisible displays that text only when visibility actually changes.
         */
        public void applyRefreshInfo(RefreshArgs refreshArgs) {
            setTextColor(refreshArgs.textColor);
            setBackgroundColor(refreshArgs.backgroundColor);
            setReleaseText(refreshArgs.releaseText);
            setLoadingText(refreshArgs.loadingText);
            setUpdateTime(refreshArgs.updateTime);
            setUpdateTimeVisible(refreshArgs.showUpdateTime);
            setPullText(refreshArgs.pullText);
            setArrowImage(refreshArgs.arrowImage);
        }

        private void setArrowDrawable(Drawable drawable) {
            // A null drawable falls back to the default refresh drawable. If that is also null,
            // the current image stays.
            if (drawable == null) {
                drawable = DefaultDrawables.getRefreshDrawable(getContext());
            }
            if (drawable != null) {
                this.arrowView.setImageDrawable(drawable);
            }
        }

        private void setArrowImage(String path) {
            ScaledBitmapDrawable scaledBitmapDrawable;
            // A path that yields no bitmap leads to null and therefore to the default arrow.
            Bitmap bitmap = BitmapLoader.loadBitmap(path);
            if (bitmap != null) {
                scaledBitmapDrawable = new ScaledBitmapDrawable(getResources(), bitmap);
            } else {
                scaledBitmapDrawable = null;
            }
            setArrowDrawable(scaledBitmapDrawable);
        }

        private void setUpdateTimeVisible(boolean visible) {
            int visibility;
            // Acts only on a change of visibility. Turning the line on first writes the stored
            // update text, or a generated last-update label, before showing it.
            if (this.showUpdateTime != visible) {
                this.showUpdateTime = visible;
                TextView textView = this.timeView;
                if (visible) {
                    String text = this.updateTimeText;
                    if (text == null) {
                        text = UiStrings.lastUpdateLabel + ": " + UZCoreUtil.formatDate(System.currentTimeMillis());
                    }
                    textView.setText(text);
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                textView.setVisibility(visibility);
            }
        }

        /**
         * Builds the tree: a bottom-aligned content container holds a centred vertical text column
         * with the title and a hidden time line. A 35 dp icon box sits 10 dp to the left of that
         * column and holds a hidden 25 dp indeterminate spinner and the arrow, both centred.
         */
        HeaderView(Context context) {
            super(context);
            this.contentId = 273;
            // Default ARGB colors; applyRefreshInfo overrides both.
            this.textColor = -9600871;
            this.backgroundColor = -4461415;
            this.pullText = UiStrings.pullToRefreshHint;
            this.releaseText = UiStrings.releaseToRefreshHint;
            this.loadingText = UiStrings.refreshingLabel;
            setFocusable(false);
            setBackgroundColor(this.backgroundColor);
            RelativeLayout container = new RelativeLayout(context);
            container.setFocusable(false);
            int padding = UZCoreUtil.dipToPix(5);
            container.setPadding(padding, padding, padding, padding);
            LayoutParams containerParams = LayoutParamsFactory.relative(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Aligned to the parent's bottom, the content stays at the visible edge while the
            // header is pulled.
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            container.setLayoutParams(containerParams);
            addView(container);
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setId(273);
            textLayout.setGravity(Gravity.CENTER);
            LayoutParams textLayoutParams = LayoutParamsFactory.relative(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textLayout.setLayoutParams(textLayoutParams);
            container.addView(textLayout);
            this.titleView = new TextView(context);
            this.titleView.setLayoutParams(LayoutParamsFactory.linear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.titleView.setTextColor(this.textColor);
            this.titleView.setText(this.pullText);
            FontManager.setTextSize(this.titleView, 15.0f, false);
            textLayout.addView(this.titleView);
            this.timeView = new TextView(context);
            this.timeView.setLayoutParams(LayoutParamsFactory.linear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.timeView.setTextColor(this.textColor);
            FontManager.setTextSize(this.timeView, 12.0f, false);
            this.timeView.setVisibility(View.GONE);
            textLayout.addView(this.timeView);
            RelativeLayout iconLayout = new RelativeLayout(context);
            int iconSize = UZCoreUtil.dipToPix(35);
            LayoutParams iconLayoutParams = LayoutParamsFactory.relative(iconSize, iconSize);
            iconLayoutParams.rightMargin = UZCoreUtil.dipToPix(10);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // LEFT_OF depends on the id set on textLayout above, and both views share the same
            // container.
            iconLayoutParams.addRule(RelativeLayout.LEFT_OF, 273);
            iconLayout.setLayoutParams(iconLayoutParams);
            container.addView(iconLayout);
            this.progressBar = new ProgressBar(context);
            this.progressBar.setIndeterminate(true);
            int progressSize = UZCoreUtil.dipToPix(25);
            LayoutParams progressParams = LayoutParamsFactory.relative(progressSize, progressSize);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.progressBar.setLayoutParams(progressParams);
            this.progressBar.setVisibility(View.GONE);
            iconLayout.addView(this.progressBar);
            this.arrowView = new ImageView(context);
            LayoutParams arrowParams = LayoutParamsFactory.relative();
            arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.arrowView.setLayoutParams(arrowParams);
            // Added after the spinner, so the arrow is drawn on top when both are visible.
            iconLayout.addView(this.arrowView);
            // Both animations rotate 180 degrees about the arrow's centre and hold their final pose.
            this.rotateDownAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateDownAnim.setInterpolator(new AccelerateInterpolator());
            this.rotateDownAnim.setDuration(250);
            this.rotateDownAnim.setFillAfter(true);
            this.rotateUpAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateUpAnim.setInterpolator(new AccelerateInterpolator());
            this.rotateUpAnim.setDuration(250);
            this.rotateUpAnim.setFillAfter(true);
        }

        /**
         * Scroll offsets are ignored; the header changes only through the state callbacks.
         */
        public void onScroll(int scrollY) {
        }
    }
}
