/*
 * Static view helpers. getViewBounds reports a view's visible size and window position as a
 * PropertyMap, with each number converted by StyleManager.convertIntPx. setViewTag and getViewTag
 * store and read a string under one fixed tag key.
 */
package com.evdavex.stable.background;

import android.graphics.Rect;
import android.view.View;

import com.evdavex.stable.events.PropertyMap;
import com.evdavex.stable.style.StyleManager;

public class ViewUtils {

    /**
     * Width and height come from the local visible rectangle, so a partly hidden view reports only
     * its visible part. x and y are the window position of the view's top-left corner. right and
     * bottom are summed after conversion, so x 10 and width 50 give right 60.
     */
    public static Object getViewBounds(View view) {
        Rect rect_ = new Rect();
        view.getLocalVisibleRect(rect_);
        int width_ = rect_.width();
        int height_ = rect_.height();
        // convert units
        width_ = StyleManager.convertIntPx(width_);
        height_ = StyleManager.convertIntPx(height_);
        // position in window
        int[] xy_ = new int[2];
        view.getLocationInWindow(xy_);
        int x_ = xy_[0];
        int y_ = xy_[1];
        // convert units
        x_ = StyleManager.convertIntPx(x_);
        y_ = StyleManager.convertIntPx(y_);

        PropertyMap map_ = new PropertyMap();
        map_.put("x", x_);
        map_.put("y", y_);
        map_.put("left", x_);
        map_.put("top", y_);
        map_.put("right", x_ + width_);
        map_.put("bottom", y_ + height_);
        map_.put("width", width_);
        map_.put("height", height_);

        return map_;
    }

    public static final void setViewTag(View view, String value) {
        // A keyed tag is kept apart from the view's plain setTag(Object) slot. Both methods must
        // use the same key.
        view.setTag(2130968597, value);
    }

    public static final String getViewTag(View view) {
        // An unset key gives null. A non-String stored under this key by other code throws
        // ClassCastException here.
        return (String) view.getTag(2130968597);
    }

}
