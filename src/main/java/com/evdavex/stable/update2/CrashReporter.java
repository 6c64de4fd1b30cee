/*
 * Installs a process-wide uncaught-exception handler that records each crash before handing it on.
 * install creates at most one instance, and its constructor saves the previous default handler and
 * registers itself. uncaughtException then calls saveCrashLog; because handleCrash always returns
 * false, it always forwards to the saved handler afterwards. saveCrashLog builds the stack-trace
 * text, reports it through the current ReportManager if there is one, writes it to a timestamped
 * file when the SD card is mounted, and logs it.
 */
package com.evdavex.stable.update2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evdavex.stable.v2.ReportManager;
import com.evdavex.stable.util2.DateUtils;
import com.evdavex.stable.util2.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 全局未捕获异常处理器。
 * 捕获运行时异常后调用 {@link com.evdavex.stable.v2.ReportManager} 上报崩溃事件，
 * 并在可写时写入本地日志文件，随后交给原有处理器。
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;

    /**
     * 安装全局崩溃处理器。
     */
    public static void install(Context context, NetworkUtils.ProcessInfo listener) {
        if (null == instance) {
            instance = new CrashReporter(context, listener);
        }
    }

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 处理 Uncaught Exception 的返回值。
     *
     * @return true：已处理，不触发默认逻辑；false：交给原有 handler 处理。
     */
    private boolean handleCrash(Thread thread, Throwable throwable) {
        saveCrashLog(throwable);
        return false;
    }

    private void saveCrashLog(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints the throwable's trace, then walks the getCause chain and prints each cause's
        // trace into the same writer.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        // The short message names the direct cause if there is one, or else the throwable itself,
        // plus that object's top frame. For example, an IOException from readFile in class a.B
        // where getLineNumber is 42 gives "IOException[a.B.java,readFile,42]".
        cause = throwable.getCause();
        if (cause == null) {
            cause = throwable;
        }
        String shortMsg = cause.getClass().getSimpleName();
        StackTraceElement stackTraceElement[] = cause.getStackTrace();
        shortMsg = shortMsg + "[" + stackTraceElement[0].getClassName()
                + ".java," + stackTraceElement[0].getMethodName() + ","
                + stackTraceElement[0].getLineNumber() + "]";
        if (AppUtils.isEmpty(shortMsg)) {
            shortMsg = "RuntimeException";
        }

        // Pipe characters become "~~~" before the text is reported or written, since the file
        // header below uses "|" to separate its fields.
        result = result.replace("|", "~~~");
        if (ReportManager.current() != null) {
            ReportManager.current().reportCrash(shortMsg, AppUtils.escapeJson(result));
        }
        // If creating the directory throws, the method returns here and the Log.e call at the end
        // is skipped.
        if (AppUtils.isSdCardMounted()) {
            String crashLogDir = AppUtils.getCrashLogPath(context);
            String fileName = DateUtils.getFileTimestamp() + ".log";
            try {
                File logDir = new File(crashLogDir);
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
            } catch (Exception e) {
                return;
            }
            try {
                // The path is the directory string joined to the file name with no separator
                // added. The file holds one header of "Android|model|release" followed by the
                // escaped trace text.
                FileOutputStream fileWriter = new FileOutputStream(crashLogDir + fileName);
                StringBuilder builder = new StringBuilder();
                builder.append("Android");
                builder.append("|").append(Build.MODEL);
                builder.append("|").append(Build.VERSION.RELEASE);
                builder.append("\n").append(result);
                fileWriter.write(builder.toString().getBytes());
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("app3c", "sorry, we have catch a crash log in " + Build.MODEL + '(' + Build.VERSION.RELEASE + "), Process(" + reportListener + ')', throwable);
    }

    private Context context;

    private NetworkUtils.ProcessInfo reportListener;

    /**
     * Creating the instance is what installs the handler. The previous default is captured before
     * the handler is replaced so that it can still be called for every crash.
     */
    private CrashReporter(Context context, NetworkUtils.ProcessInfo reportListener) {
        this.context = context;
        this.reportListener = reportListener;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean finish = handleCrash(t, e);
        if (!finish) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
