/*
 * A dialog that shows sync progress as a finished/total count and the name of the current file.
 * The user cannot dismiss it: outside touches do not cancel it and the back key is consumed, so
 * only code can close it. showProgress must run before the dialog is first shown, because onCreate
 * attaches whatever view content holds at that moment. updateProgress needs showProgress to have
 * run first.
 */
package com.evdavex.stable.debug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.layout.LayoutParamsFactory;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class SyncProgressDialog extends Dialog {

    /**
     * Null until showProgress builds it.
     */
    private ProgressView content;

    public void showProgress() {
        // onCreate runs once, so a view built after the dialog is created is never attached. Later
        // updates would then go to that off-screen view.
        content = new ProgressView(getContext(), null);
        // Renders the progress view in a hardware layer.
        com.evdavex.stable.animation2.ViewUtil.setLayerTypeSafe(content, View.LAYER_TYPE_HARDWARE);
    }

    public void updateProgress(String file, int finished, int total) {
        content.bindProgress(file, finished, total);
    }

    public SyncProgressDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        // The transparent window background lets the rounded white container inside ProgressView
        // show as the visible card.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content, LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 返回键4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // keyCode 返回键4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
    }

    class ProgressView extends RelativeLayout {

        private LinearLayout container;
        private TextView progressText, detailText;

        public ProgressView(Context context, Object data) {
            super(context);
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            int padding = UZCoreUtil.dipToPix(10);
            // The card is a fixed 130 dp high and full width, with a 10 dp margin on every side.
            ViewGroup.MarginLayoutParams params =  LayoutParamsFactory.relativeParams(ViewGroup.LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(130));
            params.setMargins(padding, padding, padding, padding);
            addView(container, params);

            // Both gradient colours are white, so the result is a flat white fill. setCornerRadius
            // takes pixels, so the 15 px radius is not scaled for screen density.
            GradientDrawable linearGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
            linearGradient.setCornerRadius(15F);
            container.setBackground(linearGradient);

            int rp = UZCoreUtil.dipToPix(5);
            container.setPadding(rp, rp, rp, rp);

            progressText = new TextView(context);
            LinearLayout.LayoutParams progressParams = LayoutParamsFactory.createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.topMargin = UZCoreUtil.dipToPix(15);
            progressText.setLayoutParams(progressParams);
            // Opaque blue text for the count line.
            progressText.setTextColor(0xff1684ff);
            com.evdavex.stable.images.FontManager.setTextSize(progressText, 18.0F);
            progressText.setGravity(Gravity.CENTER);
            container.addView(progressText);

            detailText = new TextView(context);
            LinearLayout.LayoutParams progressParams2 = LayoutParamsFactory.createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams2.topMargin = UZCoreUtil.dipToPix(15);
            detailText.setLayoutParams(progressParams2);
            detailText.setTextColor(Color.BLACK);
            com.evdavex.stable.images.FontManager.setTextSize(detailText, 16.0F);
            detailText.setGravity(Gravity.LEFT);
            // Multi-line text so long file paths wrap instead of being cut off.
            detailText.setSingleLine(false);
            container.addView(detailText);
        }

        public void bindProgress(String file, int finished, int total) {
            progressText.setText("已完成 " + finished + "/" + total);
            // A total of 0 shows a no-updates message in place of a file name. For example,
            // finished 2 and total 5 show "已完成 2/5" followed by "正在同步: " and the file name.
            if (total == 0) {
                detailText.setText("没有更新..");
            } else {
                detailText.setText("正在同步: " + file);
            }
        }
    }

}
