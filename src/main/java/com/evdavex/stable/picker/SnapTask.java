/*
 * A timer task that brings a wheel column's scroll offset to rest: each tick it changes the
 * column's scrollOffset by a shrinking step and posts a message to the column's handler, and on
 * the tick after the distance runs out it calls cancelFling instead of moving.
 */
package com.evdavex.stable.picker;

import java.util.TimerTask;

/**
 * Eases a column toward its target: each tick moves 10% of the remaining distance, at least 1
 * pixel, e.g. 100 gives steps 10, 9, 8 and so on.
 */
final class SnapTask extends TimerTask {

    final WheelView column;
    // 剩余的位移距离
    int remaining = Integer.MAX_VALUE;
    // label 的总位移
    int total;
    // 每次执行设置的位移量
    int step = 0;

    /**
     * total may be negative to move the other way.
     */
    SnapTask(WheelView column, int total) {
        this.column = column;
        this.total = total;
    }

    @Override
    public final void run() {
        // Integer.MAX_VALUE marks the first run, when remaining is loaded from total.
        if (remaining == Integer.MAX_VALUE) {
            remaining = total;
        }

        // Truncates toward zero, e.g. 100 gives 10, then 90 gives 9 and 81 gives 8; a remaining of
        // -5 gives 0.
        step = (int) (remaining * 0.1F);
        if (step == 0) {
            // Without the one-pixel minimum, a remaining under 10 in size would give step 0
            // forever; the sign keeps the direction.
            step = remaining < 0 ? -1 : 1;
        }

        // When remaining reaches 0 the column settles and message 3000 is sent; otherwise the
        // offset moves and message 1000 asks for a redraw.
        if (Math.abs(remaining) <= 0) {
            column.cancelFling();
            column.handler.sendEmptyMessage(3000);
        } else {
            column.scrollOffset += step;
            column.handler.sendEmptyMessage(1000);
            remaining -= step;
        }
    }
}
