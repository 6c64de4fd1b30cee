/*
 * Keeps named event handlers in a ListenerRegistry and links each event name to the system source
 * that produces it. registerListener stores the handler and switches on the matching source:
 * shake, battery, screenshot, memory trim, keyboard, network, idle timer or a gesture bit.
 * unregisterEvent removes the whole group and switches that source off. Sources report back
 * through fireEvent or dispatchEvent, which look up the group by name and call each handler in
 * turn. Touches reach the lazily created swipe detector through handleTouchEvent, and gesture
 * events fire only while their bit in flags is set.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evdavex.stable.device.ActivityLifecycleAdapter;
import com.evdavex.stable.device.BatteryListener;
import com.evdavex.stable.device.BatteryMonitor;
import com.evdavex.stable.device.BatteryState;
import com.evdavex.stable.device.ShakeDetector;
import com.evdavex.stable.device.ShakeListener;
import com.evdavex.stable.device.ViewEvent;
import com.evdavex.stable.device.ViewEventDispatcher;
import com.evdavex.stable.device.ViewEventListener;
import com.evdavex.stable.screenshot.ScreenshotListener;
import com.evdavex.stable.screenshot.ScreenshotManager;
import com.evdavex.stable.util.AppLifecycleMonitor;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.web2.SwipeDetector;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UserInput;

/**
 * 视图事件处理器
 */
public class EventHandlers {

    /**
     * A handler is filed under the name from getName; fireEvent calls onEvent on every handler
     * filed under the same name.
     */
    public interface EventHandler {

        String getName();

        /**
         * Receives the data passed to fireEvent: built JSON when it comes through dispatchEvent,
         * or null for tap, swipes, shake and keyboardhide. fireEvent ignores the returned boolean.
         */
        boolean onEvent(Object data);

        boolean allowsMultiple();

        /**
         * Read here only for appidle, with the key timeout. The result is taken as seconds and
         * must be positive to arm the idle timer.
         */
        int getPriority(String name);

    }

    private final ListenerRegistry listeners;

    private ScreenshotListener screenshotListener;
    private BatteryListener batteryListener;
    private ShakeListener shakeListener;

    private ActivityLifecycleAdapter memoryListener;

    private Context context;

    private ViewEventDispatcher systemHelper;

    private SwipeDetector gestureDetector;

    /**
     * Bit set of enabled gestures, as registerListener assigns them: 1 tap, 4 swipe left, 8 swipe
     * right, 16 swipe up, 32 swipe down.
     */
    private int flags;

    private KeyboardWatcher keyboardWatcher;

    /**
     * True while a scrolltobottom handler is registered; callers read it through isActive.
     */
    private boolean active;

    private ViewEventDispatcher getSystemHelper() {
        if (systemHelper == null) {
            systemHelper = new ViewEventDispatcher(context);
        }
        return systemHelper;
    }

    private boolean hasSwipeFlags() {
        // True when any of the four swipe bits is set, so onSwipe fires for every direction once
        // one swipe event is registered. fireEvent then finds no handlers for the other directions
        // and returns false.
        return hasFlag(16) | hasFlag(32) | hasFlag(4)
                | hasFlag(8);
    }

    private boolean hasTapFlag() {
        return hasFlag(1);
    }

