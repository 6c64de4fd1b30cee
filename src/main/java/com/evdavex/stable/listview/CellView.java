/*
 * A list cell view that carries a cell type and can take its height from its width. setCellType
 * stores the type name and its StringUtils hash, and matchesType compares that hash with a view
 * type id. Until a type is set, the id is the default cell type id shared with ListAdapter. Once a
 * positive width ratio is set, onMeasure turns an exact width into an exact height.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.util2.StringUtils;

public class CellView extends PageView {

  /**
   * Starts negative, so onMeasure leaves the measure specs untouched until setWidthRatio stores a
   * positive ratio.
   */
  private float widthRatio = -2.1474836E09F;
  private int typeId = ListAdapter.cellTypeId;
  private String cellType;

  public boolean matchesType(int f) {
    return typeId == f;
  }

  public void setCellType(String type) {
    cellType = type;
    typeId = StringUtils.hashOf(type);
  }

  public CellView(RefererListener host) {
    super(host);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (widthRatio > 0) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      // Only an exact width paired with a loose height is rewritten. With ratio 1.5 and an exact
      // width of 300, the height becomes exactly 200.
      if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Under an AT_MOST height, the derived height is capped at the height limit.
        int h = Math.round(width / widthRatio);
        if (heightMode == MeasureSpec.AT_MOST) {
          h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setWidthRatio(float ratio) {
    this.widthRatio = ratio;
  }

  @Override
  public void requestLayout() {
    // While the list feature flag reports enabled, layout requests from the cell are dropped
    // instead of being passed up.
    if(ListFeatureFlags.isFeatureEnabled()){
      return;
    }
    super.requestLayout();
  }

  @Override
  public String toString() {
    return "[cell]";
  }
  
}
