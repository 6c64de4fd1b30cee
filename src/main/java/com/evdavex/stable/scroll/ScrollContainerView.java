/*
 * A vertically scrolling container that hosts one FlexContainer as its content and passes layout,
 * scroll, draw, touch and child add/remove callbacks to a ScrollViewHelper. User-driven scroll
 * changes and overscrolls go to an optional ScrollEventDispatcher, while scrolls started through
 * scrollTo, smoothScrollPosition or fullScroll set programmaticScroll so the next onScrollChanged
 * is not reported. A tap is detected from the raw down and up positions and times and reported to
 * the TapListener. Before each measure pass, percentage heights of the content's Yoga children are
 * resolved to points against this view's height, so setContent must be called before the first
 * measure.
 */
package com.evdavex.stable.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import com.dorrobex.third.yoga.YogaNode;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;
import com.evdavex.stable.helper.ScrollViewHelper;
import com.evdavex.stable.style.StyleManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

public class ScrollContainerView extends ScrollView implements ScrollDelegate
{
	/**
	 * Static, so every instance shares one value; each constructor overwrites it with a third of
	 * the scaled touch slop, e.g. a slop of 24 px gives a tap tolerance of 8 px.
	 */
	private static int touchSlop;
    /**
     * Longest gap in milliseconds between down and up that still counts as a tap; read once when
     * the class loads.
     */
    private static int tapTimeout = ViewConfiguration.getJumpTapTimeout();

	/**
	 * Created only before Android Q, then installed as both the top and the bottom glow and reused
	 * for later color changes.
	 */
	private EdgeEffect edgeEffect;
	private boolean bounceEnabled;
	private boolean interceptEnabled = false;
	private boolean touchEnabled = true;
	private ScrollEventDispatcher scrollListener;
	private TapListener touchEndListener;
	/**
	 * Built in a field initializer so it already exists when the constructor calls the overridden
	 * setClipToPadding.
	 */
	private ScrollViewHelper gestureDetector = new ScrollViewHelper(this);
	private FlexContainer contentView;
    private long downTime;
    private float downX;
    private float downY;
    /**
     * Cleared at the end of every onScrollChanged, so it suppresses exactly one scroll report.
     */
    private boolean programmaticScroll;
    /**
     * Percent height of each child node and the point value last derived from it.
     */
    private final Map<YogaNode, float[]> percentHeights = new WeakHashMap<>();

    @Override
    public boolean canScrollAlongAxis(int direction) {
        // This container scrolls vertically only, so its axis is the vertical one.
        return canScrollVertically(direction);
    }

	@Override
	public void setSmoothFlag(boolean enable) {
		interceptEnabled = enable;
	}

	@Override
	public void setNestedFlag(boolean bounceEnabled) {
		this.bounceEnabled = bounceEnabled;
	}
	
	/**
	 * fillViewport stretches short content to at least the viewport height; the scrollbar is 4
	 * style units wide, rounded to pixels, and drawn outside the padding.
	 */
	public ScrollContainerView(Context context) {
		super(context, null, android.R.attr.scrollViewStyle);
		
		setFillViewport(true);
		setClipToPadding(false);
		enableNestedScrolling(true);
		setVerticalScrollBarEnabled(true);
		setScrollBarSize(StyleManager.roundToPx(4));
		setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
		setVerticalFadingEdgeEnabled(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
	}

    /**
     * smoothScrollTo animates over several frames, while the flag is cleared by the first
     * onScrollChanged, so only the first step goes unreported.
     */
    @Override
    public void smoothScrollPosition(int x, int y) {
        programmaticScroll = true;
        super.smoothScrollTo(x, y);
    }

    @Override
    public void setEdgeColor(int color) {
        // With OVER_SCROLL_NEVER no glow is ever drawn, so the color is not applied.
        if (OVER_SCROLL_NEVER == getOverScrollMode()) return;

        applyEdgeColor(color);
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private void applyEdgeColor(int color) {
        // EdgeEffect.setColor is only available from Lollipop on, so older releases keep the
        // default glow.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        try {
            // From Q on, ScrollView exposes the glow color directly, so reflection is not needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setEdgeEffectColor(color);
            } else {
                // Once the shared glow has been installed, a new color only needs to be set on it.
                EdgeEffect eg = this.edgeEffect;
                if (eg != null) {
                    eg.setColor(color);
                    return;
                }
                // Before Q, ScrollView's private top and bottom glow fields are replaced by one
                // EdgeEffect with the chosen color; if the fields can't be found or set, the
                // exception is caught and the default glow stays.
                Field topEdgeEffectField = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                Field bottomEdgeEffectField = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
                topEdgeEffectField.setAccessible(true);
                bottomEdgeEffectField.setAccessible(true);
                this.edgeEffect = new EdgeEffect(getContext());
                edgeEffect.setColor(color);
                topEdgeEffectField.set(this, edgeEffect);
                bottomEdgeEffectField.set(this, edgeEffect);
            }
        } catch (Exception e) {
            // DO NOTHING
        }
    }

