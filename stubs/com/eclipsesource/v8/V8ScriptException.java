/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8ScriptException (6.x API), written for this project:
 * an error raised by a script run on Rhino, with its file, line, message and script stack.
 */
package com.eclipsesource.v8;

public abstract class V8ScriptException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final int lineNumber;
    private final String jsMessage;
    private final String jsStackTrace;

    V8ScriptException(String fileName, int lineNumber, String jsMessage, String jsStackTrace,
                      Throwable cause) {
        super(cause);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.jsMessage = jsMessage;
        this.jsStackTrace = jsStackTrace;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getJSMessage() {
        return jsMessage;
    }

    public String getJSStackTrace() {
        return jsStackTrace;
    }

    @Override
    public String getMessage() {
        // J2V8 also appends the source line, a marker under the failing columns and the script
        // stack; this stub gives only file, line and message.
        return fileName + ":" + lineNumber + ": " + jsMessage;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + getMessage();
    }
}
