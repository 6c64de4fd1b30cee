/*
 * Sets the color an Activity shows in the recent-tasks screen, only on API 28 and above, through a
 * TaskDescription that has no label or icon.
 */
package com.evdavex.stable.device2;

import android.app.Activity;
import android.app.ActivityManager;

public class TaskDescriptionHelper {

    /**
     * 设置 TaskDescription 的颜色
     *
     */
    public static void setTaskDescriptionColor(Activity activity, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            ActivityManager.TaskDescription tDescription =
                    new ActivityManager.TaskDescription(null, null, color);

            // 应用到当前 Activity
            activity.setTaskDescription(tDescription);
        }
    }
}
