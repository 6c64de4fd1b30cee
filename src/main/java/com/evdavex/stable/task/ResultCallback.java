/*
 * Callback that receives a result as an int port and a string key.
 */
package com.evdavex.stable.task;

public interface ResultCallback {

  void onResult(int port, String key);
}
