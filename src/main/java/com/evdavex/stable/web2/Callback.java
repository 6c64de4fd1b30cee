/*
 * Callback that takes no arguments and returns nothing, invoked through run.
 */
package com.evdavex.stable.web2;

public interface Callback {
    void run();
}
