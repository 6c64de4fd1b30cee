/*
 * VideoView calls this with the new state only when the state actually changes.
 */
package com.evdavex.stable.video;

public interface PlayerStateListener {
  void onStateChanged(PlayerState newState);
}
