/*
 * Static helpers for system bar geometry and window layout: detecting a navigation bar, reading
 * navigation and status bar heights in pixels, keeping the content view's bottom padding in step
 * with the system bar inset, and letting a window extend into the display cutout. Heights come
 * from platform dimension resources looked up by name, with reflection as a fallback, and lookup
 * failures give 0 or null instead of throwing.
 */
package com.evdavex.stable.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util2.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenBars {

	/**
	 * 底部是否有虚拟导航栏（是否存在底部导航按钮）
	 * @param context 上下文
	 * @return boolean 是否存在底部导航按钮
	 */
	public static boolean hasNavigationBar(Context context) {
		Resources res = context.getResources();
		// An id of 0 means the platform defines no such resource, so the check falls back to the
		// menu key: no permanent menu key is taken to mean a navigation bar is shown.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id != 0) {
			boolean hasNav = res.getBoolean(id);
			String sNavBarOverride = getQemuMainKeysProperty();
			// The property overrides the resource: "1" forces no bar, "0" forces one, and any
			// other value, including null, keeps the resource value.
			if ("1".equals(sNavBarOverride)) {
				hasNav = false;
			} else if ("0".equals(sNavBarOverride)) {
				hasNav = true;
			}
			return hasNav;
		} else {
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
	}

	/**
	 * 通过反射读取系统属性 qemu.hw.mainkeys，获取失败时返回null
	 */
	private static String getQemuMainKeysProperty() {
		String mainKeys = null;
		// Reflection is tried only on KitKat and later; on earlier releases or on any failure the
		// result is null, which leaves the resource value in force.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> clazz = ReflectUtil.loadClass("android.os.SystemProperties");
				Method getMethod = clazz.getDeclaredMethod("get", String.class);
				getMethod.setAccessible(true);
				mainKeys = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
			} catch (Exception ignored) {
			}
		}
		return mainKeys;
	}

	/**
	 * 获取底部导航栏高度
	 * @param context 上下文
	 * @return int 底部导航栏高度
	 */
	public static int getNavigationBarHeight(Context context) {
		// A null context falls back to AppContext.getContext().
		if (context == null) {
			context = AppContext.getContext();
		}
		// 显示虚拟导航栏才获取高度
		if (!hasNavigationBar(context)) {
			return 0;
		}
		try {
			Resources res = context.getResources();
			int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
			// A missing dimension resource yields 0, as does a device without a navigation bar.
			if (id > 0) {
				return res.getDimensionPixelSize(id);
			}
		} catch (Exception ignored) {
		}
		return 0;
	}

	/**
	 * 获取状态栏高度
	 * @param context 上下文
	 * @return int 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		try {
			if (context == null) {
				context = AppContext.getContext();
			}
			Resources res = context.getResources();
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			// When the public lookup fails, the id is read from the status_bar_height field of the
			// internal R$dimen class and parsed from its string form.
			if (id <= 0) {
				Class<?> clazz = ReflectUtil.loadClass("com.android.internal.R$dimen");
				Object instance = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				id = Integer.parseInt(field.get(instance).toString());
			}
			// Any failure, including an id that does not resolve, ends in the 0 below.
			return res.getDimensionPixelSize(id);
		} catch (Exception ignored) {}
		return 0;
	}
	
	/**
	 * 调整内容视图的底部填充
	 * @param window 窗口
	 * @param isFullscreen 是否为全屏模式
	 */
	public static void setBottomInsetPadding(Window window, boolean isFullscreen) {
		FrameLayout decorView = window.findViewById(android.R.id.content);
		if (decorView == null) {
			return;
		}
		if (isFullscreen) {
			// 全屏显示，底部填充置为0
			int paddingTop = decorView.getPaddingTop();
			int paddingLeft = decorView.getPaddingLeft();
			int paddingRight = decorView.getPaddingRight();
			int paddingBottom = decorView.getPaddingBottom();
			// Only the bottom padding is cleared, the other sides are kept, and setPadding is
			// skipped when it is already 0 to avoid a needless layout pass.
			if (paddingBottom != 0) {
				decorView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			}
		} else {
			// 底部填充跟随系统栏的底部inset
			decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					Insets systemInsets = insets.getInsets(WindowInsets.Type.systemBars());
					int paddingTop = v.getPaddingTop();
					int paddingLeft = v.getPaddingLeft();
					int paddingRight = v.getPaddingRight();
					int paddingBottom = v.getPaddingBottom();
					int bottom = systemInsets.bottom;
					if (paddingBottom != bottom) {
						v.setPadding(paddingLeft, paddingTop, paddingRight, bottom);
					}
					// The insets are returned unchanged, so child views still receive them.
					return insets;
				}
			});
		}
	}
	
	/**
	 * 允许窗口内容布局到刘海区域
	 */
	public static void applyCutoutMode(Window window) {
		// The attributes are read, changed and written back, because editing the returned object
		// alone does not update the window.
		WindowManager.LayoutParams lp = window.getAttributes();
		setCutoutMode(lp);
		window.setAttributes(lp);
	}

	public static void setCutoutMode(WindowManager.LayoutParams lp) {
		// Below Android P the parameters are left untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}

}
