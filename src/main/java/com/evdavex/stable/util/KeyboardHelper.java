package com.evdavex.stable.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Hashtable;

public class KeyboardHelper {

    private static KeyboardHelper instance;

    private static final Hashtable<String, Integer> adjustModes = new Hashtable<String, Integer>();

    private Context context;
    private InputMethodManager inputMethodManager;

    public static final KeyboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardHelper(context);
        }
        return instance;
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        try {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void showKeyboard(View view) {
        try {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private KeyboardHelper(Context context) {
        this.context = context;
        inputMethodManager = ContextUtils.getInputMethodManager(context);
    }

    // 解析 adjustMode 模式名称，未知模式返回 -1
    public static int parseAdjustMode(String key) {
        key = key.toLowerCase();
        Integer result = adjustModes.get(key);
        return result == null ? -1 : result;
    }

    static {
        adjustModes.put("auto", 0);
        adjustModes.put("resize", 16);
        adjustModes.put("pan", 32);
    }
}
