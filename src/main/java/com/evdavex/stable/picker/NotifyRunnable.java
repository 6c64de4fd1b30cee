/*
 * Posted by WheelView.notifySelected, it reads the wheel's selected item and index only when it
 * runs, then hands both to the wheel's listener.
 */
package com.evdavex.stable.picker;

final class NotifyRunnable implements Runnable {
    final WheelView wheelView;

    NotifyRunnable(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        WheelView wheel = this.wheelView;
        wheel.listener.onItemSelected(wheel, wheel.getSelectedItem(), wheel.getSelectedIndex());
    }
}
