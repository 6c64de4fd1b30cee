/*
 * Draws a horizontal progress bar that glides toward each new value. Progress runs from 0 to
 * 10000, and the bar's right edge is width × progress / 10000. setProgress records a target and
 * posts message 42. The Handler then raises currentProgress by progressStep every 40 ms and
 * redraws, until the target is reached. onDraw paints the colour drawable into progressRect.
 * onLayout recomputes that rectangle when the size changes, so the bar keeps its proportion.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ProgressIndicator extends ImageView {
    private Rect progressRect;
    private int currentProgress;
    private int targetProgress;
    private int progressStep;
    private Handler progressHandler;

    public void setProgress(final int newProgress) {
        // The bar first jumps to the previous target, so a new call cuts short any animation still
        // running.
        currentProgress = targetProgress;
        targetProgress = newProgress;
        // at least one unit per step, so small increases still reach the target
        progressStep = Math.max(1, (newProgress - currentProgress) / 10);
        // Removing pending messages first leaves only one tick chain running.
        progressHandler.removeMessages(42);
        progressHandler.sendEmptyMessage(42);
    }

    private void init(final int fgColor) {
        // A zero colour argument selects the built-in green.
        int indicatorColor = (fgColor != 0) ? fgColor : 0xff45c01a;
        setImageDrawable(new ColorDrawable(indicatorColor));
        progressRect = new Rect(0, 0, 0, 0);
        currentProgress = 0;
        targetProgress = 0;
        // The handler is bound to the constructing thread's Looper, so the view must be created on
        // a thread that has one, normally the UI thread.
        progressHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 42) {
                    // do not exceed the targetProgress
                    currentProgress = Math.min(targetProgress, currentProgress + progressStep);
                    progressRect.right = getWidth() * currentProgress / 10000;
                    invalidate();
                    // queue a new progress
                    if (currentProgress < targetProgress) {
                        sendMessageDelayed(progressHandler.obtainMessage(42), 40);
                    }
                }
            }
        };
    }

    public ProgressIndicator(Context context, int fgColor) {
        super(context);
        init(fgColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only the progress part of the drawable is painted. The base ImageView drawing is
        // skipped.
        drawable.setBounds(progressRect);
        drawable.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        progressRect.left = 0;
        progressRect.right = (right - left) * currentProgress / 10000;
        progressRect.top = 0;
        progressRect.bottom = bottom - top;
    }
}
