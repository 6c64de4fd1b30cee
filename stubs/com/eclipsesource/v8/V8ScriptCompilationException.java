/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8ScriptCompilationException (6.x API), written for
 * this project: a script that Rhino could not compile (syntax error).
 */
package com.eclipsesource.v8;

public class V8ScriptCompilationException extends V8ScriptException {

    private static final long serialVersionUID = 1L;

    public V8ScriptCompilationException(String fileName, int lineNumber, String message,
                                        Throwable cause) {
        super(fileName, lineNumber, message, null, cause);
    }
}
