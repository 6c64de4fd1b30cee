/*
 * Works in two steps. onLayout checks the window position and posts a runnable, then the runnable
 * writes the top inset into the flex item and requests layout. The applied flag stops both steps
 * from repeating.
 */
package com.evdavex.stable.safearea;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.base2.BaseView;

/** 自适应安全区域的容器。布局后若位于窗口顶部（纵坐标不超过5），则预留顶部安全区域的高度：
 * 无子元素时以该高度占位，有子元素时设置为顶部外边距。
 */
public class SafeAreaView extends BaseView {
	
	private int [] location = new int[2];
	private boolean applied;
	

	public SafeAreaView(RefererListener host) {
		super(host);
	}

	private boolean hasChildren() {
		return getChildCount() > 0;
	}
	
	/**
	 * 应用安全区域规则
	 */
	private void applySafeArea() {
		if (applied) {
			return;
		}
		// Set first, so that the onLayout triggered by the requestLayout below returns early and
		// cannot schedule a second application.
		applied = true;
		int top = SafeAreaInsets.getSafeAreaTop(getContext());
		FlexItem flexItem = FlexContainer.asFlexItem(this);
		// 不被压缩
		flexItem.setFlexShrink(0);
		if (!hasChildren()) {
			flexItem.setHeight(top);
			getLayoutParams().height = top;
		} else {
			flexItem.setMarginTop(top);
		}
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (applied) {
			return;
		}
		getLocationInWindow(location);
		if (location[1] <= 5) {
			// Posting runs applySafeArea after the current layout pass instead of changing layout
			// from inside it.
			post(applyRunnable);
		}
	}
	
	Runnable applyRunnable = new Runnable() {
		
		@Override
		public void run() {
			applySafeArea();
		}
	};
	
	@Override
	public String toString() {
		return "[safe-area]";
	}
}
