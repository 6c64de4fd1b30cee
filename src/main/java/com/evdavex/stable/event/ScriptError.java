/*
 * Carries a script failure as a message, file name, line number, stack text and the causing
 * exception, for reporting to consoles and listeners.
 */
package com.evdavex.stable.event;

import com.eclipsesource.v8.V8ScriptException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ScriptError {
    private int lineNumber;
    private String message;
    private String fileName;
    private final Exception exception;
    private String stackTrace;

    public Throwable getException() {
        return exception;
    }

    public static ScriptError ofMessage(String msg) {
        return new ScriptError(null, null, 0, msg, null);
    }

    public static ScriptError ofException(String msg, Exception err) {
        return new ScriptError(err, null, 0, msg, null);
    }

    public static ScriptError fromException(Exception exception, String prefx) {
        int ln = 0;
        String sf = null;
        String msg;
        String stack = null;
        // V8 exceptions supply their own file, line and JavaScript stack, and the message is the
        // prefix, a space, then the JS message.
        if (exception instanceof V8ScriptException) {
            V8ScriptException se = (V8ScriptException) exception;
            sf = se.getFileName();
            ln = se.getLineNumber();
            stack = se.getJSStackTrace();
            msg = prefx + " " + se.getJSMessage();
        } else {
            Throwable dex = exception;
            Throwable e;
            StringWriter sb = new StringWriter();
            PrintWriter pw = new PrintWriter(sb);
            exception.printStackTrace(pw);
            // Every cause in the chain is printed after the top exception, so the stack text holds
            // the full chain.
            while ((e = dex.getCause()) != null) {
                e.printStackTrace(pw);
                dex = e;
            }
            pw.close();
            stack = sb.toString();
            dex = exception.getCause();
            if (dex == null) {
                dex = exception;
            }
            // The line comes from the top frame of the first cause, or of the exception itself if
            // it has no cause; the file name stays null.
            ln = dex.getStackTrace()[0].getLineNumber();
            // The message here is the whole printed stack, not the exception's own message.
            msg = sb.toString();
        }
        return new ScriptError(exception, sf, ln, msg, stack);
    }

    public ScriptError(Exception exception, String fileName, int lineNumber, String message, String stackTrace) {
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.message = message;
        this.stackTrace = stackTrace;
        this.exception = exception;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getFileName() {
        return fileName;
    }
}
