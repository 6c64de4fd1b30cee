/*
 * Stacks every child in the same padded box and places each one by its own gravity and margins,
 * the way a frame does. onMeasure measures the children with their margins and sizes the view to
 * the largest of them plus padding. When either incoming spec is not EXACTLY and more than one
 * child matches the parent, it then measures those children again against the final size. onLayout
 * hands the bounds to layoutChildren, which puts each visible child at its measured size.
 * GravityLayoutParams carries the per-child gravity that layoutChildren reads.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.layout.FlexContainer;

import java.util.ArrayList;

public class GravityLayout extends ViewGroup {
    /**
     * When true, onMeasure also measures GONE children and counts them in its size; layoutChildren
     * still skips them.
     */
    boolean measureHidden = false;
    /**
     * Scratch list kept between passes: onMeasure clears it first and then collects the
     * match-parent children it must measure again.
     */
    private final ArrayList<View> matchParentChildren = new ArrayList<>(1);

    public static class GravityLayoutParams extends FlexContainer.FlexContainerParams {
        /**
         * -1 means no gravity was set, and layoutChildren then uses TOP | START.
         */
        public int gravity = -1;

        public GravityLayoutParams(int width, int height) {
            super(width, height);
        }

        public GravityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GravityLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }


    @Override
    public GravityLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GravityLayoutParams(getContext(), attrs);
    }

    @Override
    protected GravityLayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new GravityLayoutParams(lp);
    }


    /**
     * The arguments are this view's bounds in its parent, so only their differences are used and
     * children are placed in this view's own coordinates. With forceLeftGravity, RIGHT is laid out
     * as LEFT.
     */
    void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
        final int count = getChildCount();

        final int parentLeft = this.getPaddingLeft();
        // Right edge of the usable area in local coordinates, e.g. a 200 px wide view with 10 px
        // right padding gives 190.
        final int parentRight = right - left - this.getPaddingRight();

        final int parentTop = this.getPaddingTop();
        final int parentBottom = bottom - top - this.getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }

                final int layoutDirection = getLayoutDirection();
                // START and END turn into LEFT or RIGHT for the current layout direction. The
                // vertical bits are read from the raw gravity because direction does not change
                // them.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centres within the padded area, with the margins shifting it. Example:
                        // parentLeft 10, parentRight 190, width 80 and no margins give (190 - 10 -
                        // 80) / 2 + 10 = 60.
                        childLeft = (parentRight - parentLeft - width) / 2 + parentLeft
                                + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        // No break inside the if on purpose: a forced-left RIGHT falls through to
                        // the LEFT case.
                        if (!forceLeftGravity) {
                            childLeft = parentRight - width - lp.rightMargin;
                            break;
                        }
                    case Gravity.LEFT:
                    // Also reached when the gravity has no horizontal bits at all.
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }

                switch (verticalGravity) {
                    case Gravity.TOP:
                        childTop = parentTop + lp.topMargin;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentBottom - parentTop - height) / 2 + parentTop
                                + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        // A negative bottom margin pushes the child past the bottom edge. A margin
                        // of -height puts its top exactly at parentBottom.
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                // Nothing clamps the child to the parent, so negative margins leave it partly or
                // wholly outside the visible box.
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    public GravityLayout(Context context) {
        super(context);
    }


    @Override
    protected GravityLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout in both directions.
        return new GravityLayoutParams(GravityLayoutParams.MATCH_PARENT,
                GravityLayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof GravityLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(l, t, r, b, false /* no force left gravity */);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        // Only when a dimension is not EXACTLY can this view's final size differ from the spec the
        // match-parent children were first measured against, so only then must they be measured
        // again.
        final boolean measureMatchParentChildren =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                        || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        matchParentChildren.clear();

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (measureHidden || child.getVisibility() != GONE) {
                // Padding and margins are taken out of the child specs by measureChildWithMargins.
                // Zero is passed as the used space because children overlap rather than share
                // room.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Gathers each child's too-small flags so resolveSizeAndState can report them for
                // this view.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
                if (measureMatchParentChildren) {
                    if (lp.width == GravityLayoutParams.MATCH_PARENT ||
                            lp.height == GravityLayoutParams.MATCH_PARENT) {
                        matchParentChildren.add(child);
                    }
                }
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // getMeasuredState keeps the height flag shifted down. Shifting it back up puts it in the
        // position resolveSizeAndState keeps for the height result.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        count = matchParentChildren.size();
        // The second pass runs only when two or more children were collected. A single
        // match-parent child keeps its first measurement.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = matchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                final int childWidthMeasureSpec;
                if (lp.width == GravityLayoutParams.MATCH_PARENT) {
                    // Gives the child exactly the space left inside padding and margins. Example:
                    // measured width 300, padding 10 + 10 and margins 5 + 5 give an EXACTLY spec
                    // of 270.
                    final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                            - lp.leftMargin - lp.rightMargin;
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    // A dimension that is not MATCH_PARENT is worked out again from the original
                    // parent spec, with padding plus margins counted as used.
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() +
                                    lp.leftMargin + lp.rightMargin,
                            lp.width);
                }

                final int childHeightMeasureSpec;
                if (lp.height == GravityLayoutParams.MATCH_PARENT) {
                    final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                            - lp.topMargin - lp.bottomMargin;
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() +
                                    lp.topMargin + lp.bottomMargin,
                            lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once instead of after the tap delay used for
        // scrolling containers.
        return false;
    }
}
