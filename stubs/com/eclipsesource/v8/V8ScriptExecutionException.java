/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8ScriptExecutionException (6.x API), written for this
 * project: an error thrown while Rhino ran a script.
 */
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends V8ScriptException {

    private static final long serialVersionUID = 1L;

    public V8ScriptExecutionException(String fileName, int lineNumber, String message,
                                      String jsStackTrace, Throwable cause) {
        super(fileName, lineNumber, message, jsStackTrace, cause);
    }
}
