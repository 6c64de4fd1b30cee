package com.evdavex.stable.sheet;

import com.evdavex.stable.web.ScreenMetrics;

/**
 * A class to provide a common space for color, radius and other style. Applying them could affect the appearance of
 * the action sheet much.
 */
public class StyleConfig {

    /**
     * Sizes are converted once, when the class loads, using the screen density at that moment.
     */
    static final int dividerHeight = ScreenMetrics.dpToPx(1);
    static final int itemSpacing = ScreenMetrics.dpToPx(10);
    static final float cornerRadius = ScreenMetrics.dpToPx(6);


    public int layerColor = 0x66000000;//背景透明蒙层
    public int itemNormalColor = 0xfff1f1f1;//dialog背景色
    public int itemPressColor = 0xffe6e6e6;//按下时的背景色
    public int fontNormalColor = 0xff007aff;//按钮上文字的颜色
    public int fontPressColor = 0xff0060f0;//点击后的颜色
    public int titleFontColor = 0xff8f8f8f;//标题文字颜色
}
