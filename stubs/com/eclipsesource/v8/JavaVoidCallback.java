/*
 * Stand-in for J2V8's com.eclipsesource.v8.JavaVoidCallback (6.x API), written for this project.
 * A Java method that a script calls; the script gets undefined back.
 */
package com.eclipsesource.v8;

public interface JavaVoidCallback {

    void invoke(V8Object receiver, V8Array parameters);
}
