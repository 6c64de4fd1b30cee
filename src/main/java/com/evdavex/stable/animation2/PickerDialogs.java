/*
 * Builds date or time picker dialogs from a Calendar without showing them, and reports a pick
 * through PickerCallback as year, 1-based month, day, hour and minute. Type 0 or 2 gives a date
 * picker that takes hour and minute from the seed, and type 1 gives a 24-hour time picker that
 * takes the date from the seed. Both subclasses are cancelable, turn their negative button into a
 * cancel, and leave out the superclass onStop. The caller must call show() on the result.
 */
package com.evdavex.stable.animation2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evdavex.stable.appcontext.UiStrings;

import java.util.Calendar;

public class PickerDialogs {
    //picker, 异步
    public static AlertDialog createPickerDialog(Context ctx, int type,
                                                 final Calendar now
                                                 , final PickerCallback callback) {
        // Stays null for any type other than 0, 1 or 2. disableAllCaps passes null through, so the
        // caller gets null and must check for it.
        AlertDialog pickerDialog = null;
        if (0 == type || 2 == type) {
            //date
            DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    if (callback != null) {
                        // DatePicker months are 0-based, so adding 1 turns January's 0 into 1.
                        // Hour and minute are read from now when the pick happens, so changes the
                        // caller makes to that Calendar in the meantime appear in the result.
                        callback.onPicked(year, month + 1, dayOfMonth
                                , now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                    }
                }
            };
            pickerDialog = new DateDialog(ctx, callBack, now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        } else if (1 == type) {
            //time
            TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (callback != null) {
                        // Same month conversion: a seed in December (Calendar month 11) reports
                        // 12, and year and day come from the seed as it is at pick time.
                        callback.onPicked(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                                now.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                    }
                }
            };
            pickerDialog = new TimeDialog(ctx, callBack, now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE));
        }
        DialogHelper.disableAllCaps(pickerDialog);
        return pickerDialog;
    }

    public interface PickerCallback {
        void onPicked(int year1, int month1, int day1, int hour, int minute);
    }

    /**
     * 时间选择对话框, 不直接显示, 必须调用dialog.show()
     */
    static class TimeDialog extends TimePickerDialog {
        TimeDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute) {
            // The final true selects 24-hour display.
            super(context, callBack, hourOfDay, minute, true);
            this.setCancelable(true);
            this.setTitle(UiStrings.selectTimeHint);
            // The cancel button calls cancel() instead of only dismissing, so any cancel listener
            // on the dialog is notified and no pick is reported.
            this.setButton(TimePickerDialog.BUTTON_NEGATIVE, UiStrings.cancelAction,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimeDialog.this.cancel();
                        }
                    });
        }

        @Override
        protected void onStop() {
            // 不调用父类 onStop
        }

    }

    /**
     * 日期选择对话框, 不直接显示, 必须调用dialog.show()
     */
    static class DateDialog extends DatePickerDialog {
        DateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            this.setCancelable(true);
            this.setTitle(UiStrings.selectDateHint);
            // Same cancel-button replacement as TimeDialog; a pick reaches the listener only
            // through the set button.
            this.setButton(DatePickerDialog.BUTTON_NEGATIVE, UiStrings.cancelAction,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DateDialog.this.cancel();
                        }
                    });
        }

        @Override
        protected void onStop() {
            // 不调用父类 onStop
        }

    }
}
