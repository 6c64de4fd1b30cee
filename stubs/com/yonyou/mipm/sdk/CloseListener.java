/*
 * Stand-in for the MIPM logging SDK (see MIPM): called when the SDK's UI closes.
 */
package com.yonyou.mipm.sdk;

public interface CloseListener {
    void onClose(Object o);
}
