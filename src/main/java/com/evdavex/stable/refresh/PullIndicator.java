/*
 * Constants and queries for a pull-to-refresh indicator: fixed header and footer heights, a drag
 * limit, a preferred height, a trigger threshold and offset listeners, on top of the state
 * callbacks from StateListener.
 */
package com.evdavex.stable.refresh;

import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.web.ScreenMetrics;

public interface PullIndicator extends StateListener {
    /**
     * These constants are computed once, when the interface is first initialized, so later changes
     * to StyleManager or ScreenMetrics are not reflected.
     */
    public final static int HEADER_HEIGHT = StyleManager.roundToPx(65);

    public final static int FOOTER_HEIGHT = StyleManager.roundToPx(44);

    /**
     * Two thirds of the screen height. Integer division runs first, so a 1000 px screen gives 333
     * * 2 = 666, not 667.
     */
    public final static int MAX_DRAG_HEIGHT = ScreenMetrics.screenHeight/3 * 2;
    public int getPreferredHeight();
    public int getThreshold() ;

    public void addOffsetListener(OffsetListener listener);

}
