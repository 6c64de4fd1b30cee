/*
 * Timer step that animates a fling on a WheelView. Each run moves the wheel's scrollOffset by the
 * current velocity, reduces the speed by 20, and sends message 1000 to the wheel's handler. Once
 * the speed is 20 or less, it cancels the fling and sends 2000 instead.
 */
package com.evdavex.stable.picker;

import android.os.Handler;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    final WheelView wheel;
    final float startVelocity;
    float velocity;

    ScrollTask(WheelView wheelView, float initialVelocity) {
        this.wheel = wheelView;
        this.startVelocity = initialVelocity;
        // MAX_VALUE marks a velocity that is not set yet; the first run replaces it with the start
        // velocity, clamped to plus or minus 2000.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        if (this.velocity == Integer.MAX_VALUE) {
            if (Math.abs(this.startVelocity) > 2000.0f) {
                if (this.startVelocity > 0.0f) {
                    this.velocity = 2000.0f;
                } else {
                    this.velocity = -2000.0f;
                }
            } else {
                this.velocity = this.startVelocity;
            }
        }
        if (!(Math.abs(this.velocity) >= 0.0f && Math.abs(this.velocity) <= 20.0f)) {
            // The offset moves by velocity times 10 over 1000, truncated: a velocity of 1500
            // subtracts 15, and 1550 also subtracts 15.
            int step = (int) ((this.velocity * 10.0f) / 1000.0f);
            this.wheel.scrollOffset -= step;
            if (!this.wheel.cyclic) {
                float itemHeight = this.wheel.itemHeight * this.wheel.lineSpacing;
                // On a non-cyclic wheel, the offset is clamped to the first or the last item. The
                // velocity is then set to 40 or -40, which the decay below cuts to 20, so the next
                // run ends the fling.
                if (this.wheel.scrollOffset <= (int) ((-this.wheel.startIndex) * itemHeight)) {
                    this.velocity = 40.0f;
                    this.wheel.scrollOffset = (int) (itemHeight * (-this.wheel.startIndex));
                } else if (this.wheel.scrollOffset >= (int) ((this.wheel.items.size() - 1 - this.wheel.startIndex) * itemHeight)) {
                    this.wheel.scrollOffset = (int) (itemHeight * ((this.wheel.items.size() - 1) - this.wheel.startIndex));
                    this.velocity = -40.0f;
                }
            }
            // The speed falls by 20 toward zero whichever way the wheel is moving.
            if (this.velocity < 0.0f) {
                this.velocity += 20.0f;
            } else {
                this.velocity -= 20.0f;
            }
            this.wheel.handler.sendEmptyMessage(1000);
            return;
        }
        this.wheel.cancelFling();
        this.wheel.handler.sendEmptyMessage(2000);
    }
}
