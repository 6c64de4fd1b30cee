/*
 * Callback that takes one value plus a flag marking it as completed.
 */
package com.evdavex.stable.listener;

interface ValueListener {

  void onValue(Object value, boolean completed);
}
