/*
 * Namespace for a RelativeLayout params subclass that carries one extra private flag, written only
 * through its setter.
 */
package com.evdavex.stable.menu;

import android.widget.RelativeLayout;

/**
 * Layout params of views placed in a window.
 */
public final class ParamsHolder {

    private ParamsHolder() {
    }

    /**
     * Relative layout params that also tell whether the view keeps a fixed position in the
     * window.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Defaults to false, so params made with the size constructor are not fixed until
         * setFixedPosition(true) is called.
         */
        private boolean fixedPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setFixedPosition(boolean fixedPosition) {
            this.fixedPosition = fixedPosition;
        }
    }
}