    public void clearFlags(int flag) {
        // Clears only the given bits. For example, flags 21 (10101) with flag 4 becomes 17
        // (10001).
        flags = (flags & ~flag) | (0 & flag);
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasNoGestureFlags() {
        return !hasTapFlag() && !hasSwipeFlags();
    }

    private void initGestureDetector() {
        // Created once and kept. Disabling a gesture only clears its bit, so the detector still
        // receives touches from handleTouchEvent.
        if (gestureDetector != null) {
            return;
        }

        ViewConfiguration config = ViewConfiguration.get(context);
        final int touchSlop = config.getScaledTouchSlop();
        // Uses the scaled touch slop and the screen density. The direction string is passed on
        // unchanged as the event name.
        gestureDetector = new SwipeDetector(touchSlop, AppEnvironment.density) {
            @Override
            public void onSwipe(String direction) {
                if (hasSwipeFlags()) {
                    fireEvent(direction, null);
                }
            }

            @Override
            public void onTap() {
                if (hasTapFlag()) {
                    fireEvent("tap", null);
                }
            }
        };
    }

    public EventHandlers(Context context) {
        this.context = context;
        this.listeners = new ListenerRegistry();
    }

    /**
     * One watcher serves both keyboard events. It is added to the dispatcher once, and afterwards
     * only its two switches change, so turning one event off leaves the other working.
     */
    private class KeyboardWatcher implements ViewEventListener {

        private boolean hideEnabled;
        private boolean showEnabled;

        @Override
        public void onViewEvent(ViewEvent event) {
            if (showEnabled && event.active) {
                JsonBuilder json = new JsonBuilder();
                // The keyboard height arrives in pixels in event.level and is sent in dp under the
                // key h.
                json.putInt("h", AppEnvironment.pxToDp(event.level));
                dispatchEvent("keyboardshow", json);
            }

            if (hideEnabled && !event.active) {
                fireEvent("keyboardhide", null);
            }
        }

        final void setHideEnabled(boolean enable) {
            this.hideEnabled = enable;
        }

        final void setShowEnabled(boolean enable) {
            this.showEnabled = enable;
        }
    }

    private void setKeyboardHideEnabled(boolean enable) {
        // Either setter may create the watcher first. The null check stops it from being added to
        // the dispatcher twice.
        if (keyboardWatcher == null) {
            keyboardWatcher = new KeyboardWatcher();
            getSystemHelper().addListener(keyboardWatcher);
        }
        keyboardWatcher.setHideEnabled(enable);
    }

    private void setKeyboardShowEnabled(boolean enable) {
        if (keyboardWatcher == null) {
            keyboardWatcher = new KeyboardWatcher();
            getSystemHelper().addListener(keyboardWatcher);
        }
        keyboardWatcher.setShowEnabled(enable);
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Shake, memory, screenshot and battery all follow this pattern. Enabling reuses the existing
     * listener, and disabling detaches it from the shared source and drops it, so the next enable
     * builds a new one.
     */
    private void setShakeEnabled(boolean enable) {
        if (enable) {
            if (shakeListener == null) {
                shakeListener = new ShakeListener() {

                    @Override
                    public void onShake() {
                        fireEvent("shake", null);
                    }

                };
            }

            ShakeDetector.getInstance(context).addListener(shakeListener);
        } else {
            if (shakeListener != null) {
                ShakeDetector.getInstance(context).removeListener(shakeListener);
                shakeListener = null;
            }
        }
    }


    private void setMemoryLowEnabled(boolean enable) {
        if (enable) {
            if (memoryListener == null) {
                memoryListener = new ActivityLifecycleAdapter() {
                    @Override
                    public void onTrimMemory(int level) {
                        // The trim level from the lifecycle monitor is forwarded unchanged as
                        // level.
                        JsonBuilder json = new JsonBuilder();
                        json.putInt("level", level);
                        dispatchEvent("memorylow", json);
                    }
                };
            }

            AppLifecycleMonitor.getInstance().addListener(memoryListener);
        } else {
            if (memoryListener != null) {
                AppLifecycleMonitor.getInstance().removeListener(memoryListener);
                memoryListener = null;
            }
        }
    }

    public void setFlags(int flag) {
        // Sets only the given bits and keeps the others. For example, flags 1 with flag 16 becomes
        // 17.
        flags = (flags & ~flag) | (flag & flag);
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Removes every handler under the name at once, then switches off the matching source. If no
     * group existed, the sources are left untouched.
     */
    private void unregisterEvent(String name) {
        //移除注册
        if (listeners.removeGroup(name) == null) {
            return;
        }

        switch (name) {
            case "keyboardshow":
                setKeyboardShowEnabled(false);
                break;
            case "keyboardhide":
                setKeyboardHideEnabled(false);
                break;
            case "takescreenshot":
                setScreenshotEnabled(false);
                break;
            case "shake":
                setShakeEnabled(false);
                break;
            case "batterylow":
            case "batterystatus":
                // This runs after removeGroup, so hasEvent already reflects the removal. The
                // shared battery listener stays as long as the other battery event still has
                // handlers.
                if (!hasEvent("batterylow") && !hasEvent("batterystatus")) {
                    // 都没有监听，解绑
                    setBatteryEnabled(false);
                }
                break;
            case "memorylow":
                setMemoryLowEnabled(false);
                break;
            case "scrolltobottom":
                setActive(false);
                break;
            case "swipeleft":
                setGestureEnabled(false, 4);
                break;
            case "swipeup":
                setGestureEnabled(false, 16);
                break;
            case "swiperight":
                setGestureEnabled(false, 8);
                break;
            case "swipedown":
                setGestureEnabled(false, 32);
                break;
            case "tap":
                setGestureEnabled(false, 1);
                break;
            case "appidle":
                // Disabling passes 0. The guard in setIdleTimer lets it through because it rejects
                // non-positive values only when enabling.
                setIdleTimer(false, 0);
                break;
        }
    }

    /**
     * 解除系统监听并清除所有事件
     */
    public final void dispose() {
        // Detaches the listener-based sources and all dispatcher listeners, then empties the
        // registry. Gesture bits, the idle timer and network listening are not reset here.
        setShakeEnabled(false);
        setBatteryEnabled(false);
        setScreenshotEnabled(false);
        setMemoryLowEnabled(false);

        if (systemHelper != null) {
            systemHelper.removeAll();
        }

        clearListeners();
    }

    /**
     * 添加事件
     *
     */
    public final void addListener(EventHandler listener) {
        registerListener(listener);
    }

    /**
     * 移除事件
     */
    public void removeEvent(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }

        unregisterEvent(name);
    }

    private void setScreenshotEnabled(boolean enable) {
        if (enable) {
            if (screenshotListener == null) {
                screenshotListener = new ScreenshotListener() {
                    @Override
                    public void onScreenshot(String url) {
                        JsonBuilder json = new JsonBuilder();
                        json.putObject("url", url);

                        dispatchEvent("takescreenshot", json);
                    }

                };
            }
            ScreenshotManager.getInstance(context).addListener(screenshotListener);
        } else {
            if (screenshotListener != null) {
                ScreenshotManager.getInstance(context).removeListener(screenshotListener);
                screenshotListener = null;
            }
        }
    }

    private void setBatteryEnabled(boolean enable) {
        if (enable) {
            if (batteryListener == null) {
                batteryListener = new BatteryListener() {

                    @Override
                    public void onBatteryChanged(boolean low, BatteryState battery) {
                        JsonBuilder json = new JsonBuilder();

                        json.putInt("level", battery.level);
                        json.putBoolean("isPlugged", battery.charging);

                        // One listener serves both events. The low flag from the monitor picks
                        // which name receives level and isPlugged.
                        dispatchEvent(low ? "batterylow" : "batterystatus", json);
                    }
                };
            }

            BatteryMonitor.getInstance(context).addListener(batteryListener);
        } else {
            if (batteryListener != null) {
                BatteryMonitor.getInstance(context).removeListener(batteryListener);
                batteryListener = null;
            }
        }
    }

    private void setNetworkEnabled(boolean enable) {
        // Both online and offline turn on the same core network listening.
        AppCore.getInstance(context).setNetworkListening(enable);
    }

    /**
     * 检测否存在该事件
     *
     */
    public final boolean hasEvent(String name) {
        return listeners.hasHandler(name);
    }

    /**
     * 注册事件
     *
     */
    private void registerListener(EventHandler listener) {
        String name = listener.getName();

        if (StringUtils.isEmpty(name)) {
            return;
        }

        // Every handler with a non-empty name is stored. Names not in the switch below are only
        // stored and are raised through fireEvent or dispatchEvent.
        listeners.addHandler(name, listener);

        switch (name) {
            case "offline":
            case "online":
                setNetworkEnabled(true);
                break;
            case "keyboardshow":
                setKeyboardShowEnabled(true);
                break;
            case "keyboardhide":
                setKeyboardHideEnabled(true);
                break;
            case "noticeclicked":
                // Every registration tells the core again that this event now has a listener.
                notifyNoticeClicked();
                break;
            case "appintent":
                notifyAppIntent();
                break;
            case "takescreenshot":
                setScreenshotEnabled(true);
                break;
            case "shake":
                setShakeEnabled(true);
                break;
            case "batterylow":
            case "batterystatus":
                setBatteryEnabled(true);
                break;
            case "memorylow":
                setMemoryLowEnabled(true);
                break;
            case "scrolltobottom":
                setActive(true);
                break;
            case "swipeleft":
                setGestureEnabled(true, 4);
                break;
            case "swipeup":
                setGestureEnabled(true, 16);
                break;
            case "swiperight":
                setGestureEnabled(true, 8);
                break;
            case "swipedown":
                setGestureEnabled(true, 32);
                break;
            case "tap":
                setGestureEnabled(true, 1);
                break;
            case "appidle": {
                // The timeout is read in seconds, and setIdleTimer multiplies it by 1000, so 30
                // becomes 30000 ms.
                int timeout = listener.getPriority("timeout");
                setIdleTimer(true, timeout);
                break;
            }
        }
    }

    /**
     * 清除所有事件
     */
    public final void clearListeners() {
        listeners.clearAll();
    }

    private void notifyAppIntent() {
        AppCore.getInstance(context).onEventRegistered("appintent");
    }

    private void notifyNoticeClicked() {
        AppCore.getInstance(context).onEventRegistered("noticeclicked");
    }

    public void dispatchEvent(String name, JsonBuilder json) {
        // A null builder sends null data; otherwise the payload is the JSON from getJson.
        fireEvent(name, json != null ? json.getJson() : null);
    }

    private void setGestureEnabled(boolean enable, int flag) {
        if (enable) {
            setFlags(flag);

            initGestureDetector();
        } else {
            clearFlags(flag);
        }
    }

    /**
     * 触发传来名字的事件
     *
     */
    public boolean fireEvent(String name, Object data) {
        // Calls every handler in the group in list order with the same data. Returns true when at
        // least one handler ran and false when the name has none.
        HandlerGroup group = getListeners(name);

        if (group.isEmpty()) {
            return false;
        }

        for (EventHandler el : group) {
            el.onEvent(data);
        }

        return true;
    }

    /**
     * 获取handlers
     *
     */
    public final HandlerGroup getListeners(String name) {
        return listeners.getHandlerGroup(name);
    }

    public final boolean handleTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        // Only feeds the gesture detector and always returns false, so the touch is never consumed
        // here.
        return false;
    }

    private void setIdleTimer(boolean set, int timeout) {
        // Enabling needs a positive timeout in seconds. Zero or less returns early and leaves the
        // core timer unchanged.
        if (set && timeout <= 0) {
            // 开启时超时须大于0秒
            return;
        }

        timeout = timeout * 1000;

        AppCore.getInstance(context).setAppIdleTimeout(set, timeout);
    }

    public final boolean handleLongPress(UserInput.Action type) {
        if (type == null) {
            return false;
        }
        // Reports whether the action's event name has handlers. Only LONG_PRESS fires its event
        // here, then reports false so the press is not consumed. Other actions report whether
        // handlers exist without firing.
        boolean success = hasEvent(type.eventName);
        if (success && type == UserInput.Action.LONG_PRESS) {
            // 长按事件触发后不消费
            fireEvent(type.eventName, null);
            return false;
        }
        return success;
    }

}
