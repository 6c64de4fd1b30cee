/*
 * Container that places its MovableView children at remembered positions and runs their drag
 * gestures itself. On a down it picks the topmost visible movable child under the finger. Once the
 * finger passes the touch slop it claims the gesture and moves that child by the finger's offset
 * from the down point, clamping it to the area unless the child allows out-of-bounds. On release
 * it pulls an out-of-bounds child back inside. Every place set goes into places, so onLayout puts
 * children back there after each layout pass. With scaleArea set, multi-pointer events are
 * intercepted and forwarded to every movable child.
 */
package com.evdavex.stable.movable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evdavex.stable.base.LayoutCallback;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The movable-area element: the container the movable-views move in. A finger on a movable-view
 * that may move drags it inside the area (or out of it, with out-of-bounds), and the view reports
 * each new place as a change event. With scale-area set, a gesture anywhere on the area (a pinch,
 * for one) goes to every movable-view in it, not only to the one under the fingers.
 */
public class MovableAreaView extends BaseView implements LayoutCallback {

    // the change sources of MovableTouchTracker.EVENT_SOURCES
    private static final int SOURCE_TOUCH = 0;
    /**
     * Source reported while a drag holds the view past an edge of the area.
     */
    private static final int SOURCE_TOUCH_OUT_OF_BOUNDS = 1;
    /**
     * Source reported when release pulls a view back inside the area.
     */
    private static final int SOURCE_OUT_OF_BOUNDS = 2;

    private boolean scaleArea;
    /**
     * Distance in pixels a finger must travel from the down point before a drag begins.
     */
    private final int touchSlop;
    /** The place of each movable-view that was moved, kept over later flex layouts. */
    private final Map<View, int[]> places = new HashMap<View, int[]>();
    /**
     * Set by press, cleared on up, cancel or removal of the view; dragging is true only between
     * startDrag and release.
     */
    private MovableView target;
    private boolean dragging;
    /**
     * downX, downY, startLeft and startTop are taken once at the down point; drag offsets from
     * them rather than from the last move, so rounding does not add up over many moves.
     */
    private float downX;
    private float downY;
    private int startLeft;
    private int startTop;

