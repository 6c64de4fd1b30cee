/*
 * Stand-in for J2V8's com.eclipsesource.v8.Releasable (6.x API), written for this project: the
 * members the project calls only. The engine behind this package is Rhino (org.mozilla:rhino).
 */
package com.eclipsesource.v8;

public interface Releasable extends java.io.Closeable {

    void release();

    @Override
    void close();
}
