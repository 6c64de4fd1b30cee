/*
 * Builds a yoga node tree alongside the view tree and uses it to size and place child views.
 * Adding a child creates or reuses its node, copies the child's layout params and stored flex
 * values onto it, and inserts it under this container's node. The remove methods take the node out
 * again and keep the view-to-node map in step. Only the outermost container runs calculateLayout,
 * in onMeasure and again in onLayout with its final bounds, while nested containers read the size
 * already computed for their node. onLayout then measures each child view exactly at its computed
 * size and lays it out there, which in turn lays out nested containers.
 */
package com.evdavex.stable.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.third.yoga.YogaAlign;
import com.dorrobex.third.yoga.YogaDisplay;
import com.dorrobex.third.yoga.YogaEdge;
import com.dorrobex.third.yoga.YogaFlexDirection;
import com.dorrobex.third.yoga.YogaJustify;
import com.dorrobex.third.yoga.YogaMeasureFunction;
import com.dorrobex.third.yoga.YogaMeasureMode;
import com.dorrobex.third.yoga.YogaMeasureOutput;
import com.dorrobex.third.yoga.YogaNode;
import com.dorrobex.third.yoga.YogaOverflow;
import com.dorrobex.third.yoga.YogaPositionType;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;
import com.dorrobex.third.yoga.YogaWrap;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewGroup laid out by yoga. Its node holds one child node per child view; a LayoutBase child
 * brings its own node, so nested LayoutBases form one yoga tree that the outermost one computes
 * and every one places its own children from.
 */
public class LayoutBase extends ViewGroup {

	/**
	 * Root node of this container; its data is this view, and its children's data are the child
	 * views, which applyLayout casts back.
	 */
	private final YogaNode yogaNode;
	/**
	 * Maps each child view to the node inserted for it, so the remove methods can find and detach
	 * that node.
	 */
	private final Map<View, YogaNode> yogaNodes = new HashMap<View, YogaNode>();

	public LayoutBase(Context context) {
		this(context, null, 0);
	}

