/*
 * Static entry points that turn an api call's JSON parameter string into UI on the given Activity:
 * dialogs, a loading overlay, toasts, a date or time picker, an action sheet, a floating button
 * and notifications. Each method wraps para in a context object (DialogContext, UZModuleContext or
 * NotifyContext), reads its options from it and hands off to a helper. Every method returns null,
 * so any answer reaches the page only through that context's success call. The loading overlay and
 * the fallback toast layer are kept as tags on the window's content view, so repeated calls reuse
 * one view instead of stacking new ones. showProgress and hideProgress share LOADING_TAG, and
 * hideProgress clears it so that the next showProgress builds a fresh overlay.
 */
package com.evdavex.stable.module3;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.LoadingView;
import com.evdavex.stable.animation2.PickerDialogs;
import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.device2.NotificationHelper;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.menu.FloatingButton;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.module2.NotifyContext;
import com.evdavex.stable.sheet.CallbackSheetDialog;
import com.evdavex.stable.sheet.SheetData;
import com.evdavex.stable.sheet.StyleConfig;
import com.evdavex.stable.util2.JsonBuilder;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The dialog and prompt codes of the api: alert 31, confirm 32, prompt 33, showProgress 34,
 * hideProgress 35, openPicker 62, actionSheet 65, toast 67, showFloatBox 68, notification 69 and
 * cancelNotification 70. Each runs on the UI thread and answers through the call's callback.
 */
public class UiActions {

    /**
     * mode is DialogContext.MODE_ALERT, MODE_CONFIRM or MODE_PROMPT.
     */
    public static ModuleResult dialog(PageHost host, String para, int mode) {
        // Any mode other than MODE_ALERT or MODE_CONFIRM falls through to the prompt, so an
        // unknown mode still shows a prompt.
        DialogContext call = new DialogContext(para, host, mode);
        if (mode == DialogContext.MODE_ALERT) {
            DialogHelper.showApiAlert(call);
        } else if (mode == DialogContext.MODE_CONFIRM) {
            DialogHelper.showApiConfirm(call);
        } else {
            DialogHelper.showApiPrompt(call);
        }
        return null;
    }

    /**
     * Tag key on the content root under which the current LoadingView is kept; only showProgress
     * and hideProgress read or write it.
     */
    private static final int LOADING_TAG = 0x7f0fff01;

    public static ModuleResult showProgress(Activity activity, PageHost host, String para) {
        DialogContext options = new DialogContext(para, host);
        ViewGroup root = contentRoot(activity);
        LoadingView loading = (LoadingView) root.getTag(LOADING_TAG);
        // A view with no parent has been taken off the window, so it is rebuilt and added again;
        // otherwise the overlay already showing is updated in place, and a second showProgress
        // only changes its style and texts.
        if (loading == null || loading.getParent() == null) {
            loading = new LoadingView(activity);
            root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.setTag(LOADING_TAG, loading);
        }
        loading.setAnimationStyle(options.animationType);
        loading.setTexts(options.title, options.text);
        loading.setTouchable(options.modal);
        loading.show();
        return null;
    }

    public static ModuleResult hideProgress(Activity activity) {
        ViewGroup root = contentRoot(activity);
        LoadingView loading = (LoadingView) root.getTag(LOADING_TAG);
        if (loading != null) {
            // The tag is cleared before hiding, so the next showProgress always finds null and
            // builds a new view, even if hide leaves this one attached.
            root.setTag(LOADING_TAG, null);
            loading.hide();
        }
        return null;
    }

    /**
     * The message shows over the page's nearest RelativeLayout, or over a layer on the window's
     * content; "global" uses a system toast. location "top" and "middle" place it, anything else
     * puts it at the bottom.
     */
    public static ModuleResult toast(Activity activity, View page, PageHost host, String para) {
        UZModuleContext options = new UZModuleContext(para, host);
        ToastController.ToastOptions toast = new ToastController.ToastOptions(options.optBoolean("global"));
        toast.text = options.optString("msg");
        // Without a duration the toast stays 2000 ms.
        toast.duration = options.optInt("duration", 2000);
        String location = options.optString("location");
        // Gravity codes: "top" gives 2, "middle" gives 1, and anything else, including a missing
        // location, gives 0; for example "center" lands at the bottom.
        toast.gravity = "top".equals(location) ? 2 : "middle".equals(location) ? 1 : 0;
        ToastController.obtain(toastLayer(activity, page), toast).display();
        return null;
    }

