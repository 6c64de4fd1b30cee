/*
 * Stand-in for J2V8's com.eclipsesource.v8.JavaCallback (6.x API), written for this project.
 * A Java method that a script calls; its return value goes back to the script.
 */
package com.eclipsesource.v8;

public interface JavaCallback {

    Object invoke(V8Object receiver, V8Array parameters);
}