	public LayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		yogaNode = new YogaNode();
		yogaNode.setData(this);
	}

	public YogaNode getYogaNode() {
		return yogaNode;
	}

	public YogaNode getYogaNodeForView(View view) {
		return yogaNodes.get(view);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// super runs first so the params read below are the ones the view holds after the
		// ViewGroup has checked them and, where checkLayoutParams rejected them, converted them.
		super.addView(child, index, params);
		YogaNode childNode;
		ViewGroup.LayoutParams vlp = child.getLayoutParams();
		// A nested container keeps its own node, which carries its whole subtree, so only the
		// params are copied onto it.
		if (child instanceof LayoutBase) {
			childNode = ((LayoutBase) child).getYogaNode();
			if (vlp instanceof LayoutParams) {
				applyLayoutParams((LayoutParams) vlp, childNode);
			}
		} else {
			// a node made for this view earlier keeps its style when the view moves
			LayoutParams lp = (LayoutParams) vlp;
			// A stored node is reused only while it has no owner; if it is still attached
			// elsewhere, a fresh node is styled from the params and stored in its place.
			boolean reuse = lp.yogaNode != null && lp.yogaNode.getOwner() == null;
			childNode = reuse ? lp.yogaNode : new YogaNode();
			if (!reuse) {
				applyLayoutParams(lp, childNode);
				lp.yogaNode = childNode;
			}
			childNode.setData(child);
			// The measure function lets yoga ask the view for its size during calculateLayout.
			childNode.setMeasureFunction(new ViewMeasureFunction());
		}
		// A node still under a former owner is detached first, so it is listed under only one
		// owner.
		if (childNode.getOwner() != null) {
			childNode.getOwner().removeChildAt(childNode.getOwner().indexOf(childNode));
		}
		yogaNodes.put(child, childNode);
		// The insert index is clamped to the node's child count because the view index can run
		// ahead of it: a view at index 3 with two child nodes goes in at 2.
		yogaNode.addChildAt(childNode, Math.min(indexOfChild(child), yogaNode.getChildCount()));
	}

	@Override
	public void removeView(View view) {
		// The node is detached while the view is still a child, before super removes it.
		removeFromYogaTree(view);
		super.removeView(view);
	}

	@Override
	public void removeViewAt(int index) {
		// getChildAt must run before super so the index still points at the view being removed.
		removeFromYogaTree(getChildAt(index));
		super.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(View view) {
		removeFromYogaTree(view);
		super.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count) {
		// Every node in the range is detached before super, since the indices stop matching once
		// the views are gone.
		for (int i = start; i < start + count; i++) {
			removeFromYogaTree(getChildAt(i));
		}
		super.removeViews(start, count);
	}

	@Override
	public void removeAllViews() {
		for (int i = 0; i < getChildCount(); i++) {
			removeFromYogaTree(getChildAt(i));
		}
		super.removeAllViews();
	}

	@Override
	public void removeAllViewsInLayout() {
		for (int i = 0; i < getChildCount(); i++) {
			removeFromYogaTree(getChildAt(i));
		}
		super.removeAllViewsInLayout();
	}

	private void removeFromYogaTree(View view) {
		if (view == null) {
			return;
		}
		// A view that has no map entry, such as one removed twice, is skipped.
		YogaNode node = yogaNodes.remove(view);
		if (node == null) {
			return;
		}
		// indexOf is checked because addView may already have moved the node under another owner.
		int i = yogaNode.indexOf(node);
		if (i >= 0) {
			yogaNode.removeChildAt(i);
		}
	}

	/**
	 * Copies the size of the layout params and the values stored while detached onto the node; a
	 * size of 0 given to the params (as a select gives its spinner) leaves the node's size to its
	 * measure, while a style's 0 is among the stored values.
	 */
	protected static void applyLayoutParams(LayoutParams lp, YogaNode node) {
		// A width of 0 or WRAP_CONTENT sets nothing and leaves the node sized by its measure; a
		// positive width such as 120 becomes 120 points, and MATCH_PARENT becomes 100 percent.
		if (lp.width > 0) {
			node.setWidth(lp.width);
		} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			node.setWidthPercent(100);
		}
		if (lp.height > 0) {
			node.setHeight(lp.height);
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			node.setHeightPercent(100);
		}
		// Stored values are applied after the params size, so a stored width or height overrides
		// it; strings come last and win over numbers for the same key.
		for (int i = 0; i < lp.numericValues.size(); i++) {
			applyNumeric(node, lp.numericValues.keyAt(i), lp.numericValues.valueAt(i));
		}
		for (int i = 0; i < lp.stringValues.size(); i++) {
			applyString(node, lp.stringValues.keyAt(i), lp.stringValues.valueAt(i));
		}
	}

	/**
	 * Maps a stored key to one node setter; enum values are stored as floats and truncated to ints
	 * for fromInt, and keys with no case are ignored.
	 */
	private static void applyNumeric(YogaNode node, int key, float value) {
		switch (key) {
			case 0: node.setAlignContent(YogaAlign.fromInt((int) value)); break;
			case 1: node.setAlignItems(YogaAlign.fromInt((int) value)); break;
			case 2: node.setAlignSelf(YogaAlign.fromInt((int) value)); break;
			case 4: node.setBorder(YogaEdge.LEFT, value); break;
			case 5: node.setBorder(YogaEdge.TOP, value); break;
			case 6: node.setBorder(YogaEdge.RIGHT, value); break;
			case 7: node.setBorder(YogaEdge.BOTTOM, value); break;
			case 12: node.setBorder(YogaEdge.ALL, value); break;
			case 14: node.setDisplay(YogaDisplay.fromInt((int) value)); break;
			case 16: node.setFlexBasis(value); break;
			case 17: node.setFlexDirection(YogaFlexDirection.fromInt((int) value)); break;
			case 18: node.setFlexGrow(value); break;
			case 19: node.setFlexShrink(value); break;
			case 20:
				// A stored -3 selects auto height instead of a point size; key 55 handles width
				// the same way.
				if (value == -3f) {
					node.setHeightAuto();
				} else {
					node.setHeight(value);
				}
				break;
			case 21: node.setJustifyContent(YogaJustify.fromInt((int) value)); break;
			case 22: node.setMargin(YogaEdge.LEFT, value); break;
			case 23: node.setMargin(YogaEdge.TOP, value); break;
			case 24: node.setMargin(YogaEdge.RIGHT, value); break;
			case 25: node.setMargin(YogaEdge.BOTTOM, value); break;
			case 30: node.setMargin(YogaEdge.ALL, value); break;
			case 31: node.setMaxHeight(value); break;
			case 32: node.setMaxWidth(value); break;
			case 33: node.setMinHeight(value); break;
			case 34: node.setMinWidth(value); break;
			case 35: node.setOverflow(YogaOverflow.fromInt((int) value)); break;
			case 36: node.setPadding(YogaEdge.LEFT, value); break;
			case 37: node.setPadding(YogaEdge.TOP, value); break;
			case 38: node.setPadding(YogaEdge.RIGHT, value); break;
			case 39: node.setPadding(YogaEdge.BOTTOM, value); break;
			case 45: node.setPosition(YogaEdge.LEFT, value); break;
			case 46: node.setPosition(YogaEdge.TOP, value); break;
			case 47: node.setPosition(YogaEdge.RIGHT, value); break;
			case 48: node.setPosition(YogaEdge.BOTTOM, value); break;
			case 54: node.setPositionType(YogaPositionType.fromInt((int) value)); break;
			case 55:
				if (value == -3f) {
					node.setWidthAuto();
				} else {
					node.setWidth(value);
				}
				break;
			case 56: node.setWrap(YogaWrap.fromInt((int) value)); break;
			case 57: node.setFlexBasisPercent(value); break;
			case 58: node.setFlexBasisAuto(); break;
			default: break;
		}
	}

	// string values are "auto" or percents
	private static void applyString(YogaNode node, int key, String value) {
		// The parsed number is unused on the keys that take "auto".
		boolean auto = "auto".equals(value);
		float number = YogaConverter.parseNumber(value);
		switch (key) {
			case 20: if (auto) node.setHeightAuto(); else node.setHeightPercent(number); break;
			case 55: if (auto) node.setWidthAuto(); else node.setWidthPercent(number); break;
			case 22: if (auto) node.setMarginAuto(YogaEdge.LEFT); else node.setMarginPercent(YogaEdge.LEFT, number); break;
			case 23: if (auto) node.setMarginAuto(YogaEdge.TOP); else node.setMarginPercent(YogaEdge.TOP, number); break;
			case 24: if (auto) node.setMarginAuto(YogaEdge.RIGHT); else node.setMarginPercent(YogaEdge.RIGHT, number); break;
			case 25: if (auto) node.setMarginAuto(YogaEdge.BOTTOM); else node.setMarginPercent(YogaEdge.BOTTOM, number); break;
			case 31: node.setMaxHeightPercent(number); break;
			case 32: node.setMaxWidthPercent(number); break;
			case 33: node.setMinHeightPercent(number); break;
			case 34: node.setMinWidthPercent(number); break;
			case 36: node.setPaddingPercent(YogaEdge.LEFT, number); break;
			case 37: node.setPaddingPercent(YogaEdge.TOP, number); break;
			case 38: node.setPaddingPercent(YogaEdge.RIGHT, number); break;
			case 39: node.setPaddingPercent(YogaEdge.BOTTOM, number); break;
			case 45: node.setPositionPercent(YogaEdge.LEFT, number); break;
			case 46: node.setPositionPercent(YogaEdge.TOP, number); break;
			case 47: node.setPositionPercent(YogaEdge.RIGHT, number); break;
			case 48: node.setPositionPercent(YogaEdge.BOTTOM, number); break;
			default: break;
		}
	}

	private boolean isRoot() {
		// Any LayoutBase whose parent is not a LayoutBase is the root that computes the whole
		// tree.
		return !(getParent() instanceof LayoutBase);
	}

	/**
	 * The outermost LayoutBase lays out the whole tree in the measure spec; its own style size is
	 * overridden only for this pass.
	 */
	private void createLayout(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The style values are saved so the spec can override them for this calculation only, and
		// restore puts them back afterwards.
		YogaValue width = yogaNode.getWidth();
		YogaValue height = yogaNode.getHeight();
		YogaValue maxWidth = yogaNode.getMaxWidth();
		YogaValue maxHeight = yogaNode.getMaxHeight();
		// EXACTLY fixes the size, while UNSPECIFIED changes nothing and leaves the style to size
		// the node.
		if (widthMode == MeasureSpec.EXACTLY) {
			yogaNode.setWidth(widthSize);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Under AT_MOST a point maximum keeps the smaller bound: a style max of 300 with a
			// spec of 500 stays 300, while a percent or unset maximum is replaced by 500.
			yogaNode.setMaxWidth(maxWidth.unit == YogaUnit.POINT ? Math.min(maxWidth.value, widthSize) : widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			yogaNode.setHeight(heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			yogaNode.setMaxHeight(maxHeight.unit == YogaUnit.POINT ? Math.min(maxHeight.value, heightSize) : heightSize);
		}
		// NaN available sizes leave the root's own width, height and maxima as its only bounds.
		yogaNode.calculateLayout(Float.NaN, Float.NaN);
		restore(width, true, false);
		restore(height, false, false);
		restore(maxWidth, true, true);
		restore(maxHeight, false, true);
	}

	/**
	 * Puts a saved value back with the setter for its unit; any unit other than points or percent
	 * becomes auto for sizes and NaN, meaning no maximum, for maxima.
	 */
	public void restore(YogaValue value, boolean width, boolean max) {
		if (value.unit == YogaUnit.POINT) {
			if (max) {
				if (width) yogaNode.setMaxWidth(value.value); else yogaNode.setMaxHeight(value.value);
			} else {
				if (width) yogaNode.setWidth(value.value); else yogaNode.setHeight(value.value);
			}
		} else if (value.unit == YogaUnit.PERCENT) {
			if (max) {
				if (width) yogaNode.setMaxWidthPercent(value.value); else yogaNode.setMaxHeightPercent(value.value);
			} else {
				if (width) yogaNode.setWidthPercent(value.value); else yogaNode.setHeightPercent(value.value);
			}
		} else if (max) {
			if (width) yogaNode.setMaxWidth(Float.NaN); else yogaNode.setMaxHeight(Float.NaN);
		} else {
			if (width) yogaNode.setWidthAuto(); else yogaNode.setHeightAuto();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the root calculates; a nested container reports the size that the root's last
		// calculation gave its node.
		if (isRoot()) {
			createLayout(widthMeasureSpec, heightMeasureSpec);
		}
		// Sizes are rounded to the nearest pixel, so 99.5 reports 100.
		setMeasuredDimension(Math.round(yogaNode.getLayoutWidth()), Math.round(yogaNode.getLayoutHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The root recalculates with its final bounds as exact sizes, since its parent may place
		// it at a size other than the one it measured.
		if (isRoot()) {
			createLayout(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		// Child layout positions are relative to this node, which matches the coordinates
		// view.layout expects inside this container.
		for (int i = 0; i < yogaNode.getChildCount(); i++) {
			applyLayout(yogaNode.getChildAt(i));
		}
	}

	private void applyLayout(YogaNode node) {
		View view = (View) node.getData();
		// Gone views are neither measured nor moved.
		if (view.getVisibility() == GONE) {
			return;
		}
		// Each value is rounded on its own: x 10.4 with width 20.4 gives left 10 and right 30.
		int left = Math.round(node.getLayoutX());
		int top = Math.round(node.getLayoutY());
		int width = Math.round(node.getLayoutWidth());
		int height = Math.round(node.getLayoutHeight());
		// Measuring exactly at the computed size makes the measured size match the bounds; a
		// nested container reads its node's size here, and its layout call then places its own
		// children.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(left, top, left + width, top + height);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other class fail this check, so the ViewGroup converts them through
		// generateLayoutParams before addView reads them.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params start as wrap-content in both directions, which
		// applyLayoutParams leaves to the measure function.
		return new FlexContainer.FlexContainerParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FlexContainer.FlexContainerParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlexContainer.FlexContainerParams(getContext(), attrs);
	}

	/**
	 * Measures a child view that is not a LayoutBase with the size yoga offers it.
	 */
	private static class ViewMeasureFunction implements YogaMeasureFunction {

		@Override
		public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
				YogaMeasureMode heightMode) {
			View view = (View) node.getData();
			// A NaN size from yoga becomes 0, and a float size is truncated, so 120.7 offers 120
			// pixels.
			view.measure(MeasureSpec.makeMeasureSpec(Float.isNaN(width) ? 0 : (int) width, specMode(widthMode)),
					MeasureSpec.makeMeasureSpec(Float.isNaN(height) ? 0 : (int) height, specMode(heightMode)));
			// The view's measured size is returned to yoga as this node's size.
			return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
		}

		private static int specMode(YogaMeasureMode mode) {
			if (mode == YogaMeasureMode.EXACTLY) {
				return MeasureSpec.EXACTLY;
			}
			// Any other yoga mode maps to UNSPECIFIED.
			return mode == YogaMeasureMode.AT_MOST ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
		}
	}

	/**
	 * Layout params of a child; until the child is added, flex values are kept by key (the keys of
	 * FlexContainer.FlexContainerParams) and applied to its node when it is.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		/**
		 * Node made for a plain child view on its first add, kept so a later add can reuse it
		 * while it has no owner.
		 */
		public YogaNode yogaNode;
		/**
		 * Keyed flex values: numbers are kept here and "auto" or percent strings below, with each
		 * key in only one of the two arrays.
		 */
		final SparseArray<Float> numericValues = new SparseArray<Float>();
		final SparseArray<String> stringValues = new SparseArray<String>();

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
			// Only stored flex values are copied, never the node, so converted params give their
			// view a new node when it is added.
			copyValues(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			copyValues(source);
		}

		/**
		 * Copies nothing unless the source is a LayoutParams, so any other params bring only what
		 * the super constructor takes.
		 */
		private void copyValues(ViewGroup.LayoutParams source) {
			if (source instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) source;
				for (int i = 0; i < lp.numericValues.size(); i++) {
					numericValues.put(lp.numericValues.keyAt(i), lp.numericValues.valueAt(i));
				}
				for (int i = 0; i < lp.stringValues.size(); i++) {
					stringValues.put(lp.stringValues.keyAt(i), lp.stringValues.valueAt(i));
				}
			}
		}

		public void storeValue(int key, Float value) {
			// Dropping the string entry keeps an older string, which is applied after numbers,
			// from overriding this newer number.
			stringValues.remove(key);
			numericValues.put(key, value);
		}

		public void storeValue(int key, String value) {
			numericValues.remove(key);
			stringValues.put(key, value);
		}

		/**
		 * Returns null when the key is absent or holds a string value.
		 */
		public Float getStoredValue(int key) {
			return numericValues.get(key);
		}
	}
}