    /**
     * type "time" opens a time picker, "date_time" a date picker that keeps the given time, any
     * other type a date picker. date is "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "HH:mm"; without it the
     * picker starts at now. The callback gets {year, month, day, hour, minute}.
     */
    public static ModuleResult openPicker(Activity activity, PageHost host, String para) {
        final UZModuleContext call = new UZModuleContext(para, host);
        String type = call.optString("type");
        // kind is 1 for a time picker, 2 for date_time and 0 otherwise, so a missing type opens a
        // date picker.
        int kind = "time".equals(type) ? 1 : "date_time".equals(type) ? 2 : 0;
        Calendar now = Calendar.getInstance();
        String date = call.optString("date");
        // parse(String) accepts trailing text, so the full pattern has to be tried first; with
        // "yyyy-MM-dd" first, a string carrying a time would parse with its time dropped.
        for (String pattern : new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm" }) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Non-lenient parsing makes out-of-range fields such as minute 75 fail instead of
                // rolling over into the next hour.
                format.setLenient(false);
                Calendar given = Calendar.getInstance();
                // A missing or unparsable date makes every pattern throw; the catch swallows it
                // and now keeps the current time.
                given.setTime(format.parse(date));
                // A time parsed alone carries no real date, so only its hour and minute are copied
                // onto today.
                if ("HH:mm".equals(pattern)) {
                    now.set(Calendar.HOUR_OF_DAY, given.get(Calendar.HOUR_OF_DAY));
                    now.set(Calendar.MINUTE, given.get(Calendar.MINUTE));
                } else {
                    now = given;
                }
                break;
            } catch (Exception e) {
                // not this pattern
            }
        }
        AlertDialog dialog = PickerDialogs.createPickerDialog(activity, kind, now, new PickerDialogs.PickerCallback() {
            @Override
            public void onPicked(int year1, int month1, int day1, int hour, int minute) {
                JsonBuilder json = new JsonBuilder();
                json.put("year", year1);
                json.put("month", month1);
                json.put("day", day1);
                json.put("hour", hour);
                json.put("minute", minute);
                call.success(json.build(), true);
            }
        });
        dialog.show();
        return null;
    }

    /**
     * data and style come from module/ActionSheetParser; the callback gets the 1-based
     * buttonIndex of the chosen row.
     */
    public static ModuleResult actionSheet(Activity activity, UZModuleContext call, SheetData data, StyleConfig style) {
        CallbackSheetDialog sheet = new CallbackSheetDialog(activity, call);
        sheet.setStyle(style);
        sheet.setData(data);
        sheet.show();
        return null;
    }

    public static ModuleResult showFloatBox(Activity activity, PageHost host, String para) {
        UZModuleContext call = new UZModuleContext(para, host);
        FloatingButton box = FloatingButton.getInstance(activity);
        String iconPath = call.optString("iconPath", null);
        // duration defaults to 5000; a missing iconPath stays null instead of being resolved
        // through makeRealPath.
        box.setIconPath(call.optInt("duration", 5000), iconPath != null ? call.makeRealPath(iconPath) : null);
        box.addToWindow();
        JsonBuilder json = new JsonBuilder();
        json.put("status", true);
        // The status is reported right after the button is added, not on any later tap.
        call.success(json.build(), true);
        return null;
    }

    /**
     * The callback gets {id}: the id to give cancelNotification, -1 when only a vibration ran.
     */
    public static ModuleResult notification(Activity activity, PageHost host, String para) {
        NotifyContext call = new NotifyContext(para, host);
        // The id returned by NotificationHelper.notify is the one handed back in the callback.
        int id = NotificationHelper.notify(activity, call);
        JsonBuilder json = new JsonBuilder();
        json.put("id", id);
        call.success(json.build(), true);
        return null;
    }

    public static ModuleResult cancelNotification(Activity activity, PageHost host, String para) {
        UZModuleContext call = new UZModuleContext(para, host);
        // A missing id is passed on as -1.
        NotificationHelper.cancel(activity, call.optInt("id", -1));
        return null;
    }

    /**
     * Both overlays are added to this view with match-parent params, so each covers the whole
     * page.
     */
    private static ViewGroup contentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Tag key on the content root under which the fallback toast layer is kept, so it is made once
     * and then reused.
     */
    private static final int TOAST_LAYER_TAG = 0x7f0fff02;

    private static RelativeLayout toastLayer(Activity activity, View page) {
        // Walks up from the page's parent and takes the first RelativeLayout ancestor; a null
        // page, or one with none above it, falls back to the shared layer.
        for (ViewParent p = page != null ? page.getParent() : null; p != null; p = p.getParent()) {
            if (p instanceof RelativeLayout) {
                return (RelativeLayout) p;
            }
        }
        ViewGroup root = contentRoot(activity);
        RelativeLayout layer = (RelativeLayout) root.getTag(TOAST_LAYER_TAG);
        if (layer == null) {
            layer = new RelativeLayout(activity);
            root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.setTag(TOAST_LAYER_TAG, layer);
        }
        // Raises the layer above views added since it was made, such as a loading overlay, so the
        // toast is not hidden behind them.
        layer.bringToFront();
        return layer;
    }
}
