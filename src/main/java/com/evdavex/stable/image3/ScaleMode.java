/*
 * Lists the script-facing image modes, each pairing its script label with the ImageView scale type
 * it applies and a Gravity mask. Only the fit and fill modes use distinct scale types. widthFix,
 * heightFix and the positional modes all render with FIT_XY and differ by gravity or by layout
 * changes made in ScaledImageView.
 */
package com.evdavex.stable.image3;

import android.view.Gravity;
import android.widget.ImageView;

enum ScaleMode {
  SCALE_TO_FILL("scaleToFill", ImageView.ScaleType.FIT_XY, 0),
  ASPECT_FIT("aspectFit", ImageView.ScaleType.FIT_CENTER, 0),
  ASPECT_FILL("aspectFill", ImageView.ScaleType.CENTER_CROP, 0),
  WIDTH_FIX("widthFix", ImageView.ScaleType.FIT_XY, 0),
  HEIGHT_FIX("heightFix", ImageView.ScaleType.FIT_XY, 0),
  TOP("top", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.CENTER_HORIZONTAL),
  BOTTOM("bottom", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
  CENTER("center", ImageView.ScaleType.FIT_XY, Gravity.CENTER),
  LEFT("left", ImageView.ScaleType.FIT_XY, Gravity.LEFT),
  RIGHT("right", ImageView.ScaleType.FIT_XY, Gravity.RIGHT),
  TOP_LEFT("top left", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.LEFT),
  TOP_RIGHT("top right", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.RIGHT),
  BOTTOM_LEFT("bottom left", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.LEFT),
  BOTTOM_RIGHT("bottom right", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.RIGHT),
  NONE("none", ImageView.ScaleType.MATRIX, 0);

  private final String label;
  private final int gravity;
  private final ImageView.ScaleType scaleType;

  /**
   * ScaledImageView uses this to restore a mode's scale type after a drawable change.
   */
  public final boolean matchesScaleType(ImageView.ScaleType type) {
    return scaleType.equals(type);
  }


  ScaleMode(String label, ImageView.ScaleType scaleType, int gravity) {
    this.label = label;
    this.scaleType = scaleType;
    this.gravity = gravity;
  }

  /**
   * Zero for modes without a position.
   */
  public final int getGravity() {
    return gravity;
  }

  public final ImageView.ScaleType getScaleType() {
    return scaleType;
  }
}
