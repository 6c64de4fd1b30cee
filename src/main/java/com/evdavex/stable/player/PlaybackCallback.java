/*
 * Receives MediaController's fullscreen, play, pause and no-media notifications.
 */
package com.evdavex.stable.player;

public interface PlaybackCallback {
   void onFullscreenChanged(boolean fullscreen);

   void onPlay();

   void onPause();

   void onNoMedia();
}
