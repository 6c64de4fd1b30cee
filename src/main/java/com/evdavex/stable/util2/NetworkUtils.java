package com.evdavex.stable.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util.ContextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class NetworkUtils {
    private static String processName;
    private static ProcessInfo processInfo;

    private static String getProcessNameByPid(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = ContextUtils.getActivityManager(context);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    int mypid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo proc : processes) {
                        if (proc.pid == mypid) {
                            return proc.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private static String getProcessNameFromApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getProcessName(Context context) {
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromApplication();
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromActivityThread();
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getProcessNameByPid(context);
        return processName;
    }

    private static String getProcessNameFromActivityThread() {
        String pn = null;
        try {
            Class<?> activityThreadClass = null;
            activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            final Method method = activityThreadClass.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            final Object invoke = method.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                pn = (String)invoke;
            }
        }
        catch (final Throwable e) {
            AppLogger.warn("ProcessUtil: " + e.getMessage());
        }
        return pn;
    }

    /**
     * Gets information about the current process
     */
    public static ProcessInfo getProcessInfo(Context context) {
        if (processInfo != null) {
            return processInfo;
        }
        String packageName = context.getPackageName();
        String processNameFull = getProcessName(context);
        boolean mainProcess = processNameFull != null && packageName.equals(processNameFull);
        boolean isolated = isIsolatedProcess();

        processInfo = new ProcessInfo(mainProcess, isolated, processNameFull);
        return processInfo;
    }


    public static final boolean isIsolatedProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Process.isIsolated();
        } else {
            final int pid = Process.myUid();
            return (pid >= 99000) && (pid <= 99999);
        }
    }

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processNameFull = getProcessName(context);
        return processNameFull != null && packageName.equals(processNameFull);
    }

    /**
     * Suffix for the WebView data directory of this process: the part of the process name after
     * the package name, e.g. "remote" for "pkg:remote", else the process id.
     */
    public static String getDataSuffix(Context context) {
        String name = getProcessName(context);
        String packageName = context.getPackageName();
        if (name != null && name.startsWith(packageName)) {
            name = name.substring(packageName.length());
        }
        if (name != null) {
            name = name.replaceAll("[^A-Za-z0-9_.-]", "");
        }
        return StringUtils.isEmpty(name) ? String.valueOf(Process.myPid()) : name;
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isAvailable(Context context) {
        try {
            NetworkInfo info = ContextUtils.getConnectivityManager(context).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static class ProcessInfo {
        private final boolean mainProcess;
        private final String processName;
        private final boolean isolated;

        private ProcessInfo(boolean mainProcess, boolean isolated, String processNameFull) {
            this.mainProcess = mainProcess;
            processName = processNameFull;
            this.isolated = isolated;
        }

        public final boolean isIsolated() {
            return isolated;
        }

        public final boolean isMainProcess() {
            return mainProcess;
        }

        @Override
        public String toString() {
            return "" + processName;
        }
    }

}
