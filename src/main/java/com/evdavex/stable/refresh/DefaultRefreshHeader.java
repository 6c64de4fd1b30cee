/*
 * Builds a refresh header whose visible part is a single RefreshHeaderContent view that fills it.
 * That view holds a bottom-aligned row with a centred text column (the title and the last-update
 * line) and, to its left, a fixed box where an arrow and a spinner take turns. Each refresh
 * callback calls the base class first and then drives the content: onStateChanged flips the arrow
 * and swaps the pull and release text, onRefreshing shows the spinner, onRelease brings back the
 * arrow and re-reads the time, and onForceRefresh resets the time line and arrow. All visual state
 * lives in the content view, and the outer class only forwards to it.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.color.ResourceUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.util2.DateUtils;

/**
 * Pull-to-refresh header that forwards each refresh callback to an inner RefreshHeaderContent,
 * which swaps the arrow, spinner and text to suit the stage.
 */
public class DefaultRefreshHeader extends RefreshHeaderView {
    /**
     * Created once in the constructor and never replaced; every callback and setHeaderColor act on
     * this one view.
     */
    private RefreshHeaderContent header;

    /**
     * Returns an empty string when formatting throws, so the time label shows just its prefix and
     * never stops the header from updating.
     */
    public static String formatTime(long time) {
        String timeStr = "";
        try {
            timeStr = DateUtils.formatDateTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }


    @Override
    public void onPulling(int offset) {
        super.onPulling(offset);
        header.onProgress(offset);
    }

    public DefaultRefreshHeader(final RefererListener host) {
        super(host);
        header = new RefreshHeaderContent(host.getContext());
        // The content fills the whole header area.
        FlexContainer.FlexContainerParams params = new FlexContainer.FlexContainerParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(header, params);
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 shows the release text with the arrow flipped up; any other value shows the pull
        // text with the arrow flipped down.
        super.onStateChanged(state);
        header.setState(state);
    }

    @Override
    public void onForceRefresh() {
        super.onForceRefresh();
        // reset turns the time line back on, makes the content visible and reloads the default
        // arrow.
        header.reset();
    }

    @Override
    public void onRefreshing() {
        super.onRefreshing();
        // Swaps the arrow for the spinner and shows the refreshing text; the time line is left as
        // it is.
        header.showRefreshing();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Returns to the arrow without the spinner, re-reads the clock for the time line and shows
        // the pull text.
        header.showPulling();
    }

    /**
     * Inner view holding the title, the last-update time, the arrow and the progress spinner. The
     * arrow and spinner share one 35px box, and each show method makes only one of them visible.
     */
    class RefreshHeaderContent extends RelativeLayout {

        /**
         * Id for the text column, so the icon box can be placed LEFT_OF it. It must stay unique
         * among the siblings in relativeLayout.
         */
        final int viewId = 0x111;
        private TextView titleView;
        private TextView timeView;
        /**
         * Used by both the title and the time line, and set only in the constructor.
         */
        private int textColor = 0xFF6D8099;
        /**
         * Applied once in the constructor. setHeaderColor later paints over it on this same view
         * but does not update the field.
         */
        private int backgroundColor = ColorUtils.WHITE_COLOR;
        private ImageView arrowView;
        private ProgressBar progressBar;
        /**
         * When non-null it replaces the whole "label: time" line; only updateTimeText and
         * setTimeVisible read it.
         */
        private String customTimeText;
        /**
         * Field initializers run after the RelativeLayout constructor and before the constructor
         * body, so these strings are already set when the title first gets its text. Later changes
         * to UiStrings are not picked up.
         */
        private String pullText = UiStrings.pullToRefreshHint;
        private String releaseText = UiStrings.releaseToRefreshHint;
        private String refreshingText = UiStrings.refreshingLabel;
        /**
         * Tracks whether timeView is shown; updateTimeText writes nothing while it is false.
         */
        private boolean timeVisible;
        /**
         * Both rotations are created at the end of the constructor and reused; rotateArrow relies
         * on them being there.
         */
        private RotateAnimation arrowFlipUp;
        private RotateAnimation arrowFlipDown;

        private void setArrowVisibility(int visibility) {
            arrowView.setVisibility(visibility);
            // With fillAfter set, a finished rotation keeps applying; clearing it when hidden
            // means the arrow shows unrotated the next time it appears.
            if (visibility == GONE) {
                arrowView.clearAnimation();
            }
        }

        private void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        private void setTitleVisibility(int visibility) {
            titleView.setVisibility(visibility);
        }

        /**
         * Turns the time line back on and sets the default arrow. setTimeVisible does nothing if
         * the time line is already visible, so the time text is not refreshed here.
         */
        public void reset() {
            setTimeVisible(true);
            setVisibility(VISIBLE);
            setArrowDrawable(null);
        }

        public void showRefreshing() {
            // The arrow and the spinner sit in the same box, so hiding one before showing the
            // other leaves exactly one icon beside the text.
            setArrowVisibility(GONE);
            setProgressVisibility(VISIBLE);
            setTitleVisibility(VISIBLE);
            setRefreshingText();
        }

        public void showPulling() {
            setArrowVisibility(VISIBLE);
            setProgressVisibility(GONE);
            // Re-reads the clock, but only while the time line is visible.
            updateTimeText();
            setPullText();
        }

        /**
         * 0 turns the arrow back from -180 to 0 and 1 turns it to -180. Any other value only
         * clears the current rotation.
         */
        private void rotateArrow(int dir) {
            // Dropping the running animation first lets the new flip start at once from its own
            // fixed start angle.
            arrowView.clearAnimation();
            // Example: setState(1) turns the arrow from 0 to -180 so it points the other way, and
            // setState(0) turns it from -180 back to 0.
            switch (dir) {
                case 0:
                    arrowView.startAnimation(arrowFlipDown);
                    break;
                case 1:
                    arrowView.startAnimation(arrowFlipUp);
                    break;
            }
        }

        /**
         * The time is read when the pull resumes, so it shows the current clock and not when the
         * data last loaded, unless customTimeText is set.
         */
        private void updateTimeText() {
            if (timeVisible) {
                String text;
                text = customTimeText == null
                        ? UiStrings.lastUpdateLabel + ": " + formatTime(System.currentTimeMillis())
                        : customTimeText;
                timeView.setText(text);
            }
        }

        private void setPullText() {
            titleView.setText(pullText);
            titleView.setVisibility(VISIBLE);
        }

        private void setRefreshingText() {
            titleView.setVisibility(VISIBLE);
            titleView.setText(refreshingText);
        }

        /**
         * Runs on every state change, so it hides the spinner again even if a refresh had shown
         * it.
         */
        public void setState(int state) {
            // Any state change brings the arrow back, even while a refresh is showing the spinner.
            setArrowVisibility(VISIBLE);
            setProgressVisibility(GONE);
            if (state == 1) {
                setReleaseText();
                rotateArrow(1);
            } else {
                setPullText();
                rotateArrow(0);
            }
        }

        private void setArrowDrawable(Drawable drawable) {
            // A null argument loads the default arrow resource. If that is also null, the arrow
            // keeps its current image.
            if (drawable == null) drawable = ResourceUtils.getRefreshArrow(getContext());
            if (drawable != null) arrowView.setImageDrawable(drawable);
        }

        private void setTimeVisible(boolean visible) {
            // Guarded by a change check. In the constructor timeVisible starts false, so the first
            // call with true really sets the text and shows it.
            if (timeVisible != visible) {
                timeVisible = visible;
                String text;
                if (visible) {
                    text = customTimeText == null
                            ? UiStrings.lastUpdateLabel + ": " + formatTime(System.currentTimeMillis())
                            : customTimeText;
                    timeView.setText(text);
                }
                // Hidden as GONE so the title alone is centred in the column; the old text stays
                // in the view.
                timeView.setVisibility(visible ? VISIBLE : GONE);
            }
        }

        /**
         * Empty, so the pull offset that onPulling forwards is ignored and nothing in the content
         * moves or scales with the drag.
         */
        public void onProgress(int offset) {
        }

        RefreshHeaderContent(Context context) {
            super(context);
            // Neither this view nor its inner row takes focus.
            setFocusable(false);
            setBackgroundColor(backgroundColor);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setFocusable(false);
            // The same padding on all four sides, converted by StyleManager.roundToPx.
            int padding = StyleManager.roundToPx(5);
            relativeLayout.setPadding(padding, padding, padding, padding);
            // The row spans the full width and wraps its height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Pinned to the bottom, the row is revealed first as the header is pulled into view.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            relativeLayout.setLayoutParams(layoutParams);
            addView(relativeLayout);

            LinearLayout textLayoutContainer = new LinearLayout(context);
            textLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            textLayoutContainer.setId(viewId);
            // Centres the title and the time line on each other inside the column.
            textLayoutContainer.setGravity(Gravity.CENTER);
            LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The text column is centred in the row and the icon box is placed relative to it, so
            // the text stays centred and the icon sits to its left.
            textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textLayoutContainer.setLayoutParams(textLayoutParams);
            relativeLayout.addView(textLayoutContainer);

            titleView = new TextView(context);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            titleView.setTextColor(textColor);
            titleView.setText(pullText);
            // Title and time line use sizes 16 and 12.8 through TextStyler.
            TextStyler.setTextSize(titleView, 16f, false);
            textLayoutContainer.addView(titleView);

            timeView = new TextView(context);
            timeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            timeView.setTextColor(textColor);
            TextStyler.setTextSize(timeView, 12.8f, false);
            // Starts GONE so that the next line's setTimeVisible(true) sees a real change and
            // fills in the text. timeView must already exist at that point.
            timeView.setVisibility(GONE);
            setTimeVisible(true);
            textLayoutContainer.addView(timeView);

            RelativeLayout identifyContainer = new RelativeLayout(context);
            // The box has a fixed size, so swapping the 25-size spinner and the arrow inside it
            // never resizes the row or moves the text.
            int identifyContainerSize = StyleManager.roundToPx(35);
            LayoutParams identifyParams = new LayoutParams(identifyContainerSize, identifyContainerSize);
            // Leaves a gap of 10 between the icon box and the text.
            identifyParams.rightMargin = StyleManager.roundToPx(10);
            identifyParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            identifyParams.addRule(RelativeLayout.LEFT_OF, viewId);
            identifyContainer.setLayoutParams(identifyParams);
            relativeLayout.addView(identifyContainer);

            progressBar = new ProgressBar(context);
            // Indeterminate, so it only spins and never shows a progress value.
            progressBar.setIndeterminate(true);
            int pbSize = StyleManager.roundToPx(25);
            LayoutParams layoutParamsPb = new LayoutParams(pbSize,
                    pbSize);
            layoutParamsPb.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(layoutParamsPb);
            // Starts hidden with the arrow visible, which matches the pulling look that
            // setState(0) and showPulling also produce.
            progressBar.setVisibility(GONE);
            identifyContainer.addView(progressBar);

            arrowView = new ImageView(context);
            LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            arrowView.setLayoutParams(arrowParams);
            // The null argument loads the default arrow before the view is added.
            setArrowDrawable(null);
            identifyContainer.addView(arrowView);
            // Both rotations pivot at the arrow's own centre (0.5, 0.5) and take 250 ms. fillAfter
            // keeps the end angle after the animation finishes.
            arrowFlipUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // AccelerateInterpolator makes each flip start slowly and finish fast.
            arrowFlipUp.setInterpolator(new AccelerateInterpolator());
            arrowFlipUp.setDuration(250);
            arrowFlipUp.setFillAfter(true);
            arrowFlipDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            arrowFlipDown.setInterpolator(new AccelerateInterpolator());
            arrowFlipDown.setDuration(250);
            arrowFlipDown.setFillAfter(true);
        }

        private void setReleaseText() {
            titleView.setText(releaseText);
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Colours only the inner content view; the outer header view keeps its own background.
     */
    public final void setHeaderColor(int headerColor) {
        // Replaces the background set from backgroundColor in the constructor.
        header.setBackgroundColor(headerColor);
    }
}
