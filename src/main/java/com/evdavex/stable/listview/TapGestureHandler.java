/*
 * Routes a view's touch events through a GestureDetector and turns each single tap into a click on
 * the given listener. Each event's action is logged, and TapGestureListener reports every gesture
 * stage it overrides as handled.
 */
package com.evdavex.stable.listview;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TapGestureHandler {
    private final GestureDetector gestureDetector;
    private final TapGestureListener gestureListener;
    /**
     * The indices match the MotionEvent action codes 0 to 3.
     */
    static final String[] ACTION_NAMES = {"ACTION_DOWN", "ACTION_UP", "ACTION_MOVE", "ACTION_CANCEL"};

    /**
     * @param holder   被点击的 View
     * @param listener 单击回调
     */
    TapGestureHandler(View holder, View.OnClickListener listener) {
        gestureListener = new TapGestureListener(holder, listener);
        gestureDetector = new GestureDetector(holder.getContext(), gestureListener);
    }

    /**
     * 交给手势检测器处理触摸事件
     *
     * @param event MotionEvent
     * @return 手势检测器是否消费了该事件
     */
    final boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        // 多指等动作码不在数组范围内时直接输出数值
        String actionName = action >= 0 && action < ACTION_NAMES.length ? ACTION_NAMES[action] : String.valueOf(action);
        Log.d("jdoe", "onTouch: " + actionName);
        return gestureDetector.onTouchEvent(event);
    }


    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final View.OnClickListener clickListener;
        private final View targetView;

        private TapGestureListener(View holder, View.OnClickListener listener) {
            targetView = holder;
            clickListener = listener;
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            Log.d("jdoe", "onContextClick: ");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("jdoe", "onDown: ");
            // Returning true from onDown makes onTouchEvent report the down event as consumed.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("jdoe", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("jdoe", "onSingleTapUp: ");
            // The click fires on the finger-up of any single tap, without waiting for the
            // double-tap timeout, so each tap of a double tap triggers it.
            clickListener.onClick(targetView);
            return true;
        }
    }
}
