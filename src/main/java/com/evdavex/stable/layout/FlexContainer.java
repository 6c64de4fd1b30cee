/*
 * Applies flex style properties to yoga layout nodes for two targets: a container view that owns
 * its node, and the layout params of a child view. FlexContainer converts each setter's int codes
 * through YogaConverter and writes straight to getYogaNode(); its string setters accept "auto" or
 * a percent. FlexContainerParams writes to its yogaNode field when present and otherwise saves the
 * value with storeValue under a numeric key. asFlexItem picks the right target for any view.
 * Order, visibility, z-index and layout type stay in plain fields on both.
 */
package com.evdavex.stable.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.third.yoga.YogaEdge;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.LayoutBase;
import com.evdavex.stable.layout.YogaConverter;

/**
 * A layout view whose flex style lives in its own yoga node. Every setter writes to getYogaNode()
 * at once and nothing is stored for later.
 */
public class FlexContainer extends LayoutBase implements FlexItem {

	/**
	 * Order and visible are public fields read back only by their getters; neither is written to
	 * the yoga node.
	 */
	public int order = 0;
	public boolean visible = false;
	/**
	 * Becomes true on any setHeight or setHeightValue call and is never cleared in this class.
	 */
	private boolean heightSet;
	private int layoutType = 1;
	/**
	 * zIndex and textAlign are kept on this view alone; setting them touches neither the yoga node
	 * nor the layout.
	 */
	private int zIndex;
	private int textAlign;

	@Override
	public boolean isHeightSet() {
		return heightSet;
	}

