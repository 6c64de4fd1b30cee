/*
 * Makes a SeekBar work with double values: min, max and step map onto integer progress from 0 to
 * the step count, and the value is read back from that progress. Setting min, max or step
 * recomputes the step count and then moves the progress to the stored value, so these setters can
 * be called in any order. The constructor also gives the bar a round thumb, coloured track and
 * progress, and a fixed track height.
 */
package com.evdavex.stable.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.SeekBar;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.widget.ViewStyles;

public class Slider extends SeekBar implements ItemSource {

    private static final int trackHeight =
            Math.round(StyleManager.toPxFloat(3.5f));

    private static final int thumbSize =
            StyleManager.roundToPx(28);

    /**
     * value keeps the requested number, while getValue returns the value at the snapped progress,
     * which can differ.
     */
    private double minValue = 0;
    private double maxValue = 0;
    private double value    = 0;
    private double step     = 0;

    // Step used when no explicit step is set: the range split into 128 parts
    private double defaultStep = 0;

    private GradientDrawable thumbDrawable;

    private SliderListener listener;

    private double effectiveStep() {
        return step > 0 ? step : defaultStep;
    }

    /**
     * Example: min 0, max 10 and step 3 give 4 steps. Progress 3 reads 9, but progress 4 reads 10
     * rather than 12, so the last position always lands on max.
     */
    private double toValue(int progress) {
        if (progress == getMax()) {
            return maxValue;
        }

        return minValue + (progress * effectiveStep());
    }

    /**
     * Rounds up so that a range which is not a multiple of the step still reaches max.
     */
    private int stepCount() {
        return (int) Math.ceil((maxValue - minValue) / effectiveStep());
    }

    /**
     * Example with min 0, max 10 and step 3: value 5 gives ratio 0.5 and progress round(0.5 * 4) =
     * 2, which reads back as 6.
     */
    private void syncProgress() {
        int steps = stepCount();
        double ratio = (value - minValue) / (maxValue - minValue);

        super.setProgress((int) Math.round(ratio * steps));
    }

    /**
     * With step 0 and range 0 to 100, this gives a default step of 0.78125 and 128 positions.
     * setMax comes first because SeekBar clamps progress to the current max.
     */
    private void updateRange() {
        if (step == 0) {
            defaultStep = (maxValue - minValue) / 128.0;
        }

        super.setMax(stepCount());
        syncProgress();
    }

    public Slider(Context context) {
        super(context, null, android.R.attr.seekBarStyle);
        init(context);
    }

    /**
     * Range and value are set before the thumb drawable exists, so setThumbColor and setThumbSize,
     * which need it, must stay after its creation.
     */
    private void init(Context context) {
        setMinValue(0.0);
        setMaxValue(100.0);
        setValue(0.0);

        setPadding(0, 0, 0, 0);
        super.setBackground(null);

        if (ViewStyles.isSplitTrackSupported()) {
            super.setSplitTrack(false);
        }

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setSize(thumbSize, thumbSize);
        // A radius equal to the size makes the thumb fully rounded; setThumbSize later changes
        // only the size, not this radius.
        thumbDrawable.setCornerRadius(thumbSize);
        super.setThumb(thumbDrawable);
        super.setThumbOffset(0);

        if (ViewStyles.isTintSupported()) {
            Drawable progressDrawable =
                    ViewStyles.createProgressDrawable(
                            0xFFEBEBEB,
                            0xFF006BFF,
                            0
                    );
            super.setProgressDrawable(progressDrawable);
        } else {
            setProgressColor(0xFF006BFF);
            setTrackColor(0xFFEBEBEB);
        }

        setThumbColor(Color.WHITE);
        ViewStyles.setTrackHeight(this, trackHeight);

        disableStateAnimator();
    }

    /**
     * Takes effect only on API 23 to 25.
     */
    void disableStateAnimator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.setStateListAnimator(null);
        }
    }

    public final void setProgressColor(int color) {
        ViewStyles.tintPart(this, color, android.R.id.progress);
    }

    public final void setSecondaryColor(int color) {
        ViewStyles.tintPart(this, color, android.R.id.secondaryProgress);
    }

    public final void setTrackColor(int color) {
        ViewStyles.tintPart(this, color, android.R.id.background);
    }

    public void setThumbColor(int color) {
        thumbDrawable.setColor(color);
    }

    public void setThumbSize(int size) {
        thumbDrawable.setSize(size, size);
    }

    public final void setListener(SliderListener listener) {
        super.setOnSeekBarChangeListener(listener);
        this.listener = listener;
    }

    public final SliderListener getListener() {
        return listener;
    }

    public final double getValue() {
        // Reads the value back from the current progress position, fraction included.
        return toValue(super.getProgress());
    }

    /**
     * SeekBar clamps the result to 0..max and reports it with fromUser false, so no "changing"
     * event is sent.
     */
    public final void incrementProgress(int amount) {
        super.setProgress(super.getProgress() + amount);
    }

    public final void decrementProgress(int amount) {
        super.setProgress(super.getProgress() - amount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only with tint support and an exactly specified height does ViewStyles adjust the view
        // for the track height before normal measuring.
        if (ViewStyles.isTintSupported()) {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);

            if (specMode == MeasureSpec.EXACTLY) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                ViewStyles.clampHeight(this, height, trackHeight);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int size() {
        return 7;
    }

    /**
     * Returns null for an unnamed view; otherwise it pairs the view's name with the current value.
     */
    @Override
    public NamedValue values() {
        String name = ViewUtils.getViewName(this);

        if (name == null) {
            return null;
        }

        return new NamedValue(name, getValue());
    }

    @Override
    public void reload() {
        // Resets to 0.0, which is placed relative to the current min and max.
        setValue(0.0);
    }

    @Override
    public String toString() {
        return "[slider]";
    }

    public final void setMinValue(double value) {
        minValue = value;
        updateRange();
    }

    public final void setMaxValue(double value) {
        maxValue = value;
        updateRange();
    }

    /**
     * Stores the value and moves the thumb; getValue then reports the snapped step.
     */
    public final void setValue(double value) {
        this.value = value;
        syncProgress();
    }

    public final void setStep(double value) {
        step = value;
        updateRange();
    }
}
