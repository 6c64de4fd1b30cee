/*
 * Playback states that VideoView moves through and reports to its state listeners.
 */
package com.evdavex.stable.video;

public enum PlayerState {
  EMPTY,
  OPEN,
  READY,
  STALE,
  PLAY,
  PAUSE,
  FAIL,
  FINISH
}
