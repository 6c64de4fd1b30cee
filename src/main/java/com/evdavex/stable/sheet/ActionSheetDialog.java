/*
 * Shows a list of choices as a sheet that slides up from the bottom of the screen, and reports the
 * chosen row through onItemSelected once the sheet has slid back out. The constructor builds a
 * SheetContainer (an optional title row, scrolling item rows and a cancel button) before show, so
 * setStyle and then setData can fill it first. setData reads the current style, so that order
 * matters. The dismissing flag is shared by every exit path: show sets it, the end of the slide-in
 * clears it, and dismissAnimated sets it again. Taps during either animation are therefore
 * ignored, and only one exit runs. Cancel, Back and stray touches report data.getLastIndex() as
 * the position.
 */
package com.evdavex.stable.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * An alternative implementation of AlertDialog which appears at the bottom of the screen.
 * <p/>
 * Style is configurable through StyleConfig.
 */
public abstract class ActionSheetDialog extends Dialog implements DialogInterface.OnShowListener {
    /**
     * Kept so the hosting activity can be looked up through ActivityUtils when callbacks are
     * posted to the UI thread.
     */
    private Context context;
    /**
     * True from show until the slide-in ends, and from the first dismiss request until the
     * slide-out ends; while it is set, every dismiss request is dropped.
     */
    private boolean dismissing;
    private SheetContainer container;
    /**
     * Gates only Back and stray touches; item rows and the cancel button dismiss whatever its
     * value.
     */
    private boolean cancelable = true;
    /**
     * Must be set before setData, because rows are styled as they are built and the dim amount is
     * read from it.
     */
    private StyleConfig style = new StyleConfig();
    private SheetData data = new SheetData();


    /**
     * The callback interface used to indicate the user clicked on one of the
     * choices from the dialog.
     */
    public abstract void onItemSelected(DialogInterface dialog, int position);

    /**
     * The position is what onItemSelected later receives: a row index from buildItems, or
     * data.getLastIndex() for the cancel-like exits.
     */
    private void dismissAnimated(int position) {

        if (dismissing) {
            return;
        }
        dismissing = true;

        slideOut(position);
    }

    public void applyDim() {
        // The alpha channel becomes the dim amount: the default layerColor 0x66000000 has alpha
        // 0x66 = 102, and 102 / 255 = 0.4, the same as the constructor's default.
        float a = Color.alpha(style.layerColor) / 255.0f;
        getWindow().setDimAmount(a);
    }

    public void applyTitle() {
        // Only a non-empty title is written; an empty one leaves the title row as it was.
        if (StringUtils.isEmpty(data.title)) return;
        container.addItem(data.title);
    }

    public void applyCancel() {
        if (StringUtils.isEmpty(data.cancelText)) return;
        container.setCancelText(data.cancelText);
    }

    /**
     * Sets text colours first, then the background; each button class chooses its own corner
     * rounding in setColors.
     */
    private static void applyStyle(SheetButton i, StyleConfig style) {
        i.setPressedColors(style.fontNormalColor, style.fontPressColor);
        i.setColors(style.itemNormalColor, style.itemPressColor);
    }

    /**
     * Slides the container down by one parent height over 200 ms; the listener closes the dialog
     * and reports the position only after the motion finishes.
     */
    private void slideOut(int position) {

        dismissing = true;

        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        anim.setAnimationListener(new DismissAnimationListener(position));
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(anim);

    }

    public void setSheetCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setData(SheetData data) {
        // Null is ignored, and the previous data is kept. applyDim reads only style, so it can run
        // first; the title, cancel text and rows are then set from the new data.
        if (data == null) return;

        applyDim();
        this.data = data;
        applyTitle();
        applyCancel();
        refreshItems();
    }

    public void setStyle(StyleConfig style) {
        this.style = style;
    }

    public void refreshItems() {
        // When items is null nothing is rebuilt, so the old rows stay.
        if (data.items == null) return;
        container.refreshItems();
    }

