/*
 * Declares one callback that receives four corner radii, in clockwise order from top left.
 */
package com.evdavex.stable.shape;

public interface CornerRadiusSetter {

    void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft);

}
