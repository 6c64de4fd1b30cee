/*
 * Draws one dot per page of a LoopViewPager and colours the dot at the pager's current position.
 * attachTo keeps the pager and redraws on each page selection. onDraw reads the count and position
 * from the pager on every frame, so no page state is kept in this view.
 */
package com.evdavex.stable.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdavex.stable.pager.LoopViewPager;

/**
 * A row of dots under a pager, one a page, the current one in the selected colour.
 */
public class PageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int normalColor;
	private int selectedColor;
	private int dotSize;
	private LoopViewPager pager;

	public PageIndicator(Context context) {
		super(context);
	}

	public void setNormalColor(int color) {
		normalColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public void setDotSize(int size) {
		dotSize = size;
		// The dot size sets the measured height, so layout is requested; the colour setters only
		// need a redraw.
		requestLayout();
	}

	public void attachTo(LoopViewPager pager) {
		this.pager = pager;
		// The listener only invalidates, because the position is read again from the pager in
		// onDraw.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec. Height asks for one dot plus vertical padding, limited
		// by what the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null ? 0 : pager.getCount();
		// With no pager, or fewer than two pages, no dots are drawn.
		if (count < 2) {
			return;
		}
		int current = pager.getCurrentPosition();
		float gap = dotSize;
		// Gaps equal the dot size, so n dots span 2n - 1 dot sizes; 3 dots of 10 px span 50 px.
		float total = count * dotSize + (count - 1) * gap;
		// The row is centred and x starts at the first dot's centre: a 200 px wide view with a 50
		// px row starts at 75, first centre 80.
		float x = (getWidth() - total) / 2f + dotSize / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? selectedColor : normalColor);
			canvas.drawCircle(x, y, dotSize / 2f, paint);
			x += dotSize + gap;
		}
	}
}
