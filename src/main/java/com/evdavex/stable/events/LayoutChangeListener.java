/*
 * Sends a resize script event with the view's new position and size in dp whenever its layout
 * bounds change. The event is deferred to a one-shot pre-draw listener, so it reports the bounds
 * captured in that layout pass.
 */
package com.evdavex.stable.events;

import android.view.View;
import android.view.ViewTreeObserver;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.style.StyleManager;

public class LayoutChangeListener implements View.OnLayoutChangeListener {

    private final RefererListener host;

    private void dispatchResize(View view, float left, float top, float right, float bottom) {
        ScriptObject element = host.getScriptRegistry().getSubscriptionsOf(view);
        if (element != null) {
            // Width and height are taken in pixels before conversion; for example, left 30 and
            // right 330 give 300 px, which is then converted to dp.
            float w = StyleManager.toDpFloat(right - left);
            float h = StyleManager.toDpFloat(bottom - top);
            left = StyleManager.toDpFloat(left);
            top = StyleManager.toDpFloat(top);
            EventDetail event = new EventDetail();
            event.put("left", left);
            event.put("top", top);
            event.put("width", w);
            event.put("height", h);
            element.invokeFunction("resize", event);
        }
    }

    public LayoutChangeListener(RefererListener host) {
        this.host = host;
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, int oldLeft, final int oldTop, int oldRight, final int oldBottom) {
        // A layout that leaves all four bounds unchanged sends nothing. Each changed layout before
        // a draw adds its own listener and sends its own event.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // 位置变化后在下一次绘制前分发resize事件
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The observer is fetched again because the one captured at registration may
                    // no longer be alive, and removing a listener from a dead observer throws.
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    }
                    dispatchResize(view, left, top, right, bottom);
                    return true;
                }
            });
        }
    }
}
