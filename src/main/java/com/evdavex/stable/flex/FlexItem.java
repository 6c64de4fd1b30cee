/*
 * Interface of the flex style a view exposes to layout. The numeric setters take plain values, and
 * each setter ending in Value takes the same property as text. The int setters, such as
 * setAlignItems or setPositionType, take coded values whose meaning is set by the implementations.
 */
package com.evdavex.stable.flex;

/**
 * Flex style of one view: a FlexContainer sets it on its own yoga node, any other view through
 * its FlexContainerParams.
 */
public interface FlexItem {

	/**
	 * These few getters let a layout read back size, visibility, order and position type; most
	 * style properties here can be set but not read.
	 */
	boolean isFixedSize();
	boolean isHeightSet();
	boolean isVisible();
	int getLayoutParamsHeight();
	int getOrder();
	int getPositionType();
	int getLayoutParamsWidth();
	void setAlignContent(int value);
	void setAlignItems(int value);
	void setAlignSelf(int value);
	void setBorderAll(float width);
	void setBorderBottom(float width);
	void setBorderLeft(float width);
	void setBorderRight(float width);
	void setBorderTop(float width);
	void setDisplay(int value);
	void setFlexBasis(float basis);
	void setFlexBasisAuto();
	void setFlexBasisPercent(float percent);
	void setFlexDirection(int value);
	void setFlexGrow(float flexGrow);
	void setFlexShrink(float flexShrink);
	void setHeight(float height);
	void setHeightValue(String value);
	void setJustifyContent(int value);
	void setLayoutType(int layoutType);
	void setMarginBottom(float margin);
	void setMarginBottomValue(String value);
	void setMarginLeft(float margin);
	void setMarginLeftValue(String value);
	void setMarginRight(float margin);
	void setMarginRightValue(String value);
	void setMarginTop(float margin);
	void setMarginTopValue(String value);
	void setMaxHeight(float maxHeight);
	void setMaxHeightValue(String value);
	void setMaxWidth(float maxWidth);
	void setMaxWidthValue(String value);
	void setMinHeight(float minHeight);
	void setMinHeightValue(String value);
	void setMinWidth(float minWidth);
	void setMinWidthValue(String value);
	void setOrder(int order);
	void setOverflow(int value);
	void setPaddingBottom(float padding);
	void setPaddingBottomValue(String value);
	void setPaddingLeft(float padding);
	void setPaddingLeftValue(String value);
	void setPaddingRight(float padding);
	void setPaddingRightValue(String value);
	void setPaddingTop(float padding);
	void setPaddingTopValue(String value);
	void setPositionBottom(float bottom);
	void setPositionBottomValue(String bottom);
	void setPositionLeft(float left);
	void setPositionLeftValue(String left);
	void setPositionRight(float right);
	void setPositionRightValue(String right);
	void setPositionTop(float top);
	void setPositionTopValue(String top);
	void setPositionType(int value);
	void setVisible(boolean visible);
	void setWidth(float width);
	void setWidthValue(String value);
	void setWrap(int value);

	int getZIndex();

	void setZIndex(int zIndex);

	void setTextAlign(int textAlign);

	/**
	 * True when padding is laid out by the yoga node, false when it is the view's own padding.
	 */
	boolean isPaddingManaged();

	boolean isUnclipped();

	boolean isFlexLayout();

	/**
	 * Marks the item for a new layout pass.
	 */
	void setDirty(boolean dirty);

	/**
	 * Applies one padding to all four sides in the order left, top, right, bottom, so an
	 * implementation that reacts to each side sees four separate calls.
	 */
	default void setPadding(float padding) {
		setPaddingLeft(padding);
		setPaddingTop(padding);
		setPaddingRight(padding);
		setPaddingBottom(padding);
	}
}