    private void buildItems(LinearLayout ll) {

        // Clears every existing row first, so calling this again after the data changes never
        // leaves stale rows behind.
        if (ll.getChildCount() > 0) {
            ll.removeAllViews();
        }

        List<String> items = data.items;
        boolean showHeader = data.hasHeader();
        // The header row goes first in a copy, so the data's own items stay as they were given.
        if (showHeader) {
            items = new ArrayList<>(items);
            items.add(0, data.header);
        }
        boolean showTitle = data.hasTitle();

        // A null list gives zero rows; last is then -1, so no index matches it.
        int itemsLen = items != null ? items.size() : 0;

        int len = itemsLen;
        int last = len - 1;

        for (int i = 0; i < len; i++) {
            String item = items.get(i);

            if (StringUtils.isEmpty(item)) {
                item = "";
            }

            int kind;
            // Corners follow the row's place: the first row is UPPER only when no title sits above
            // it, the last row is LOWER, and the rest are square. A single row with no title stays
            // UPPER, because the first test wins.
            if (i == 0 && !showTitle) {
                kind = SheetButton.UPPER;
            } else if (i == last) {
                kind = SheetButton.LOWER;
            } else {
                kind = SheetButton.NORMAL;
            }

            int dividerSize;
            // The 1 dp top gap lets the light-grey background of itemsLayout show through as a
            // divider line, and the first row with no title needs none. Example: with a title and
            // three rows, all three get a gap, and their kinds are NORMAL, NORMAL, LOWER.
            if (i == 0 && !showTitle) {
                dividerSize = 0;
            } else {
                dividerSize = StyleConfig.dividerHeight;
            }

            final SheetItemView sheetItem;
            // Only the header row, which is always at index 0, is built with the red-text flag.
            if (i == 0 && showHeader) {
                sheetItem = new SheetItemView(getContext(), kind, true);
            } else {
                sheetItem = new SheetItemView(getContext(), kind, false);
            }
            // The position counts the header, so with a header the first data item reports 1.
            sheetItem.setPosition(i);
            sheetItem.setText(item);
            applyStyle(sheetItem, style);

            LinearLayout.LayoutParams llParam = LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParam.topMargin = dividerSize;
            sheetItem.setLayoutParams(llParam);
            ll.addView(sheetItem);

            sheetItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismissAnimated(sheetItem.getPosition());
                }
            });
        }
    }

    /**
     * Runs once the slide-out finishes. It closes the window through Dialog's own dismiss, clears
     * dismissing so the dialog can be shown and used again, and then reports the position.
     */
    class DismissAnimationListener extends AnimationEndListener {
        final int position;

        DismissAnimationListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationEnded() {
            ActionSheetDialog.super.dismiss();
            dismissing = false;

            // Activity.runOnUiThread runs the callback at once when called on the UI thread, where
            // animation callbacks arrive, so onItemSelected follows the dismiss directly.
            ActivityUtils.getActivity(context).runOnUiThread(new DismissRunnable());
        }

        class DismissRunnable implements Runnable {

            @Override
            public void run() {
                onItemSelected(ActionSheetDialog.this, position);
            }
        }
    }

    /**
     * @param context App context.
     */
    public ActionSheetDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        // A transparent window background means only the rows' rounded drawables show, and the
        // window sits against the bottom edge.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setGravity(Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            w.setDimAmount(0.4f);
        }

        // onShow starts the slide-in once the window is up.
        setOnShowListener(this);

        // Dialog's own outside-touch cancel is off; onTouchEvent handles stray touches instead, so
        // it can honour cancelable and animate the sheet out.
        setCanceledOnTouchOutside(false);

        // Built here rather than in onCreate, so setData can fill it before show.
        container = new SheetContainer(context);

        // Cancelling the dialog goes through the same animated exit and reports the last index.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dismissAnimated(data.getLastIndex());
            }
        });
    }

    /**
     * Holds the sheet's view tree: contentLayout stacks the hidden title row, a ScrollView of rows
     * and the cancel button. It starts INVISIBLE and becomes visible only as the slide-in starts,
     * so it never shows a frame in its final place first.
     */
    private class SheetContainer extends RelativeLayout {

        protected LinearLayout contentLayout;
        protected LinearLayout itemsLayout;
        protected SheetButton titleView;
        protected CancelItemView cancelView;

        private void init(Context context) {
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            int itemSpacing = StyleConfig.itemSpacing;
            contentLayout.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
            LayoutParams llParams = LayoutParamsFactory.relativeParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            contentLayout.setLayoutParams(llParams);
            addView(contentLayout);

            titleView = new SheetButton(context);
            // Stays hidden until addItem gives it text.
            titleView.setVisibility(View.GONE);
            LinearLayout.LayoutParams llParams2 = LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(llParams2);
            contentLayout.addView(titleView);

            ScrollView scrollView = new ScrollView(context);
            scrollView.setFadingEdgeLength(1);
            LinearLayout.LayoutParams llParams3 = LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the rows shrink and scroll when the list is too tall, which keeps the
            // cancel button on screen.
            llParams3.weight = 1.0f;
            scrollView.setLayoutParams(llParams3);
            contentLayout.addView(scrollView);

            itemsLayout = new LinearLayout(context);
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            // The light-grey fill shows through the gaps between rows as divider lines.
            itemsLayout.setBackground(Backgrounds.roundedBackground(SheetButton.allRadii, Color.LTGRAY));
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemsLayout.setLayoutParams(flParams);
            scrollView.addView(itemsLayout);

            cancelView = new CancelItemView(context);
            LinearLayout.LayoutParams llParams4 = LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.dpToPx(46));
            llParams4.topMargin = itemSpacing;
            llParams4.bottomMargin = itemSpacing;
            cancelView.setLayoutParams(llParams4);
            // Styled with the default StyleConfig, since the constructor runs before setStyle can
            // be called; setCancelText styles it again.
            applyStyle(cancelView, style);
            contentLayout.addView(cancelView);

            cancelView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    dismissAnimated(data.getLastIndex());
                }
            });
        }

        public void refreshItems() {
            buildItems(itemsLayout);
        }


        public void setCancelText(String cancelText) {
            String ct = StringUtils.isEmpty(cancelText) ? UiStrings.cancelAction : cancelText;
            cancelView.setText(ct);
            applyStyle(cancelView, style);
        }

        public SheetContainer(Context context) {
            super(context);

            setLayoutParams(LayoutParamsFactory.matchParams());
            setVisibility(View.INVISIBLE);

            init(context);
        }


        /**
         * Sets the title row's text. Colours are applied only the first time the row becomes
         * visible, so later style changes do not reach it.
         */
        public void addItem(String v) {
            titleView.setText(v);
            if (titleView.getVisibility() != View.VISIBLE) {

                titleView.setTextColor(style.titleFontColor);
                titleView.setFillColor(style.itemNormalColor);
                titleView.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matches the width and wraps the height, so the window is only as tall as its rows.
        setContentView(container, LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and acted on only in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissing || !cancelable) {
                return true;
            }

            dismissAnimated(data.getLastIndex());

        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ActivityUtils.getActivity(context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Starts one parent height below its place and slides up over 350 ms; the end of
                // the animation clears the dismissing flag that show set.
                Animation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 1,
                        Animation.RELATIVE_TO_PARENT, 0);
                anim.setAnimationListener(new AnimationEndListener() {

                    @Override
                    public void onAnimationEnded() {
                        dismissing = false;
                    }
                });

                anim.setDuration(350);

                // Made visible in the same step that starts the animation, so the sheet never
                // appears without it.
                container.setVisibility(View.VISIBLE);
                container.startAnimation(anim);
            }
        });


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for every event of a gesture that no child view consumes, such as a touch on the
        // padding; the dismissing flag means only the first event counts.
        if (!dismissing && cancelable) {
            dismissAnimated(data.getLastIndex());
        }

        return true;
    }

    /**
     * 从底部开始。
     */
    @Override
    public void show() {
        // Set before the window appears, so nothing can dismiss the sheet until the slide-in
        // started in onShow has ended.
        dismissing = true;
        super.show();
        if (container == null)
            return;

        // Applied after super.show: bottom gravity, full width, a height that wraps the sheet, and
        // no decor padding, so the sheet reaches both screen edges.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setAttributes(lp);
    }

}
