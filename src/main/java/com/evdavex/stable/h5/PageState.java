/*
 * Moves remote-control D-pad focus between sibling FrameWebView windows inside an outer container.
 * moveFocus first asks the platform's focusSearch for a target. If that yields no FrameWebView, it
 * falls back to the given candidate when that window lies further in the pressed direction. When
 * the candidate is the current window itself, it instead searches from the rectangle stored in
 * that window's PageState, which the four edge fields supply.
 */
package com.evdavex.stable.h5;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.web2.FrameWebView;

/****************************************************************************
 * @describe 遥控器焦点映射
 ****************************************************************************/
public class PageState {
    /**
     * Bounds of the recorded focus area, read by moveFocus in left, top, right, bottom order to
     * build the search rectangle.
     */
    public int left, top, right, bottom;
    public String name;

    public PageState(String name){
        this.name = name;
    }

    /**
     * 遥控器焦点映射：按上下左右键在窗口间移动焦点
     * @param current   当前有焦点的窗口
     * @param candidate 在当前方向 focusSearch 未能获取到焦点时，想要移动到的窗口。
     *                  可能是本身也可能是其它同级窗口
     * @param outlayer  用于查找焦点的外层容器
     * @param direction 按键码（方向键）
     * @return 移动后获取了焦点的窗口
     */
    public static FrameWebView moveFocus(FrameWebView current, FrameWebView candidate, ViewGroup outlayer, int direction){
        // A null candidate ends the call before even the platform search, so focus does not move.
        if (null == candidate) return null;
        boolean isCandidate = false;
        int from = -1;
        switch (direction){
            case KeyEvent.KEYCODE_DPAD_UP:
            {
                from = View.FOCUS_UP;
                // The candidate lies upward only if its top edge is higher than the current one's:
                // current top 300 and candidate top 100 gives 300 > 100, so it qualifies. The
                // other three keys mirror this with their own edge and comparison.
                if (current.getEdge(Gravity.TOP) > candidate.getEdge(Gravity.TOP)){
                    isCandidate = true;
                }
            }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                from = View.FOCUS_DOWN;
                if (current.getEdge(Gravity.BOTTOM) < candidate.getEdge(Gravity.BOTTOM)){
                    isCandidate = true;
                }
            }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                from = View.FOCUS_LEFT;
                if (current.getEdge(Gravity.LEFT) > candidate.getEdge(Gravity.LEFT)){
                    isCandidate = true;
                }
            }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                from = View.FOCUS_RIGHT;
                if (current.getEdge(Gravity.RIGHT) < candidate.getEdge(Gravity.RIGHT)){
                    isCandidate = true;
                }
            }
                break;
        }

        // 1. 首先通过系统接口进行尝试
        View result = outlayer.focusSearch((View) current, from);
        // Only a FrameWebView result is accepted; any other focusable view the platform finds is
        // ignored, and the fallback runs.
        if (null != result && result instanceof FrameWebView){
            FrameWebView frameView = (FrameWebView) result;
            frameView.requestFocus();
            return frameView;
        }

        // 2. 若系统找不到了，则尝试人为
        // 2.1 若候选不是自己，且候选位于该方向上，则直接移到候选
        if (candidate != current){
            // A sibling candidate that is not in the pressed direction yields null here, without
            // trying the stored-rectangle search.
            if (isCandidate){
                candidate.requestFocus();
                return candidate;
            }
            return null;
        }
        // 2.2 若候选是自己，则以记录的焦点区域再查找
        PageState pageState = candidate.getBridge();
        if (null != pageState){
            // Searching from the saved area rather than from the view lets focus reach whichever
            // window sits next to that region.
            Rect rect = new Rect(pageState.left, pageState.top, pageState.right, pageState.bottom);
            View focused = FocusFinder.getInstance().findNextFocusFromRect(outlayer,rect,from);
            if (null != focused && focused instanceof FrameWebView){
                FrameWebView frameView = (FrameWebView) focused;
                frameView.requestFocus();
                return frameView;
            }
        }
        return null;
    }
}
