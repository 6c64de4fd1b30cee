package com.evdavex.stable.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.util2.ThreadNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 当前activity键盘高度变化监听，并可按键盘高度调整contentView的高度
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    // 存储当前context的键盘显示隐藏回调监听器
    private List<Listener> listeners;
    // 当前context所在窗口的contentView根view，用于监听布局事件 setOnGlobalLayoutListener，及计算可视区域的坐标
    private View contentView;
    // contentView的布局参数
    private FrameLayout.LayoutParams contentParams;
    // contentView布局参数中的原始高度，用于还原
    private int originalHeight;
    // 用于判断焦点view是否处于输入法激活状态
    private InputMethodManager inputMethodManager;
    // 导航栏高度，计算键盘高度时应减去该值
    private int statusBarOffset;
    // 当前键盘高度
    private int keyboardHeight;
    // 当前activity是否启用了键盘高度变化对布局的处理
    private boolean resizeEnabled;
    // 上一次计算得到的可见区域底部坐标，用于判断是否发生变化
    private int lastVisibleBottom;

    // 按context对应的key存储KeyboardUtils对象，同一个context仅添加一次布局监听，由onGlobalLayout统一回调多个listener
    private static Hashtable<String, KeyboardUtils> instances = new Hashtable<>();

    // 生成对象对应的key
    private static String keyOf(Object object) {
        return ThreadNames.nameOf(object);
    }

    // 添加相应context的键盘高度变化回调
    public static void addListener(Context activityContext, Listener listener) {
        if (listener == null) {
            return;
        }

        String key = keyOf(activityContext);
        KeyboardUtils keyboardUtils = instances.get(key);

        if (keyboardUtils == null) {
            // 需要添加一个KeyboardUtils，并把该context对应的contentView加入监听
            keyboardUtils = create(activityContext);
            if (keyboardUtils != null) {
                instances.put(key, keyboardUtils);
            }
        }

        if (keyboardUtils != null) {
            if (!keyboardUtils.listeners.contains(listener)) {
                keyboardUtils.listeners.add(listener);
            }
        }

    }

    // 从context中创建KeyboardUtils对象，记录当前对象的contentView用于监听，并记录导航栏高度
    private static KeyboardUtils create(Context activityContext) {
        Activity activity = ActivityUtils.getActivity(activityContext);
        if (activity == null) {
            return null;
        }
        FrameLayout contentView = activity.findViewById(android.R.id.content);
        if (contentView == null || contentView.getChildCount() == 0) {
            return null;
        } else {
            KeyboardUtils keyboardUtils = new KeyboardUtils(contentView);
            keyboardUtils.statusBarOffset = ScreenBars.getNavigationBarHeight(activityContext);
            return keyboardUtils;
        }
    }

    // 标记当前activity是否启用键盘处理，主要体现为修改当前activity的根布局contentView的高度
    public static void attach(Activity activity) {
        String key = keyOf(activity);

        //1、通过key获取已经存在的KeyboardUtils对象
        if (instances.containsKey(key)) {
            KeyboardUtils keyboardUtils = instances.get(key);
            if (keyboardUtils.isAttachedTo(activity)) {
                //2、如果对象存在，且父activity也是一样的，则返回，复用处理即可
                keyboardUtils.resizeEnabled = true;
                return;
            } else {
                //3、父Activity不一样，移除之前的KeyboardUtils对象的View高度处理，重新创建一个进行处理
                detach(activity);
            }
        }

        KeyboardUtils keyboardUtils = KeyboardUtils.create(activity);
        if (keyboardUtils == null) {
            return;
        }
        keyboardUtils.resizeEnabled = true;
        instances.put(key, keyboardUtils);
    }

    // 通知禁止KeyboardUtils处理键盘
    // 会调用存储在该activity的KeyboardUtils对象，将该activity的最上层contentView的高度还原
    public static void detach(Activity activity) {
        String key = keyOf(activity);
        KeyboardUtils keyboardUtils = instances.remove(key);
        if (keyboardUtils != null) {
            keyboardUtils.release();
        }
    }

    /**
     * 是否是指定Activity的KeyboardUtils对象
     *
     * @param activity activity对象
     * @return 是否附加在指定Activity
     */
    public boolean isAttachedTo(Activity activity) {
        FrameLayout contentView = activity.findViewById(android.R.id.content);
        return contentView != null && this.contentView == contentView.getChildAt(0);
    }

    // 删除相应context所在窗口的contentView的监听回调
    public static void removeListener(Context activityContext, Listener listener) {
        if (listener == null) {
            return;
        }

        String key = keyOf(activityContext);
        KeyboardUtils keyboardUtils = instances.get(key);

        if (keyboardUtils != null) {
            keyboardUtils.listeners.remove(listener);
        }

    }

    // 移除系统contentView的高度修改，并从系统根布局中移除监听
    public void release() {
        listeners = null;
        if (contentView != null) {
            if (resizeEnabled) {
                contentParams.height = originalHeight;
                contentView.requestLayout();
            }
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private KeyboardUtils(FrameLayout childView) {
        contentView = childView.getChildAt(0);
        try {
            // 获取contentView的布局参数contentParams及其原始高度
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            originalHeight = contentParams.height;
            inputMethodManager = ContextUtils.getInputMethodManager(contentView.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        listeners = new ArrayList<>();
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    // 布局发生变化时重新计算键盘状态
    @Override
    public void onGlobalLayout() {
        updateKeyboardState();
    }

    /**
     * 计算contentView的可见区域的最底端坐标
     *
     * @return 当前contentView的可视区域的最底端坐标
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    // 计算键盘高度，按需调整contentView高度并通知监听器
    private void updateKeyboardState() {
        //1、如果键盘展示，则可视区域的高度会发生变化，调用getVisibleBottom函数获取当前可视区域底部坐标
        int visibleBottom = getVisibleBottom();
        if (lastVisibleBottom == visibleBottom) {
            // 可视区域没有变化时，直接不再处理
            return;
        }

        //2、键盘高度 = 系统根布局窗口的高度rootView - contentView可视区域底部坐标
        int rootViewHeight = contentView.getRootView().getHeight();
        int keyboardHeight = rootViewHeight - visibleBottom;
        //3、修改内容区域的高度contentView，修改layoutParams后，一定调用requestLayout函数重绘布局
        if (resizeEnabled) {
            if (keyboardHeight > rootViewHeight / 4) {
                // 键盘高度大于根布局1/4的高度时视为键盘弹出
                contentParams.height = rootViewHeight - keyboardHeight;
            } else {
                // 否则恢复原始高度
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
        }
        //4、记录当前contentView可视区域底部坐标，作为下一次比较的依据
        lastVisibleBottom = visibleBottom;
        //5、利用计算的键盘高度，通知所有监听该对象的listener
        onKeyboardHeightChanged(keyboardHeight);
    }

    // 负责调用已经注册的监听器进行键盘变更信息传递
    private void onKeyboardHeightChanged(int keyboardHeight) {
        // 减去导航栏高度
        keyboardHeight = keyboardHeight - statusBarOffset;
        if (keyboardHeight < 0) {
            keyboardHeight = 0;
        }
        // 如果与上次的键盘高度keyboardHeight一致，直接忽略即可，无需做处理
        if (keyboardHeight == this.keyboardHeight) return;
        this.keyboardHeight = keyboardHeight;

        // 仅在有焦点的view且输入法对其处于激活状态时回调
        View focusView = contentView.findFocus();
        if (focusView == null || !inputMethodManager.isActive(focusView)) return;

        for (Listener listener : listeners) {
            listener.onKeyboardHeightChanged(focusView, keyboardHeight);
        }
    }

    // 键盘弹出收起监听器
    public interface Listener {
        void onKeyboardHeightChanged(View focusView, int keyboardHeight);
    }
}
