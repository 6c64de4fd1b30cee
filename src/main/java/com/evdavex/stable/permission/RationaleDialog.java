/*
 * A full-screen dialog with a 10% dim that stacks one white rounded card per permission, each
 * showing a title and description. The cards sit in a scrolling column padded clear of the status
 * and navigation bars. PermissionRouter adds and removes rows by permission name and dismisses the
 * dialog when the column is tapped, and Back presses are swallowed. Rows can be added before the
 * dialog is shown, because the column is created in the constructor and only attached in onCreate.
 */
package com.evdavex.stable.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.layout.LayoutParamsFactory;

import java.util.Hashtable;

class RationaleDialog extends Dialog {
    private EntryList entries;

    /**
     * Null or incomplete builders are ignored, so a permission whose texts could not be read adds
     * no row.
     */
    public void addEntry(PermissionRequestBuilder permissionRequestInfo) {
        if (permissionRequestInfo != null && !permissionRequestInfo.isIncomplete()) {
            entries.addEntry(permissionRequestInfo);
        }
    }

    /**
     * Uses the system display density rather than the activity's; at density 2.75, 10 dp becomes
     * round(27.5) = 28 px.
     */
    static int dpToPx(float f) {
        return Math.round(Resources.getSystem().getDisplayMetrics().density * f);
    }

    /**
     * Short-edges cutout mode exists only from API 28; older versions keep the default mode.
     */
    private void setCutoutMode(WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    public boolean hasEntries() {
        return this.entries.hasEntries();
    }

    public void removeEntry(String permission) {
        this.entries.removeEntry(permission);
    }

    RationaleDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        // The title bar must be removed before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        this.entries = new EntryList(activity);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
        // Tapping the column dismisses the dialog through the router, which also clears the static
        // reference, so the next request builds a fresh dialog.
        this.entries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRouter.dismissRationale();
            }
        });
    }

    private Animation createSlideAnimation() {
        // The list slides down from 20% of its parent's height above to its resting place in 100 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(100);
        return translateAnimation;
    }

    /**
     * Called from onCreate after the content is set. The window fills the screen, dims the
     * activity by 10% and draws behind the system bars, while the scroll view's padding keeps the
     * cards out from under them.
     */
    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0.1f);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            // Fullscreen layout lets content extend behind the status bar, and the light status
            // bar flag asks for dark status icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            android.view.WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.FILL;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            setCutoutMode(attributes);
            window.setAttributes(attributes);
        }
    }

    @Override
    public void dismiss() {
        // Stops the slide animation before the window goes away.
        this.entries.clearAnimation();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setPadding(0, ScreenBars.getStatusBarHeight(getContext()), 0,
                ScreenBars.getNavigationBarHeight(getContext()));
        // The column is the scroll view's only child, so a long list scrolls inside the padded
        // area.
        scrollView.addView(this.entries, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        configureWindow();
        Animation slideAnimation = createSlideAnimation();
        // Started in onCreate, so the slide plays when the dialog is first created.
        this.entries.startAnimation(slideAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed on both down and up so it never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    private class EntryList extends LinearLayout {
        /**
         * Maps each permission name to its card so removeEntry can find it.
         */
        private Hashtable<String, View> entryViews;

        private EntryList(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            int dp = RationaleDialog.dpToPx(10.0f);
            setPadding(dp, dp, dp, dp);
            this.entryViews = new Hashtable<>();
        }

        private final void addEntry(PermissionRequestBuilder permissionRequestInfo) {
            EntryView entryView = new EntryView(getContext());
            entryView.setContent(permissionRequestInfo.title, permissionRequestInfo.description);
            LayoutParams params = LayoutParamsFactory.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every card after the first gets a 10 dp top gap; the check runs before this card is
            // added to the map.
            if (hasEntries()) {
                params.topMargin = RationaleDialog.dpToPx(10.0f);
            }
            entryView.setLayoutParams(params);
            addView(entryView);
            this.entryViews.put(permissionRequestInfo.permission, entryView);
        }

        private boolean hasEntries() {
            return this.entryViews.size() > 0;
        }

        /**
         * A permission with no card is ignored.
         */
        private void removeEntry(String permission) {
            View view = this.entryViews.get(permission);
            if (view != null) {
                removeView(view);
            }
        }
    }

    /**
     * One card: a bold 15 sp title above a 13 sp multi-line description, both black on white with
     * 10 dp corners.
     */
    private class EntryView extends LinearLayout {
        private TextView titleView;
        private TextView descriptionView;

        private EntryView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            int dp = RationaleDialog.dpToPx(10.0f);
            // Both gradient colors are white, so the drawable is a flat white rounded rectangle.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
            gradientDrawable.setCornerRadius(dp);
            setBackground(gradientDrawable);
            // Vertical padding is half the horizontal: at 28 px per 10 dp, that is 28 px left and
            // right and 14 px top and bottom.
            int halfDp = dp / 2;
            setPadding(dp, halfDp, dp, halfDp);
            this.titleView = new TextView(context);
            this.titleView.setLayoutParams(LayoutParamsFactory.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.titleView.setTextColor(Color.BLACK);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            this.titleView.setGravity(Gravity.LEFT);
            addView(this.titleView);
            this.descriptionView = new TextView(context);
            LayoutParams params = LayoutParamsFactory.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = dp;
            this.descriptionView.setLayoutParams(params);
            this.descriptionView.setTextColor(Color.BLACK);
            this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            this.descriptionView.setGravity(Gravity.LEFT);
            this.descriptionView.setSingleLine(false);
            addView(this.descriptionView);
        }

        private void setContent(String title, String description) {
            this.titleView.setText(title);
            this.descriptionView.setText(description);
        }
    }
}
