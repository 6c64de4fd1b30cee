/*
 * Draws a list of strings as a wheel turning about a horizontal axis: nine slots sit on a half
 * circle, each squashed by the sine of its angle, and an item lying between two divider lines is
 * drawn in the selected paint and recorded as the selection. scrollOffset, in pixels relative to
 * startIndex, is the single position state; drags change it directly, while a fling schedules
 * ScrollTask and a snap schedules SnapTask every 10 ms on a single-thread scheduler. The selection
 * read by getters and listeners is whatever the last drawn frame recorded.
 */
package com.evdavex.stable.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WheelView extends View {
    /**
     * Y positions of the divider lines, half an item span above and below the content's vertical
     * centre.
     */
    private int topLine;
    private int bottomLine;
    private String selectedItem;
    private int selectedIndex;
    /**
     * Width limit for drawClippedText in ASCII characters; wide characters count double, so 7
     * allows 14 columns.
     */
    private int maxLength = 7;

    List<String> items;
    float lineSpacing;

    private int textSize;

    /**
     * Pixels scrolled from startIndex; every itemHeight*lineSpacing pixels moves the centre slot
     * one item, positive toward later items.
     */
    int scrollOffset;
    int itemHeight;

    private int contentHeight;
    /**
     * radius is the half circle's radius and arcHalfLength its arc from top to bottom, so
     * contentHeight is the diameter.
     */
    private int radius;
    private int arcHalfLength;
    /**
     * Item in the centre slot at scrollOffset 0; -1 means not yet chosen, and updateDimensions
     * replaces it.
     */
    int startIndex;
    private int currentIndex;
    private GestureDetector gestureDetector;

    boolean cyclic;

    private int visibleCount;

    private float textScale = 1.05f;
    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint dividerPaint;
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> scheduledFuture;
    Handler handler;

    /**
     * Pixel distance handed to SnapTask, set either by the tap mapping in onTouchEvent or by
     * startSnap's rounding.
     */
    private int snapOffset = 0;
    private long lastTouchTime = 0;
    private float lastTouchY;

    private Rect textBounds = new Rect();
    OnItemSelectedListener listener;

    public void cancelFling() {
        if (this.scheduledFuture != null && !this.scheduledFuture.isCancelled()) {
            this.scheduledFuture.cancel(true);
            this.scheduledFuture = null;
        }
    }

    /**
     * CLICK keeps the snapOffset computed from a tap; FLING and DRAG make startSnap round to the
     * nearest item instead.
     */
    enum ScrollMode {
        CLICK,
        FLING,
        DRAG
    }

    public String getSelectedItem() {
        return this.selectedItem;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Stops copying once the counted width reaches maxLength*2 and appends an ellipsis if anything
     * was cut. With maxLength 7, a 16-letter ASCII string keeps its first 14 letters; a wide
     * character can push the count one past the limit, since the check runs before it is added.
     */
    protected final void drawClippedText(Canvas canvas, String text, float x, float y, Paint paint) {
        StringBuffer buffer = new StringBuffer();
        char[] array = text.toCharArray();
        int count = 0;
        // Non-ASCII characters and '^' take two columns of the width limit
        for (int i = 0; i < array.length && count < this.maxLength * 2; i++) {
            char ch = array[i];
            if (ch > 127 || ch == '^') {
                count += 2;
            } else {
                count++;
            }
            buffer.append(String.valueOf(ch));
        }
        if (array.length != buffer.toString().toCharArray().length) {
            text = buffer.toString() + "...";
        }
        canvas.drawText(text, x, y, paint);
    }

    /**
     * A negative index centres the first item; an index past the end, or any index while items is
     * null, leaves startIndex unchanged, yet selectedIndex still takes the given value. Clearing
     * the offset and any running task makes the wheel jump straight there.
     */
    public final void setSelectedIndex(int index) {
        if (index < 0) {
            this.startIndex = 0;
        } else if (this.items != null && this.items.size() > index) {
            this.startIndex = index;
        }
        this.selectedIndex = index;
        this.scrollOffset = 0;
        cancelFling();
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedPaint.setColor(color);
        invalidate();
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Converts a density-independent size to pixels; itemHeight follows it through
     * updateDimensions, and non-positive sizes are ignored.
     */
    public final void setTextSize(float textSize) {
        if (textSize > 0.0f) {
            this.textSize = (int) (getResources().getDisplayMetrics().density * textSize);
            this.normalPaint.setTextSize(this.textSize);
            this.selectedPaint.setTextSize(this.textSize);
            updateDimensions();
            invalidate();
        }
    }

    /**
     * Centres the measured width stretched by textScale, falling back to the left edge when the
     * text is wider than the view.
     */
    private float getTextStartX(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), this.textBounds);
        if (((getWidth() - (this.textBounds.width() * this.textScale)) / 2.0f) > 0.0f) {
            return ((getWidth() - (this.textBounds.width() * this.textScale)) / 2.0f);
        }
        return 0.0f;
    }

    private float getBaselineY(Paint paint) {
        Rect rect = new Rect(0, 0, getWidth(), this.itemHeight);
        RectF rectF = new RectF(rect);
        rectF.bottom = paint.descent() - paint.ascent();
        rectF.top += (rect.height() - rectF.bottom) / 2.0f;
        return rectF.top - paint.ascent();
    }

    private void init(Context context) {
        this.handler = new WheelHandler(this);
        this.gestureDetector = new GestureDetector(context, new FlingListener(this));
        this.gestureDetector.setIsLongpressEnabled(false);
        this.lineSpacing = 2.0f;
        this.cyclic = false;
        this.visibleCount = 9;
        this.textSize = (int) (context.getResources().getDisplayMetrics().density * 16.0f);
        this.scrollOffset = 0;
        this.startIndex = -1;
        initPaints();
    }

    protected final void startFling(float velocityY) {
        cancelFling();
        this.scheduledFuture = this.scheduler.scheduleWithFixedDelay(new ScrollTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    public final void setItems(List<String> items) {
        this.items = items;
        updateDimensions();
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(String item) {
        // indexOf gives -1 for an absent item, which setSelectedIndex turns into the first item
        // while selectedIndex stays -1; among duplicates the first match wins.
        this.selectedItem = item;
        setSelectedIndex(this.items.indexOf(item));
    }

    void startSnap(ScrollMode scrollMode) {
        cancelFling();
        // After a fling or drag, move to the nearest item boundary
        if (scrollMode == ScrollMode.FLING || scrollMode == ScrollMode.DRAG) {
            float itemSpan = this.itemHeight * this.lineSpacing;
            // Adding itemSpan before the second modulo keeps the remainder non-negative when the
            // offset is negative.
            int remainder = (int) (((scrollOffset % itemSpan) + itemSpan) % itemSpan);
            this.snapOffset = remainder;
            // With itemSpan 64, scrollOffset -70 gives remainder 58, over half, so snapOffset is
            // +6 and the wheel settles at -64; scrollOffset 20 gives -20 and settles at 0.
            if (remainder > itemSpan / 2.0f) {
                this.snapOffset = (int) (itemSpan - remainder);
            } else {
                this.snapOffset = -remainder;
            }
        }
        // In CLICK mode snapOffset is whatever onTouchEvent just computed, since the rounding
        // above is skipped.
        this.scheduledFuture = this.scheduler.scheduleWithFixedDelay(new SnapTask(this, this.snapOffset), 0, 10, TimeUnit.MILLISECONDS);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void initPaints() {
        this.normalPaint = new Paint();
        this.normalPaint.setColor(-5263441);
        this.normalPaint.setAntiAlias(true);
        this.normalPaint.setTypeface(Typeface.MONOSPACE);
        this.normalPaint.setTextSize(this.textSize);
        this.selectedPaint = new Paint();
        this.selectedPaint.setColor(Color.BLACK);
        this.selectedPaint.setAntiAlias(true);
        this.selectedPaint.setTextScaleX(this.textScale);
        this.selectedPaint.setTypeface(Typeface.MONOSPACE);
        this.selectedPaint.setTextSize(this.textSize);
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(-4670526);
        this.dividerPaint.setAntiAlias(true);
    }

    /**
     * With textSize 32 px: itemSpan 64, arcHalfLength 8*64 = 512, contentHeight 1024/π = 325,
     * radius 512/π = 162, topLine 130, bottomLine 194. Returns early while items is null, leaving
     * contentHeight at 0, so onMeasure reports zero height.
     */
    private void updateDimensions() {
        if (this.items == null) {
            return;
        }
        this.itemHeight = this.textSize;
        float itemSpan = this.itemHeight * this.lineSpacing;
        this.arcHalfLength = (int) ((this.visibleCount - 1) * itemSpan);
        this.contentHeight = (int) ((this.arcHalfLength * 2) / Math.PI);
        this.radius = (int) (this.arcHalfLength / Math.PI);
        float heightLessStep = this.contentHeight - itemSpan;
        float heightPlusStep = this.contentHeight + itemSpan;
        this.topLine = (int) (heightLessStep / 2.0f);
        this.bottomLine = (int) (heightPlusStep / 2.0f);
        if (this.startIndex == -1) {
            this.startIndex = this.cyclic ? (this.items.size() + 1) / 2 : 0;
        }
        this.currentIndex = this.startIndex;
    }

    protected final void notifySelected() {
        if (this.listener != null) {
            postDelayed(new NotifyRunnable(this), 200);
        }
    }

    public final void disableCyclic() {
        this.cyclic = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        String[] itemMap = new String[this.visibleCount];
        // Whole item spans scrolled are added to startIndex; Java's modulo keeps the step under
        // the list size but can leave it negative, which the branches below clamp or wrap.
        this.currentIndex = (this.startIndex + (((int) (this.scrollOffset / (this.itemHeight * this.lineSpacing))) % this.items.size()));
        if (!this.cyclic) {
            if (this.currentIndex < 0) {
                this.currentIndex = 0;
            }
            if (this.currentIndex > this.items.size() - 1) {
                this.currentIndex = this.items.size() - 1;
            }
        } else {
            if (this.currentIndex < 0) {
                this.currentIndex += this.items.size();
            }
            if (this.currentIndex > this.items.size() - 1) {
                this.currentIndex -= this.items.size();
            }
        }
        int offset = (int) (this.scrollOffset % (this.itemHeight * this.lineSpacing));
        for (int i = 0; i < this.visibleCount; i++) {
            // Slot visibleCount/2 (4 of 9) holds currentIndex and the others its neighbours,
            // blanked past the ends unless cyclic.
            int itemIndex = this.currentIndex - ((this.visibleCount / 2) - i);
            if (this.cyclic) {
                while (itemIndex < 0) {
                    itemIndex += this.items.size();
                }
                while (itemIndex > this.items.size() - 1) {
                    itemIndex -= this.items.size();
                }
                itemMap[i] = this.items.get(itemIndex);
            } else if (itemIndex < 0) {
                itemMap[i] = "";
            } else if (itemIndex > this.items.size() - 1) {
                itemMap[i] = "";
            } else {
                itemMap[i] = this.items.get(itemIndex);
            }
        }

        canvas.drawLine(0.0f, this.topLine, getWidth(), this.topLine, this.dividerPaint);
        canvas.drawLine(0.0f, this.bottomLine, getWidth(), this.bottomLine, this.dividerPaint);
        for (int i = 0; i < this.visibleCount; i++) {
            canvas.save();
            float itemSpan = this.itemHeight * this.lineSpacing;
            // Angle runs from 0 at the top to π at the bottom. With offset 0 and itemSpan 64, slot
            // 4 gets π/2 and rotateX 0, while slots 0 and 8 land on ±90 and are skipped.
            double angleLen = ((i * itemSpan - offset) * Math.PI) / this.arcHalfLength;
            float rotateX = (float) (90.0d - ((angleLen / Math.PI) * 180.0d));
            if (rotateX >= 90.0f || rotateX <= -90.0f) {
                canvas.restore();
            } else {
                double radius = this.radius;
                double cos = Math.cos(angleLen);
                double cosRadius = this.radius;
                double sin = Math.sin(angleLen);
                double itemHeightValue = this.itemHeight;
                int tran = (int) ((radius - (cos * cosRadius)) - ((sin * itemHeightValue) / 2.0d));
                canvas.translate(0.0f, tran);
                canvas.scale(1.0f, (float) Math.sin(angleLen));
                String item = itemMap[i];
                // Item crosses the top line: the part above it gets the normal paint and the part
                // below the selected paint, clipped in the translated, scaled space.
                if (tran <= this.topLine && this.itemHeight + tran >= this.topLine) {
                    canvas.save();
                    canvas.clipRect(0, 0, getWidth(), this.topLine - tran);
                    drawClippedText(canvas, item, getTextStartX(item, this.normalPaint), getBaselineY(this.normalPaint), this.normalPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, this.topLine - tran, getWidth(), (int) itemSpan);
                    drawClippedText(canvas, item, getTextStartX(item, this.selectedPaint), getBaselineY(this.selectedPaint), this.selectedPaint);
                    canvas.restore();
                } else if (tran > this.bottomLine || this.itemHeight + tran < this.bottomLine) {
                    if (tran >= this.topLine && this.itemHeight + tran <= this.bottomLine) {
                        canvas.clipRect(0, 0, getWidth(), (int) itemSpan);
                        drawClippedText(canvas, item, getTextStartX(item, this.selectedPaint), getBaselineY(this.selectedPaint), this.selectedPaint);
                        this.selectedItem = item;
                        this.selectedIndex = this.items.indexOf(this.selectedItem);
                    } else {
                        canvas.clipRect(0, 0, getWidth(), (int) itemSpan);
                        drawClippedText(canvas, item, getTextStartX(item, this.normalPaint), getBaselineY(this.normalPaint), this.normalPaint);
                    }
                } else {
                    // Item crosses the bottom line: selected paint above it, normal paint below.
                    canvas.save();
                    canvas.clipRect(0, 0, getWidth(), this.bottomLine - tran);
                    drawClippedText(canvas, item, getTextStartX(item, this.selectedPaint), getBaselineY(this.selectedPaint), this.selectedPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, this.bottomLine - tran, getWidth(), (int) itemSpan);
                    drawClippedText(canvas, item, getTextStartX(item, this.normalPaint), getBaselineY(this.normalPaint), this.normalPaint);
                    canvas.restore();
                }
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the diameter from updateDimensions, independent of the parent's height
        // spec.
        updateDimensions();
        setMeasuredDimension(widthMeasureSpec, this.contentHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow shuts the scheduler down, and a shut-down executor rejects new
        // tasks, so a reattached view needs a fresh one.
        if (this.scheduler.isShutdown()) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFling();
        this.handler.removeCallbacksAndMessages(null);
        this.scheduler.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector runs first so a fling is seen on release; FlingListener then returns true
        // and the tap snap below is skipped.
        boolean consumed = this.gestureDetector.onTouchEvent(e);
        float itemSpan = this.itemHeight * this.lineSpacing;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchTime = System.currentTimeMillis();
                cancelFling();
                this.lastTouchY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = this.lastTouchY - e.getRawY();
                this.lastTouchY = e.getRawY();
                this.scrollOffset = (int) (this.scrollOffset + dy);
                if (!this.cyclic) {
                    // Non-cyclic bounds keep the centre between the first and last item: with 10
                    // items, startIndex 3 and itemSpan 64, scrollOffset stays within -192 to 384.
                    float top = (-this.startIndex) * itemSpan;
                    float bottom = ((this.items.size() - 1) - this.startIndex) * itemSpan;
                    if (this.scrollOffset < top) {
                        this.scrollOffset = (int) top;
                    } else if (this.scrollOffset > bottom) {
                        this.scrollOffset = (int) bottom;
                    }
                    break;
                }
                break;
        }
        if (!consumed && e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_MOVE) {
            // Map the touch position on the wheel arc to an item and scroll it into the middle
            float weightedTouchY = e.getY();
            // acos turns the touch height into the angle from the circle's top, radius*arc into
            // arc length, and the added half span rounds it to a slot. With radius 162 and
            // itemSpan 64, a tap at y 20 gives about 0.5 rad and slot 1, so with scrollOffset 0
            // snapOffset is -192, bringing that item three places down to the centre.
            double arc = Math.acos((this.radius - weightedTouchY) / this.radius);
            double slot = ((this.radius * arc) + (itemSpan / 2.0d)) / itemSpan;
            float lengthArch = (((int) slot) - (this.visibleCount / 2)) * itemSpan;
            float offset = (this.scrollOffset % itemSpan) + itemSpan;
            this.snapOffset = (int) (lengthArch - (offset % itemSpan));
            // A release within 120 ms of the press keeps this tap target; a slower one becomes
            // DRAG, and startSnap replaces it with plain rounding.
            ScrollMode scrollMode = System.currentTimeMillis() - this.lastTouchTime > 120 ? ScrollMode.DRAG : ScrollMode.CLICK;
            startSnap(scrollMode);
        }

        invalidate();
        return true;
    }
}
