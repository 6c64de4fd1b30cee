/*
 * A draggable, scalable view whose position is applied by its parent through the LayoutCallback
 * set on it. Positions from setInitialX and setInitialY are held until the view is attached. They
 * are then clamped so the scaled right or bottom edge stays inside the parent, recorded as the
 * last position and handed to the parent's onChildLayout on a later posted step. scaleTo clamps a
 * target between minScale and maxScale and animates relative to the current scale, then fixes
 * right and bottom once the animation ends. Touches and change notifications go to an optional
 * MovableTouchTracker attached by the component.
 */
package com.evdavex.stable.movable;

import android.view.MotionEvent;

import com.evdavex.stable.base.LayoutCallback;
import com.evdavex.stable.base.SwipeController;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

/**
 * A view that a parent layout positions through LayoutCallback.
 */
public class MovableView extends BaseView implements SwipeController {
    /**
     * Null until the component attaches one; each method here that uses it checks for null first.
     */
    private MovableTouchTracker tracker;
    /**
     * Unused constant; the current scale lives in currentScale.
     */
    private final float scale = 1.0F;

    /**
     * 0 allows all directions, 1 vertical, 2 horizontal and 3 none; the default 3 keeps canScroll
     * false.
     */
    private int direction = 3;

    /**
     * Set from the damping attribute as a raw integer, while frictionFactor comes from the
     * friction attribute.
     */
    private int friction = 20;

    private boolean disabled;

    private boolean outOfBounds;

    private boolean inertia;

    /**
     * Bounds used by scaleTo; the constructor sets them to 0.5 and 10, with currentScale starting
     * at 1.
     */
    private float maxScale;
    private float minScale;
    private float currentScale;

    private boolean scaleEnabled;

    /**
     * Positions waiting for applyPendingPosition's posted step; null, or a negative value, means
     * keep the current left or top.
     */
    private Integer pendingX = null;
    private Integer pendingY = null;
    private int lastX;
    private int lastY;
    /**
     * Positions received before attachment; onAttachedToWindow clamps them, moves them to the
     * pending fields and resets them to null.
     */
    private Integer initialX = null;

    private Integer initialY = null;
    /**
     * The friction attribute as a fraction: 20 becomes 0.2, and zero or a negative value falls
     * back to 0.02.
     */
    private float frictionFactor;

    private LayoutCallback parentLayout;

    private boolean animationEnabled;
    private ScaleAnimationHelper scaleAnimator = null;

    @Override
    public void handleTouch(MotionEvent event) {
        if (this.tracker != null)
            this.tracker.onTouchEvent(event);
    }

    /**
     * The target is clamped first, and nothing runs when the clamped value equals currentScale.
     * The animation is relative to the current size: with currentScale 2 and target 3, it scales
     * from 1 to 3 / 2 = 1.5.
     */
    public void scaleTo(float target) {
        float scaleX = target;
        if (target < this.minScale)
            scaleX = this.minScale;
        else if (target > this.maxScale)
            scaleX = this.maxScale;
        float current = this.currentScale;
        if (current != scaleX) {
            float ratio = scaleX / current;
            getScaleAnimator().setScale(1.0F, ratio, 1.0F, ratio).setEndAction(new Runnable() {
                @Override
                public void run() {
                    MovableView.this.updateBounds();
                }
            }).start();
            // currentScale changes at once, before the animation finishes, so getScaledWidth and
            // updateBounds already use the new scale.
            this.currentScale = scaleX;
        }
    }

    @Override
    public void setDragDirection(int direction) {
        if (this.tracker != null)
            this.tracker.setTouchEventName(direction);
    }

    @Override
    public int getLastY() {
        return this.lastY;
    }

    @Override
    public int getLastX() {
        return this.lastX;
    }

    @Override
    public int getScaledWidth() {
        // Example: measured width 100 at scale 1.5 gives 150; the cast truncates any fraction.
        return (int) (this.currentScale * getMeasuredWidth());
    }