    @Override
	public boolean scrollToEdge(int edge) {
		return fullScroll(edge);
	}
	
	/**
	 * Returns the content's bottom edge in this view's coordinates; ScrollEventDispatcher uses it
	 * as the content extent in its lower-edge check.
	 */
	@Override
	public int getContentRight() {
		return contentView.getBottom();
	}

    @Override
	public int getScrollOffset() {
    	return getScrollY();
    }
    
    @Override
	public void setScrollbarVisible(boolean visible) {
    	setVerticalScrollBarEnabled(visible);
    }

	@Override
	public boolean isScrollbarEnabled() {
		return isVerticalScrollBarEnabled();
	}

	@Override
	public void setContent(FlexContainer contentView) {
		// ScrollView accepts only one direct child, so the previous content is removed before the
		// new one is added.
		if (this.contentView != null) {
			super.removeView(this.contentView);
		}
		this.contentView = contentView;
		super.addView(this.contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Sets the content's hierarchy listener, replacing any listener that was already on it, so
		// the helper learns of each child added or removed.
		this.contentView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				gestureDetector.onChildAdded(child);
			}
			public void onChildViewRemoved(View parent, View child) {
				gestureDetector.onChildRemoved(child);
			}
		});
	}

	@Override
	public void setScrollListener(ScrollEventDispatcher listener) {
		this.scrollListener = listener;
	}
	
	@Override
	public void setTapListener(TapListener listener) {
		this.touchEndListener = listener;
	}
	
	/**
	 * Called by trackTouch when a down and up pair qualifies as a tap.
	 */
	protected void onTouchEnded() {
		if (touchEndListener != null) {
			touchEndListener.onTap();
		}
	}

	@Override
	public void setTouchEnabled(boolean enable) {
		this.touchEnabled = enable;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after super.onLayout so the helper sees the children's final positions.
		gestureDetector.onLayout(changed, l, t, r, b);
	}

	/**
	 * Turns nested scrolling on from Lollipop on; on earlier releases it does nothing.
	 */
	public final void enableNestedScrolling(boolean enable) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			super.setNestedScrollingEnabled(true);
		}
	}

	/**
	 * The flag is set before scrolling, so a jump to an edge is not reported as a user scroll.
	 * When nothing moves because the view is already at that edge, the matching edge event is sent
	 * instead: upper for FOCUS_UP, lower for any other direction.
	 */
	@Override
	public boolean fullScroll(int direction) {
		programmaticScroll = true;
		boolean scrolled = super.fullScroll(direction);
		if (!scrolled && scrollListener != null) {
			if (direction == View.FOCUS_UP) {
				scrollListener.emitScrollToUpper();
			} else {
				scrollListener.emitScrollToLower();
			}
		}
		
		return scrolled;
	}
	
	/**
	 * The helper sees every scroll change, while the listener sees only those not flagged as
	 * programmatic. Resetting the flag afterwards lets the next user scroll through.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		gestureDetector.onScrollChanged(l, t, oldl, oldt);
		
		if (!programmaticScroll && scrollListener != null) { 
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		programmaticScroll = false;
	}
	
	/**
	 * Dereferences contentView, so it needs setContent to have run. A remembered percent stays
	 * valid only while the node's height is still exactly the point value it last produced. For
	 * example, 50% at 800 px is written as 400; on the next pass the height reads 400 points,
	 * matches, and is recomputed, giving 300 at 600 px. This work runs before super.onMeasure, so
	 * Yoga lays out with point heights.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Resolve percentage heights of the content's children against this view's height.
		
		final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		final YogaNode contentNode = contentView.getYogaNode();
		final int children = contentNode.getChildCount();
		for (int i = 0; i < children; i++) {
			final YogaNode childNode = contentNode.getChildAt(i);	
			final YogaValue height = childNode.getHeight();
			float[] percent = percentHeights.get(childNode);
			// A percentage height, whether new or set again, replaces any remembered entry.
			if (height != null && YogaUnit.PERCENT == height.unit) {
				percent = new float[] {height.value, 0};
				percentHeights.put(childNode, percent);
			} else if (percent != null && (height == null || YogaUnit.POINT != height.unit
					|| height.value != percent[1])) {
				// A null height, a non-point unit, or a point value other than the one last
				// written means the height was changed elsewhere, so the percent is forgotten and
				// the height is left as it is.
				percent = null;
				percentHeights.remove(childNode);
			}
			if (percent != null) {
				// Percent heights are rewritten to points, e.g. 50% of 800 px becomes 400; the
				// percent is remembered so later passes resolve it against the current height.
				percent[1] = parentHeight * (percent[0] / 100);
				childNode.setHeight(percent[1]);
			}
			// Minimum and maximum percentages are converted to points from the current height, but
			// unlike the height their percent is not recorded here.
			final YogaValue minHeight = childNode.getMinHeight();
			if (minHeight != null && YogaUnit.PERCENT == minHeight.unit) {
				childNode.setMinHeight(parentHeight * (minHeight.value / 100));
			}
			final YogaValue maxHeight = childNode.getMaxHeight();
			if (maxHeight != null && YogaUnit.PERCENT == maxHeight.unit) {
				childNode.setMaxHeight(parentHeight * (maxHeight.value / 100));
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		gestureDetector.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Tap tracking runs before the touchEnabled check, so taps are still reported while
        // scrolling by touch is disabled.
        trackTouch(event);
        // Returning true consumes the gesture without passing it to ScrollView, so the view does
        // not scroll.
        if (!touchEnabled) {
			return true;
		}

		gestureDetector.onTouch(event);
		return super.onTouchEvent(event);
	}

    /**
     * Raw screen coordinates are used, so content moving under the finger does not change the
     * measured distance. The unmasked action is compared, so only first-pointer down and up match.
     */
    private void trackTouch(MotionEvent event) {
        int action = event.getAction();
        float y = event.getRawY();
        float x = event.getRawX();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            downTime = SystemClock.elapsedRealtime();
        } else if (action == MotionEvent.ACTION_UP) {
            if (isTap(x, y)) {
                onTouchEnded();
            }
        }
    }

    /**
     * Both the time and distance bounds are inclusive. With an 8 px slop, a down at (100, 200) and
     * an up at (105, 203) give deltas of 5 and 3, which is a tap if the interval is within
     * tapTimeout.
     */
    private boolean isTap(float x, float y) {
        long interval = SystemClock.elapsedRealtime() - downTime;
        float deltaX = Math.abs(x - downX);
        float deltaY = Math.abs(y - downY);
        if (interval <= tapTimeout && deltaX <= touchSlop && deltaY <= touchSlop) {
            return true;
        } else {
            return false;
        }
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper sees every event before it is dispatched, including those that children or
		// onTouchEvent later consume.
		gestureDetector.onDispatchTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Overscrolls are forwarded whether or not the scroll was programmatic; the dispatcher
		// decides edge events from them.
		if (scrollListener != null) {
			scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	@Override
	public void setClipToPadding(boolean clipToPadding) {
		super.setClipToPadding(clipToPadding);
		// Keeps the helper's clipping setting the same as the view's; the constructor also goes
		// through here.
		gestureDetector.setClipToPadding(clipToPadding);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every call through this override marks the next scroll change as programmatic.
		programmaticScroll = true;
		super.scrollTo(x, y);
	}

	@Override
	public void setOverScrollMode(int overscrollMode) {
		super.setOverScrollMode(overscrollMode);
	}
}