	/**
	 * The flex style of any view: a FlexContainer is its own, any other view's lives in its layout
	 * params, which become FlexContainerParams if they are not already.
	 */
	public static FlexItem asFlexItem(View view) {
		// A FlexContainer is tested first, so its style goes to its own node and never to its
		// layout params.
		if (view instanceof FlexItem) {
			return (FlexItem) view;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Params that already implement FlexItem are reused along with anything they stored.
		if (lp instanceof FlexItem) {
			return (FlexItem) lp;
		}
		// Overloads are chosen by static type, so even MarginLayoutParams go through the
		// LayoutParams constructor here; a view with no params gets WRAP_CONTENT both ways. After
		// setLayoutParams, the returned params are the ones the view holds.
		FlexContainerParams params = lp == null
				? new FlexContainerParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new FlexContainerParams(lp);
		view.setLayoutParams(params);
		return params;
	}

	@Override
	public int getZIndex() {
		return zIndex;
	}

	@Override
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	@Override
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	@Override
	public boolean isPaddingManaged() {
		// The view answers true here and to isFlexLayout, while FlexContainerParams answers false
		// to both.
		return true;
	}

	@Override
	public boolean isUnclipped() {
		return false;
	}

	@Override
	public boolean isFlexLayout() {
		return true;
	}

	@Override
	public void setDirty(boolean dirty) {
		// Only true has an effect; false never clears yoga's dirty flag. The node is marked first,
		// so the layout pass requested next recomputes it.
		if (dirty) {
			getYogaNode().dirty();
			requestLayout();
		}
	}

	// Fixed height in points, otherwise WRAP_CONTENT
	@Override
	public int getLayoutParamsHeight() {
		YogaValue value = getYogaNode().getHeight();
		// A null height counts like auto.
		if (value == null) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (value.unit == YogaUnit.POINT) {
			// The cast truncates, so 120.6 points gives 120. Percent and auto heights fall through
			// to -2.
			return (int) value.value;
		}
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	// Fixed width in points, otherwise MATCH_PARENT
	@Override
	public int getLayoutParamsWidth() {
		// Width and height defaults differ: no fixed width gives MATCH_PARENT (-1), where height
		// gives WRAP_CONTENT (-2).
		YogaValue value = getYogaNode().getWidth();
		if (value == null) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (value.unit == YogaUnit.POINT) {
			// The cast truncates in the same way. Percent and auto widths fall through to -1.
			return (int) value.value;
		}
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public final void setAlignContent(int value) {
		// Every int setter follows this pattern: YogaConverter turns the int code into the yoga
		// enum, which goes straight to the node.
		this.getYogaNode().setAlignContent(YogaConverter.toAlignContent(value));
	}

	public float getBorder(int edge) {
		// getLayoutBorder reads the border from the last computed layout, not the style set by the
		// border setters, so a change appears here only after layout runs.
		return getYogaNode().getLayoutBorder(YogaConverter.toEdge(edge));
	}

	@Override
	public final void setMarginLeftValue(String value) {
		// The value must be non-null because equals is called on it. "auto" gives an auto margin,
		// a percent string gives a percent margin, and any other unit is ignored.
		if (value.equals("auto")) {
			this.getYogaNode().setMarginAuto(YogaEdge.LEFT);
		} else {
			// Point margins reach the node only through the float setter setMarginLeft.
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setMarginPercent(YogaEdge.LEFT, yv.value);
			}
		}
	}

	@Override
	public final void setBorderAll(float width) {
		// Writes the ALL edge; setBorderLeft and the other edge setters write their own edge.
		this.getYogaNode().setBorder(YogaEdge.ALL, width);
	}

	@Override
	public final void setOverflow(int value) {
		// None of these setters calls requestLayout; in this class only setDirty does.
		this.getYogaNode().setOverflow(YogaConverter.toOverflow(value));
	}

	@Override
	public final void setPaddingLeft(float padding) {
		this.getYogaNode().setPadding(YogaEdge.LEFT, padding);
	}

	@Override
	public final void setPaddingTop(float padding) {
		this.getYogaNode().setPadding(YogaEdge.TOP, padding);
	}

	@Override
	public final void setPaddingTopValue(String value) {
		// The string setters for padding, minimums, maximum height and position apply only percent
		// results, so a string parsed as points leaves the node unchanged.
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPaddingPercent(YogaEdge.TOP, yv.value);
		}
	}

	@Override
	public final void setBorderLeft(float width) {
		this.getYogaNode().setBorder(YogaEdge.LEFT, width);
	}

	@Override
	public final void setFlexDirection(int value) {
		this.getYogaNode().setFlexDirection(YogaConverter.toFlexDirection(value));
	}

	@Override
	public final void setMaxWidthValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setMaxWidthPercent(yv.value);
			YogaValue fb = this.getYogaNode().getFlexBasis();
			// Keeps a percent flex basis from exceeding the new percent maximum. For example, a
			// basis of 80% with a maximum of 50% becomes a basis of 50%, while a basis of 30% or a
			// point basis is left as is.
			if (fb.unit == YogaUnit.PERCENT && fb.value > yv.value) {
				this.getYogaNode().setFlexBasisPercent(yv.value);
			}
			// Runs only after the maximum has been set. A width still at auto is replaced by 0
			// points, and any other width is kept.
			if (this.getYogaNode().getWidth().unit == YogaUnit.AUTO) {
				this.getYogaNode().setWidth(0);
			}
		}
	}

	@Override
	public final void setMarginBottomValue(String value) {
		// Same rules as setMarginLeftValue, on the bottom edge.
		if (value.equals("auto")) {
			this.getYogaNode().setMarginAuto(YogaEdge.BOTTOM);
		} else {
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setMarginPercent(YogaEdge.BOTTOM, yv.value);
			}
		}
	}

	@Override
	public final void setMarginRight(float margin) {
		// Float margins are points and always reach the node, with no unit check.
		this.getYogaNode().setMargin(YogaEdge.RIGHT, margin);
	}

	@Override
	public final void setPaddingRight(float padding) {
		this.getYogaNode().setPadding(YogaEdge.RIGHT, padding);
	}

	@Override
	public final void setPaddingBottom(float padding) {
		this.getYogaNode().setPadding(YogaEdge.BOTTOM, padding);
	}

	@Override
	public final void setPaddingRightValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPaddingPercent(YogaEdge.RIGHT, yv.value);
		}
	}

	@Override
	public final void setPaddingBottomValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPaddingPercent(YogaEdge.BOTTOM, yv.value);
		}
	}

	@Override
	public final void setBorderTop(float width) {
		this.getYogaNode().setBorder(YogaEdge.TOP, width);
	}

	@Override
	public final void setAlignItems(int value) {
		this.getYogaNode().setAlignItems(YogaConverter.toAlignItems(value));
	}

	@Override
	public final void setFlexBasis(float basis) {
		// A float basis is taken as points; setFlexBasisAuto and setFlexBasisPercent set the other
		// forms.
		this.getYogaNode().setFlexBasis(basis);
	}

	@Override
	public final void setMarginLeft(float margin) {
		this.getYogaNode().setMargin(YogaEdge.LEFT, margin);
	}

	@Override
	public final void setMarginTopValue(String value) {
		if (value.equals("auto")) {
			this.getYogaNode().setMarginAuto(YogaEdge.TOP);
		} else {
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setMarginPercent(YogaEdge.TOP, yv.value);
			}
		}
	}

	@Override
	public final void setMarginBottom(float margin) {
		this.getYogaNode().setMargin(YogaEdge.BOTTOM, margin);
	}

	@Override
	public final void setWrap(int value) {
		this.getYogaNode().setWrap(YogaConverter.toWrap(value));
	}

	@Override
	public final void setJustifyContent(int value) {
		this.getYogaNode().setJustifyContent(YogaConverter.toJustify(value));
	}

	@Override
	public final void setAlignSelf(int value) {
		this.getYogaNode().setAlignSelf(YogaConverter.toAlignSelf(value));

	}

	@Override
	public final void setDisplay(int value) {
		// Display goes to the yoga node only; the Android view visibility is left as it was.
		this.getYogaNode().setDisplay(YogaConverter.toDisplay(value));
	}

	@Override
	public final void setBorderRight(float width) {
		this.getYogaNode().setBorder(YogaEdge.RIGHT, width);
	}

	@Override
	public void setMinWidthValue(String value) {
		// Unlike setMaxWidthValue, a percent minimum width leaves flex basis and width alone.
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setMinWidthPercent(yv.value);
		}
	}

	@Override
	public void setMinHeightValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setMinHeightPercent(yv.value);
		}
	}

	@Override
	public final void setMarginRightValue(String value) {
		if (value.equals("auto")) {
			this.getYogaNode().setMarginAuto(YogaEdge.RIGHT);
		} else {
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setMarginPercent(YogaEdge.RIGHT, yv.value);
			}
		}
	}

	@Override
	public final void setMaxHeightValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			// A percent maximum height changes only the maximum; flex basis and height are
			// untouched, unlike the width version.
			this.getYogaNode().setMaxHeightPercent(yv.value);
		}
	}

	@Override
	public final void setMaxWidth(float maxWidth) {
		// A numeric maximum width is written alone; only the percent string version adjusts basis
		// and width.
		this.getYogaNode().setMaxWidth(maxWidth);
	}

	@Override
	public final void setBorderBottom(float width) {
		this.getYogaNode().setBorder(YogaEdge.BOTTOM, width);
	}

	@Override
	public final void setPaddingLeftValue(String value) {
		YogaValue yv = YogaConverter.parseValue(value);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPaddingPercent(YogaEdge.LEFT, yv.value);
		}
	}

	@Override
	public final void setMarginTop(float margin) {
		this.getYogaNode().setMargin(YogaEdge.TOP, margin);
	}

	@Override
	public void setPositionLeft(float left) {
		// Position offsets are points; whether they act as relative or absolute follows
		// setPositionType.
		this.getYogaNode().setPosition(YogaEdge.LEFT, left);
	}

	@Override
	public void setPositionTop(float top) {
		this.getYogaNode().setPosition(YogaEdge.TOP, top);
	}

	@Override
	public void setPositionRight(float right) {
		this.getYogaNode().setPosition(YogaEdge.RIGHT, right);
	}

	@Override
	public void setPositionBottom(float bottom) {
		this.getYogaNode().setPosition(YogaEdge.BOTTOM, bottom);
	}

	@Override
	public void setPositionLeftValue(String left) {
		YogaValue yv = YogaConverter.parseValue(left);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPositionPercent(YogaEdge.LEFT, yv.value);
		}
	}

	@Override
	public void setPositionTopValue(String top) {
		YogaValue yv = YogaConverter.parseValue(top);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPositionPercent(YogaEdge.TOP, yv.value);
		}
	}

	@Override
	public void setPositionRightValue(String right) {
		YogaValue yv = YogaConverter.parseValue(right);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPositionPercent(YogaEdge.RIGHT, yv.value);
		}
	}

	@Override
	public void setPositionBottomValue(String bottom) {
		YogaValue yv = YogaConverter.parseValue(bottom);
		if (yv.unit == YogaUnit.PERCENT) {
			this.getYogaNode().setPositionPercent(YogaEdge.BOTTOM, yv.value);
		}
	}

	@Override
	public void setPositionType(int value) {
		// getPositionType reads the node back through fromPositionType, the reverse mapping of
		// this call.
		this.getYogaNode().setPositionType(YogaConverter.toPositionType(value));
	}

	@Override
	public int getPositionType() {
		return YogaConverter.fromPositionType(getYogaNode().getPositionType());
	}

	@Override
	public void setHeightValue(String value) {
		if (value.equals("auto")) {
			// An auto height still sets heightSet, so isHeightSet reports any height request, auto
			// included.
			this.getYogaNode().setHeightAuto();
		} else {
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setHeightPercent(yv.value);
			}
		}
		// Set even when the string was neither "auto" nor a percent and nothing was applied to the
		// node.
		heightSet = true;
	}

	@Override
	public void setWidthValue(String value) {
		if (value.equals("auto")) {
			// The width setters never touch heightSet.
			this.getYogaNode().setWidthAuto();
		} else {
			YogaValue yv = YogaConverter.parseValue(value);
			if (yv.unit == YogaUnit.PERCENT) {
				this.getYogaNode().setWidthPercent(yv.value);
			}
		}
	}

	@Override
	public boolean isFixedSize() {
		// The view reports a fixed size, while FlexContainerParams reports false.
		return true;
	}

	@Override
	public void setFlexBasisAuto() {
		// yoga holds one basis value, so the auto, percent and point basis setters each replace
		// the previous basis.
		this.getYogaNode().setFlexBasisAuto();
	}

	@Override
	public final void setFlexBasisPercent(float percent) {
		this.getYogaNode().setFlexBasisPercent(percent);
	}

	@Override
	public void setFlexGrow(float flexGrow) {
		// Grow and shrink factors go to the node as given, with no range check.
		this.getYogaNode().setFlexGrow(flexGrow);
	}

	@Override
	public void setFlexShrink(float flexShrink) {
		this.getYogaNode().setFlexShrink(flexShrink);
	}

	// -3 selects auto height
	@Override
	public void setHeight(float height) {
		// Exact float comparison with -3. Any other value, including -1 and -2, is passed on as a
		// point height.
		if (height == -3.0F) {
			this.getYogaNode().setHeightAuto();
		} else {
			// setHeight(120) sets 120 points, which getLayoutParamsHeight then reports as 120.
			this.getYogaNode().setHeight(height);
		}
		heightSet = true;
	}

	@Override
	public void setMaxHeight(float maxHeight) {
		this.getYogaNode().setMaxHeight(maxHeight);
	}

	@Override
	public void setMinHeight(float minHeight) {
		// Minimum and maximum floats are points, written without checking that the minimum is
		// below the maximum.
		this.getYogaNode().setMinHeight(minHeight);
	}

	@Override
	public void setMinWidth(float minWidth) {
		this.getYogaNode().setMinWidth(minWidth);
	}

	// -3 selects auto width
	@Override
	public void setWidth(float width) {
		// Exact float comparison with -3. Every other value is passed on as a point width.
		if (width == -3.0F) {
			this.getYogaNode().setWidthAuto();
		} else {
			// A width of 200 likewise reads back as 200 through getLayoutParamsWidth.
			this.getYogaNode().setWidth(width);
		}
	}

	public FlexContainer(Context context) {
		// Both shorter constructors chain to the three-argument one with no attributes and a
		// default style of 0.
		this(context, null);
	}

	public FlexContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlexContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void setLayoutType(int layoutType) {
		// The view keeps its own layoutType; the params copy constructors copy only the params'
		// field.
		this.layoutType = layoutType;
	}

	/**
	 * Layout params that carry the same flex style as FlexContainer, for a child whose yoga node may
	 * not exist yet. Each setter writes to yogaNode when it is set and otherwise stores the value
	 * under a numeric key. The float and string setters of one property use the same key, for
	 * example 22 for the left margin and 36 for the left padding.
	 */
	public static class FlexContainerParams extends LayoutBase.LayoutParams implements FlexItem {
		/**
		 * The params keep their own order, visible, heightSet, z-index, text align and layout
		 * type, separate from any FlexContainer fields.
		 */
		public int order = 0;
		public boolean visible = false;
		private boolean heightSet;
		private int layoutType = 1;
		private int zIndex;
		private int textAlign;

		@Override
		public boolean isHeightSet() {
			return heightSet;
		}

		@Override
		public int getZIndex() {
			return zIndex;
		}

		@Override
		public void setZIndex(int zIndex) {
			this.zIndex = zIndex;
		}

		@Override
		public void setTextAlign(int textAlign) {
			this.textAlign = textAlign;
		}

		@Override
		public boolean isPaddingManaged() {
			return false;
		}

		@Override
		public boolean isUnclipped() {
			return false;
		}

		@Override
		public boolean isFlexLayout() {
			return false;
		}

		@Override
		public void setDirty(boolean dirty) {
			// With no node, a dirty request is dropped rather than stored, and no layout is
			// requested, unlike FlexContainer.setDirty.
			if (dirty && yogaNode != null) {
				yogaNode.dirty();
			}
		}

		@Override
		public final void setMarginRightValue(String value) {
			// Every params setter has two paths. With yogaNode set it writes the node at once;
			// without it, it calls storeValue with the property's key, here 24, shared with
			// setMarginRight.
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					this.yogaNode.setMarginAuto(YogaEdge.RIGHT);
				} else {
					// Unlike FlexContainer, which checks the unit from parseValue, this path has
					// no unit check.
					this.yogaNode.setMarginPercent(YogaEdge.RIGHT, YogaConverter.parseNumber(value));
				}
			} else {
				storeValue(24, value);
			}
		}

		@Override
		public final void setMargins(int left, int top, int right, int bottom) {
			// Four equal values become one ALL-edge margin, stored under key 30 while detached.
			// Any difference sets each edge separately, so (8, 8, 8, 8) makes one call and (8, 0,
			// 8, 0) makes four.
			if (left == top && top == right && right == bottom) {
				this.setMarginAll(left);
			} else {
				this.setMarginLeft(left);
				this.setMarginTop(top);
				this.setMarginRight(right);
				this.setMarginBottom(bottom);
			}
		}

		public FlexContainerParams(Context c, AttributeSet attrs) {
			// Passes the inflation attributes to the base params; no flex value is read from them
			// here.
			super(c, attrs);
		}

		public FlexContainerParams(ViewGroup.MarginLayoutParams source) {
			// Unlike the LayoutParams constructor below, this one copies no layoutType from the
			// source.
			super(source);
		}

		public FlexContainerParams(ViewGroup.LayoutParams source) {
			super(source);
			// Only layoutType is copied, and only from another FlexContainerParams. Order, visible and
			// heightSet start at their defaults.
			if (source instanceof FlexContainerParams) {
				this.layoutType = ((FlexContainerParams) source).layoutType;
			}
		}

		public FlexContainerParams(FlexContainerParams source) {
			super(source);
			// As above, order, visible and heightSet are not copied from the source.
			this.layoutType = source.layoutType;
		}

		public FlexContainerParams(int width, int height) {
			// The size goes through a plain ViewGroup.LayoutParams before reaching the base
			// params.
			super(new ViewGroup.LayoutParams(width, height));
		}

		@Override
		public boolean isFixedSize() {
			return false;
		}

		// Values set before the node exists are stored by key and applied later
		@Override
		public final void setBorderBottom(float width) {
			if (this.yogaNode != null) {
				// Attached, the border goes straight to the node and nothing is stored.
				this.yogaNode.setBorder(YogaEdge.BOTTOM, width);
			} else {
				// Border keys while detached: 4 left, 5 top, 6 right, 7 bottom, and 12 for all
				// edges.
				storeValue(7, width);
			}
		}

		public final void setMarginAll(float margin) {
			if (this.yogaNode != null) {
				// setMargins with four equal values ends here, writing or storing one ALL margin;
				// key 30 is used only by this setter.
				this.yogaNode.setMargin(YogaEdge.ALL, margin);
			} else {
				storeValue(30, margin);
			}
		}

		@Override
		public final void setMarginLeftValue(String value) {
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					this.yogaNode.setMarginAuto(YogaEdge.LEFT);
				} else {
					// When attached, a string other than "auto" is read with parseNumber and
					// applied as a percent, with no unit check.
					this.yogaNode.setMarginPercent(YogaEdge.LEFT, YogaConverter.parseNumber(value));
				}
			} else {
				// The raw string is stored unparsed, so in this class "auto" and percent handling
				// happen only on the attached path.
				storeValue(22, value);
			}
		}

		@Override
		public final void setBorderAll(float width) {
			if (this.yogaNode != null) {
				this.yogaNode.setBorder(YogaEdge.ALL, width);
			} else {
				storeValue(12, width);
			}
		}

		@Override
		public final void setOverflow(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setOverflow(YogaConverter.toOverflow(value));
			} else {
				// Enum setters store the converted enum's intValue as a Float, so they share the
				// stored-value form used by the float setters.
				storeValue(35, Float.valueOf(YogaConverter.toOverflow(value).intValue()));
			}
		}

		@Override
		public final void setPaddingLeft(float padding) {
			if (this.yogaNode != null) {
				this.yogaNode.setPadding(YogaEdge.LEFT, padding);
			} else {
				// Padding keys are 36 left, 37 top, 38 right and 39 bottom, each shared by the
				// float and string setters of that edge.
				storeValue(36, padding);
			}
		}

		@Override
		public final void setPaddingLeftValue(String value) {
			if (this.yogaNode != null) {
				// The attached string path applies a percent padding with no unit check.
				this.yogaNode.setPaddingPercent(YogaEdge.LEFT, YogaConverter.parseNumber(value));
			} else {
				// Uses key 36, the same key as setPaddingLeft.
				storeValue(36, value);
			}
		}

		@Override
		public final void setPaddingTop(float padding) {
			if (this.yogaNode != null) {
				this.yogaNode.setPadding(YogaEdge.TOP, padding);
			} else {
				storeValue(37, padding);
			}
		}

		@Override
		public final void setPaddingTopValue(String value) {
			if (this.yogaNode != null) {
				this.yogaNode.setPaddingPercent(YogaEdge.TOP, YogaConverter.parseNumber(value));
			} else {
				storeValue(37, value);
			}
		}

		@Override
		public final void setBorderLeft(float width) {
			if (this.yogaNode != null) {
				this.yogaNode.setBorder(YogaEdge.LEFT, width);
			} else {
				storeValue(4, width);
			}
		}

		@Override
		public final void setFlexDirection(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexDirection(YogaConverter.toFlexDirection(value));
			} else {
				// Enum keys while detached: 0 alignContent, 1 alignItems, 2 alignSelf, 14 display,
				// 17 flexDirection, 21 justifyContent, 35 overflow, 54 positionType, 56 wrap.
				storeValue(17, Float.valueOf(YogaConverter.toFlexDirection(value).intValue()));
			}
		}

		@Override
		public final void setMaxWidthValue(String value) {
			if (this.yogaNode != null) {
				// With a node, only the maximum is written; FlexContainer also clamps a percent
				// basis and replaces an auto width, which this path does not.
				this.yogaNode.setMaxWidthPercent(YogaConverter.parseNumber(value));
			} else {
				// Key 32 is shared with setMaxWidth.
				storeValue(32, value);
			}
		}

		@Override
		public final void setMarginBottomValue(String value) {
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					this.yogaNode.setMarginAuto(YogaEdge.BOTTOM);
				} else {
					this.yogaNode.setMarginPercent(YogaEdge.BOTTOM, YogaConverter.parseNumber(value));
				}
			} else {
				storeValue(25, value);
			}
		}

		@Override
		public final void setMarginRight(float margin) {
			if (this.yogaNode != null) {
				this.yogaNode.setMargin(YogaEdge.RIGHT, margin);
			} else {
				storeValue(24, margin);
			}
		}

		@Override
		public final void setPaddingRight(float padding) {
			if (this.yogaNode != null) {
				this.yogaNode.setPadding(YogaEdge.RIGHT, padding);
			} else {
				storeValue(38, padding);
			}
		}

		@Override
		public final void setPaddingBottom(float padding) {
			if (this.yogaNode != null) {
				this.yogaNode.setPadding(YogaEdge.BOTTOM, padding);
			} else {
				storeValue(39, padding);
			}
		}

		@Override
		public final void setPaddingRightValue(String value) {
			if (this.yogaNode != null) {
				this.yogaNode.setPaddingPercent(YogaEdge.RIGHT, YogaConverter.parseNumber(value));
			} else {
				storeValue(38, value);
			}
		}

		@Override
		public final void setPaddingBottomValue(String value) {
			if (this.yogaNode != null) {
				this.yogaNode.setPaddingPercent(YogaEdge.BOTTOM, YogaConverter.parseNumber(value));
			} else {
				storeValue(39, value);
			}
		}

		@Override
		public final void setBorderTop(float width) {
			if (this.yogaNode != null) {
				this.yogaNode.setBorder(YogaEdge.TOP, width);
			} else {
				storeValue(5, width);
			}
		}

		@Override
		public final void setAlignItems(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setAlignItems(YogaConverter.toAlignItems(value));
			} else {
				storeValue(1, Float.valueOf(YogaConverter.toAlignItems(value).intValue()));
			}
		}

		@Override
		public final void setFlexBasis(float basis) {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexBasis(basis);
			} else {
				storeValue(16, basis);
			}
		}

		@Override
		public void setFlexBasisAuto() {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexBasisAuto();
			} else {
				// Auto basis has its own key, 58, separate from the point basis (16) and the
				// percent basis (57). The stored number is -1.
				storeValue(58, -1f);
			}
		}

		@Override
		public final void setFlexBasisPercent(float percent) {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexBasisPercent(percent);
			} else {
				storeValue(57, percent);
			}
		}

		@Override
		public void setFlexGrow(float flexGrow) {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexGrow(flexGrow);
			} else {
				// Grow and shrink use keys 18 and 19.
				storeValue(18, flexGrow);
			}
		}

		@Override
		public void setFlexShrink(float flexShrink) {
			if (this.yogaNode != null) {
				this.yogaNode.setFlexShrink(flexShrink);
			} else {
				storeValue(19, flexShrink);
			}
		}

		// -3 selects auto height
		@Override
		public void setHeight(float height) {
			// The cast truncates, so 10.6 becomes 10, and the -3 auto marker is kept as -3 in the
			// height field that getLayoutParamsHeight returns.
			this.height = (int) height;
			// Set to true even for the -3 auto marker.
			heightSet = true;
			if (this.yogaNode != null) {
				if (height == -3.0F) {
					this.yogaNode.setHeightAuto();
				} else {
					// As in FlexContainer, only an exact -3 selects auto on the node.
					this.yogaNode.setHeight(height);
				}
			} else {
				// The float goes to key 20 unchanged, so a -3 marker is stored as -3, not as auto.
				storeValue(20, height);
			}
		}

		@Override
		public void setHeightValue(String value) {
			// The height field is left as it is here, so getLayoutParamsHeight does not follow a percent or
			// auto height set by string.
			heightSet = true;
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					this.yogaNode.setHeightAuto();
				} else {
					// When attached, any string other than "auto" is read with parseNumber and
					// applied as a percent height, with no unit check.
					this.yogaNode.setHeightPercent(YogaConverter.parseNumber(value));
				}
			} else {
				// Key 20 is shared with setHeight, so string and float heights are stored under
				// one key.
				storeValue(20, value);
			}
		}

		@Override
		public void setMaxHeight(float maxHeight) {
			// Here a maximum height also marks the height as set, which FlexContainer does not do.
			heightSet = true;
			if (this.yogaNode != null) {
				this.yogaNode.setMaxHeight(maxHeight);
			} else {
				// Key 31 holds the maximum height for both the float and string setters.
				storeValue(31, maxHeight);
			}
		}

		@Override
		public final void setMaxHeightValue(String value) {
			heightSet = true;
			if (this.yogaNode != null) {
				// Attached, the string becomes a percent maximum through parseNumber.
				this.yogaNode.setMaxHeightPercent(YogaConverter.parseNumber(value));
			} else {
				storeValue(31, value);
			}
		}

		@Override
		public final void setMaxWidth(float maxWidth) {
			if (this.yogaNode != null) {
				this.yogaNode.setMaxWidth(maxWidth);
			} else {
				storeValue(32, maxWidth);
			}
		}

		@Override
		public void setMinHeight(float minHeight) {
			if (this.yogaNode != null) {
				this.yogaNode.setMinHeight(minHeight);
			} else {
				// Minimum keys are 33 for height and 34 for width, shared with the string setters.
				storeValue(33, minHeight);
			}
		}

		@Override
		public void setMinWidth(float minWidth) {
			if (this.yogaNode != null) {
				this.yogaNode.setMinWidth(minWidth);
			} else {
				storeValue(34, minWidth);
			}
		}

		// -3 selects auto width
		@Override
		public void setWidth(float width) {
			// The cast truncates, and -3 is kept as -3 in the width field that getLayoutParamsWidth returns.
			this.width = (int) width;
			// Unlike setHeight, this does not set heightSet.
			if (this.yogaNode != null) {
				if (width == -3.0F) {
					this.yogaNode.setWidthAuto();
				} else {
					this.yogaNode.setWidth(width);
				}
			} else {
				// Key 55 holds the width, shared with setWidthValue; the int field keeps the
				// truncated number either way.
				storeValue(55, width);
			}
		}

		@Override
		public void setWidthValue(String value) {
			// The string form leaves the width field unchanged, so getLayoutParamsWidth keeps the
			// last float width.
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					// Width strings follow the height rules: "auto" when attached, otherwise a
					// percent from parseNumber with no unit check.
					this.yogaNode.setWidthAuto();
				} else {
					this.yogaNode.setWidthPercent(YogaConverter.parseNumber(value));
				}
			} else {
				storeValue(55, value);
			}
		}

		@Override
		public final void setMarginTopValue(String value) {
			if (this.yogaNode != null) {
				if (value.equals("auto")) {
					this.yogaNode.setMarginAuto(YogaEdge.TOP);
				} else {
					this.yogaNode.setMarginPercent(YogaEdge.TOP, YogaConverter.parseNumber(value));
				}
			} else {
				storeValue(23, value);
			}
		}

		@Override
		public final void setMarginTop(float margin) {
			if (this.yogaNode != null) {
				this.yogaNode.setMargin(YogaEdge.TOP, margin);
			} else {
				// Uses key 23, the same key as setMarginTopValue.
				storeValue(23, margin);
			}
		}

		@Override
		public final void setWrap(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setWrap(YogaConverter.toWrap(value));
			} else {
				storeValue(56, Float.valueOf(YogaConverter.toWrap(value).intValue()));
			}
		}

		@Override
		public final void setJustifyContent(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setJustifyContent(YogaConverter.toJustify(value));
			} else {
				storeValue(21, Float.valueOf(YogaConverter.toJustify(value).intValue()));
			}
		}

		@Override
		public void setAlignSelf(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setAlignSelf(YogaConverter.toAlignSelf(value));
			} else {
				storeValue(2, Float.valueOf(YogaConverter.toAlignSelf(value).intValue()));
			}
		}

		@Override
		public final void setDisplay(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setDisplay(YogaConverter.toDisplay(value));
			} else {
				storeValue(14, Float.valueOf(YogaConverter.toDisplay(value).intValue()));
			}
		}

		@Override
		public final void setBorderRight(float width) {
			if (this.yogaNode != null) {
				this.yogaNode.setBorder(YogaEdge.RIGHT, width);
			} else {
				storeValue(6, width);
			}
		}

		@Override
		public void setMinWidthValue(String value) {
			if (this.yogaNode != null) {
				this.yogaNode.setMinWidthPercent(YogaConverter.parseNumber(value));
			} else {
				storeValue(34, value);
			}
		}

		@Override
		public void setMinHeightValue(String value) {
			if (this.yogaNode != null) {
				this.yogaNode.setMinHeightPercent(YogaConverter.parseNumber(value));
			} else {
				storeValue(33, value);
			}
		}

		@Override
		public final void setAlignContent(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setAlignContent(YogaConverter.toAlignContent(value));
			} else {
				storeValue(0, Float.valueOf(YogaConverter.toAlignContent(value).intValue()));
			}
		}

		@Override
		public final void setMarginLeft(float margin) {
			if (this.yogaNode != null) {
				this.yogaNode.setMargin(YogaEdge.LEFT, margin);
			} else {
				// Uses key 22, the same key as setMarginLeftValue.
				storeValue(22, margin);
			}
		}

		@Override
		public final void setMarginBottom(float margin) {
			if (this.yogaNode != null) {
				this.yogaNode.setMargin(YogaEdge.BOTTOM, margin);
			} else {
				// Uses key 25, the same key as setMarginBottomValue.
				storeValue(25, margin);
			}
		}

		@Override
		public void setPositionType(int value) {
			if (this.yogaNode != null) {
				this.yogaNode.setPositionType(YogaConverter.toPositionType(value));
			} else {
				storeValue(54, Float.valueOf(YogaConverter.toPositionType(value).intValue()));
			}
		}

		@Override
		public void setPositionLeft(float left) {
			if (this.yogaNode != null) {
				this.yogaNode.setPosition(YogaEdge.LEFT, left);
			} else {
				// Position keys are 45 left, 46 top, 47 right and 48 bottom, shared by the float
				// and string setters.
				storeValue(45, left);
			}
		}

		@Override
		public void setPositionTop(float top) {
			if (this.yogaNode != null) {
				this.yogaNode.setPosition(YogaEdge.TOP, top);
			} else {
				storeValue(46, top);
			}
		}

		@Override
		public void setPositionRight(float right) {
			if (this.yogaNode != null) {
				this.yogaNode.setPosition(YogaEdge.RIGHT, right);
			} else {
				storeValue(47, right);
			}
		}

		@Override
		public void setPositionBottom(float bottom) {
			if (this.yogaNode != null) {
				this.yogaNode.setPosition(YogaEdge.BOTTOM, bottom);
			} else {
				storeValue(48, bottom);
			}
		}

		@Override
		public void setPositionLeftValue(String left) {
			if (this.yogaNode != null) {
				// When attached, the parsed number is passed to setPositionPercent and is applied
				// as a percent.
				this.yogaNode.setPositionPercent(YogaEdge.LEFT, YogaConverter.parseNumber(left));
			} else {
				storeValue(45, left);
			}
		}

		@Override
		public void setPositionTopValue(String top) {
			if (this.yogaNode != null) {
				this.yogaNode.setPositionPercent(YogaEdge.TOP, YogaConverter.parseNumber(top));
			} else {
				storeValue(46, top);
			}
		}

		@Override
		public void setPositionRightValue(String right) {
			if (this.yogaNode != null) {
				this.yogaNode.setPositionPercent(YogaEdge.RIGHT, YogaConverter.parseNumber(right));
			} else {
				storeValue(47, right);
			}
		}

		@Override
		public void setPositionBottomValue(String bottom) {
			if (this.yogaNode != null) {
				this.yogaNode.setPositionPercent(YogaEdge.BOTTOM, YogaConverter.parseNumber(bottom));
			} else {
				storeValue(48, bottom);
			}
		}

		@Override
		public int getPositionType() {
			if (yogaNode != null) {
				// With a node, the yoga position type is converted back through fromPositionType.
				return YogaConverter.fromPositionType(yogaNode.getPositionType());
			}

			// Without a node, key 54 holds the converted enum's intValue as stored by
			// setPositionType. When nothing is stored, the result is 0.
			Float value = getStoredValue(54);
			return (value == null)
					? 0
					: value.intValue();
		}

		@Override
		public int getLayoutParamsWidth() {
			// Returns the int field set by setWidth, not the width held by the yoga node.
			return width;
		}

		@Override
		public int getLayoutParamsHeight() {
			// Returns the int field set by setHeight, not the height held by the yoga node.
			return height;
		}

		@Override
		public int getOrder() {
			return order;
		}

		@Override
		public void setOrder(int order) {
			this.order = order;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
		}


		@Override
		public void setLayoutType(int layoutType) {
			// The params' own layoutType is the only flex field carried over by the copy
			// constructors.
			this.layoutType = layoutType;
		}
	}

}