    public MovableAreaView(RefererListener host) {
        super(host);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setScaleArea(boolean scaleArea) {
        this.scaleArea = scaleArea;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Registering the area as the child's LayoutCallback routes the child's layout position
        // into onChildLayout.
        if (child instanceof MovableView) {
            ((MovableView) child).setLayoutCallback(this);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Forgetting the place stops onLayout from moving a removed view, and clearing target
        // stops a drag in progress from moving a detached view.
        places.remove(child);
        if (child == target) {
            target = null;
            dragging = false;
        }
    }

    /**
     * Puts the child at x, y in this area.
     */
    @Override
    public void onChildLayout(View child, int x, int y) {
        places.put(child, new int[]{x, y});
        place(child, x, y);
    }

    private void place(View child, int x, int y) {
        // Offsets by the difference, so the size is kept; a child at left 10 asked to be at x 40
        // moves by 30.
        child.offsetLeftAndRight(x - child.getLeft());
        child.offsetTopAndBottom(y - child.getTop());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base layout puts children where it wants first; the loop then moves them back to
        // their remembered places, otherwise every re-layout would undo a drag.
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, int[]> entry : places.entrySet()) {
            place(entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Two fingers on the area: the area takes the gesture and hands it to its movable-views.
        if (scaleArea && event.getPointerCount() > 1) {
            // Returning true sends the rest of the gesture to onTouchEvent here and a cancel to
            // the child under the fingers.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The target is recorded but the down is not taken, so children still get it and a
                // plain tap reaches them.
                press(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed the area takes over: the child gets a cancel and the
                // following moves come to onTouchEvent.
                return startDrag(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target = null;
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleArea && event.getPointerCount() > 1) {
            // Every movable child gets the same event in area coordinates, unlike a drag, which
            // shifts it into the child's own.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof MovableView) {
                    ((MovableView) child).handleTouch(event);
                }
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a press beside the views, or on a view that took none of it
                press(event);
                // Taking the down only when a movable target was found makes the following moves
                // come here; otherwise the event goes on to the base class.
                if (target != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Checking dragging first makes the slop test run only until the drag has begun.
                if (dragging || startDrag(event)) {
                    drag(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                    return true;
                }
                target = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes the topmost movable-view under the finger that may move.
     */
    private void press(MotionEvent event) {
        target = null;
        dragging = false;
        downX = event.getX();
        downY = event.getY();
        // Searched from the last child down, since later children draw on top; the first view hit
        // ends the search even when it cannot move, so it shields the views under it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof MovableView && child.getVisibility() == VISIBLE
                    && downX >= child.getLeft() && downX < child.getRight()
                    && downY >= child.getTop() && downY < child.getBottom()) {
                MovableView view = (MovableView) child;
                if (view.canScroll()) {
                    target = view;
                    startLeft = child.getLeft();
                    startTop = child.getTop();
                }
                return;
            }
        }
    }

    /**
     * A drag starts once the finger has gone past the touch slop; the way it went first names
     * the touch events the view sends (htouchmove or vtouchmove).
     */
    private boolean startDrag(MotionEvent event) {
        if (target == null) {
            return false;
        }
        float dx = Math.abs(event.getX() - downX);
        float dy = Math.abs(event.getY() - downY);
        if (dx <= touchSlop && dy <= touchSlop) {
            return false;
        }
        // Axis code 2 is the one that governs x in drag and 1 governs y; for example dx 20 and dy
        // 5 give 2, and a tie also gives 2.
        target.setDragDirection(dx >= dy ? 2 : 1);
        dragging = true;
        // Stops ancestors such as a scrolling container from taking the gesture away while the
        // view is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void drag(MotionEvent event) {
        MovableView view = target;
        // An axis the view does not allow keeps its current coordinate; for example startLeft 50,
        // down at 100 and the finger at 130 give x 80.
        int x = view.isDirectionAllowed(2) ? startLeft + Math.round(event.getX() - downX) : view.getLeft();
        int y = view.isDirectionAllowed(1) ? startTop + Math.round(event.getY() - downY) : view.getTop();
        int source = SOURCE_TOUCH;
        if (view.isOutOfBoundsEnabled()) {
            // With out-of-bounds allowed the place stays unclamped; only the reported source
            // changes.
            if (x != clampX(view, x) || y != clampY(view, y)) {
                source = SOURCE_TOUCH_OUT_OF_BOUNDS;
            }
        } else {
            x = clampX(view, x);
            y = clampY(view, y);
        }
        // the view hears the touch in its own coordinates
        MotionEvent inView = MotionEvent.obtain(event);
        // Shifted by the view's place before the move, so the view hears the touch relative to
        // where it was drawn.
        inView.offsetLocation(-view.getLeft(), -view.getTop());
        view.handleTouch(inView);
        inView.recycle();
        move(view, x, y, source);
    }

    /**
     * A view let go outside the area goes back to its nearest place inside.
     */
    private void release() {
        MovableView view = target;
        dragging = false;
        target = null;
        // Already inside the area the clamped values equal the current ones, and nothing moves.
        int x = clampX(view, view.getLeft());
        int y = clampY(view, view.getTop());
        if (x != view.getLeft() || y != view.getTop()) {
            move(view, x, y, SOURCE_OUT_OF_BOUNDS);
        }
    }

    private void move(MovableView view, int x, int y, int source) {
        // An unchanged place returns early, so no repeated change event is sent.
        if (x == view.getLeft() && y == view.getTop()) {
            return;
        }
        // Goes through onChildLayout so the new place is also remembered in places.
        onChildLayout(view, x, y);
        view.dispatchChange(source, x, y, x + view.getWidth(), y + view.getHeight());
    }

    private int clampX(MovableView view, int x) {
        // Keeps the scaled view inside: an area 300 wide, a scaled width of 100 and x 250 give
        // 200; a negative x gives 0, and a view wider than the area is held at 0.
        return Math.max(0, Math.min(x, getWidth() - view.getScaledWidth()));
    }

    private int clampY(MovableView view, int y) {
        return Math.max(0, Math.min(y, getHeight() - view.getScaledHeight()));
    }

    @Override
    public String toString() {
        return "[movable-area]";
    }
}