    @Override
    public int getScaledHeight() {
        return (int) (getMeasuredHeight() * this.currentScale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the clamping runs on a later turn of the message queue rather than inside the
        // attach callback.
        post(new Runnable() {
            @Override
            public void run() {
                if (MovableView.this.initialX != null || MovableView.this.initialY != null) {
                    if (MovableView.this.initialX != null) {
                        int left = MovableView.this.initialX;
                        // force true clamps the given value even when horizontal dragging is not
                        // allowed, unlike the attached path in setInitialX.
                        left = MovableView.this.clampX(left, true);
                        MovableView.this.pendingX = left;
                        MovableView.this.lastX = left;
                        MovableView.this.initialX = null;
                    }
                    if (MovableView.this.initialY != null) {
                        int top = MovableView.this.initialY;
                        top = MovableView.this.clampY(top, true);
                        MovableView.this.pendingY = top;
                        MovableView.this.lastY = top;
                        MovableView.this.initialY = null;
                    }
                    MovableView.this.applyPendingPosition();
                }
            }
        });
    }

    @Override
    public void dispatchChange(int source, int left, int top, int right, int bottom) {
        if (this.tracker != null) {
            this.tracker.dispatchChange(source, left, top, right, bottom);
        }
    }

    @Override
    public boolean isOutOfBoundsEnabled() {
        return this.outOfBounds;
    }

    @Override
    public boolean isDirectionAllowed(int direction) {
        // Direction 0 allows every axis; otherwise only an exact match passes, so with direction 3
        // neither 1 nor 2 is allowed.
        if (this.direction != 0) {
            if (direction != this.direction)
                return false;
        }
        return true;
    }

    @Override
    public boolean isInertiaEnabled() {
        return this.inertia;
    }

    @Override
    public boolean canScroll() {
        boolean canScroll = false;
        // Scrolling needs a direction other than none (3) and a view that is not disabled.
        if (this.direction != 3) {
            if (!this.disabled) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setFriction(int friction) {
        this.friction = friction;
    }

    public void setFrictionPercent(int percent) {
        float factor;
        if (percent > 0)
            factor = percent / 100.0F;
        else
            factor = 2.0F / 100.0F;
        this.frictionFactor = factor;
    }

    public void setInertiaEnabled(boolean inertia) {
        this.inertia = inertia;
    }

    public void setInitialX(int x) {
        // Once attached, the value is clamped and applied right away; before that it waits in
        // initialX for onAttachedToWindow. With force false, a view that cannot drag horizontally
        // keeps its current left.
        if (isAttachedToWindow()) {
            x = clampX(x, false);
            this.pendingX = x;
            this.lastX = x;
            applyPendingPosition();
            return;
        }
        this.initialX = x;
    }

    public void setInitialY(int y) {
        if (isAttachedToWindow()) {
            y = clampY(y, false);
            this.pendingY = y;
            this.lastY = y;
            applyPendingPosition();
            return;
        }
        this.initialY = y;
    }

    public void setMaxScale(float value) {
        this.maxScale = value;
        // Re-running scaleTo on the current scale pulls it inside the new bound, animating only if
        // it changes.
        scaleTo(this.currentScale);
    }

    public void setMinScale(float value) {
        this.minScale = value;
        // Same re-clamp as setMaxScale: a current scale below the new minimum animates up to it.
        scaleTo(this.currentScale);
    }

    public void setOutOfBoundsEnabled(boolean outOfBounds) {
        this.outOfBounds = outOfBounds;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps disabled as the inverse of the enabled state, so canScroll follows setEnabled.
        setDisabled(enabled ^ true);
    }

    @Override
    public void setLayoutCallback(LayoutCallback callback) {
        this.parentLayout = callback;
    }

    @Override
    public String toString() {
        return "[movable-view]";
    }

    void setTouchTracker(MovableTouchTracker tracker) {
        this.tracker = tracker;
    }

    public MovableView(RefererListener host) {
        super(host);
        this.maxScale = 10.0F;
        this.minScale = 0.5F;
        this.currentScale = 1.0F;
        this.frictionFactor = 0.02F;
        this.pendingY = null;
        this.initialX = null;
        this.initialY = null;
        this.pendingX = null;
        this.animationEnabled = true;
    }

    /**
     * Returns a helper bound to this view, used by scaleTo for one animation.
     */
    private ScaleAnimationHelper getScaleAnimator() {
        if (this.scaleAnimator == null)
            this.scaleAnimator = new ScaleAnimationHelper(this);
        return new ScaleAnimationHelper(this);
    }

    private void applyPendingPosition() {
        // Without a parent callback nothing is posted, and the pending values stay set.
        if (this.parentLayout == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                if (MovableView.this.pendingX != null || MovableView.this.pendingY != null) {
                    // A missing or negative pending value keeps the view's current left or top.
                    int x = (MovableView.this.pendingX == null || MovableView.this.pendingX.intValue() < 0) ? MovableView.this.getLeft() : MovableView.this.pendingX.intValue();
                    int y = (MovableView.this.pendingY == null || MovableView.this.pendingY.intValue() < 0) ? MovableView.this.getTop() : MovableView.this.pendingY.intValue();
                    MovableView.this.parentLayout.onChildLayout(MovableView.this, x, y);
                    // Cleared only after the parent has laid the child out, so a later post finds
                    // nothing to reapply.
                    MovableView.this.pendingY = null;
                    MovableView.this.pendingX = null;
                }
            }
        });
    }

    /**
     * Only the right edge is clamped: if left plus the scaled width passes the parent width, left
     * moves back to parentWidth minus scaledWidth. For example, with parent 300, scaled width 100
     * and value 250, the result is 200. Without a parent callback the width counts as 0, so the
     * result becomes minus the scaled width.
     */
    private int clampX(int value, boolean force) {
        int left = value;
        if (!force)
            if (!isDirectionAllowed(2))
                left = getLeft();
        int scaledWidth = getScaledWidth();
        value = left + scaledWidth;
        int parentWidth = 0;
        if (this.parentLayout != null)
            parentWidth = this.parentLayout.getWidth();
        if (value > parentWidth)
            left = parentWidth - scaledWidth;
        return left;
    }

    /**
     * Same rule as clampX on the vertical axis, using direction 1 and the parent height.
     */
    private int clampY(int value, boolean force) {
        int top = value;
        if (!force)
            if (!isDirectionAllowed(1))
                top = getTop();
        int scaledHeight = getScaledHeight();
        value = top + scaledHeight;
        int parentHeight = 0;
        if (this.parentLayout != null)
            parentHeight = this.parentLayout.getHeight();
        if (value > parentHeight)
            top = parentHeight - scaledHeight;
        return top;
    }

    /**
     * Runs when a scale animation ends, so the layout bounds match the scaled size while left and
     * top stay fixed, matching the animation's top-left pivot.
     */
    private void updateBounds() {
        int right = getLeft() + getScaledWidth();
        int bottom = getTop() + getScaledHeight();
        setRight(right);
        setBottom(bottom);
    }

    MovableTouchTracker getTouchTracker() {
        return this.tracker;
    }
}
