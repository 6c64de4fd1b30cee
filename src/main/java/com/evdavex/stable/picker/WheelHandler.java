/*
 * Maps message codes to WheelView calls: 1000 redraws, 2000 rounds to the nearest item as after a
 * fling, 3000 schedules the selection callback, others are ignored. The implicit super() binds it
 * to the constructing thread's looper.
 */
package com.evdavex.stable.picker;

import android.os.Handler;
import android.os.Message;

final class WheelHandler extends Handler {
    final WheelView wheelView;

    WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                this.wheelView.invalidate();
                return;
            case 2000:
                this.wheelView.startSnap(WheelView.ScrollMode.FLING);
                return;
            case 3000:
                this.wheelView.notifySelected();
                return;
            default:
                return;
        }
    }
}
