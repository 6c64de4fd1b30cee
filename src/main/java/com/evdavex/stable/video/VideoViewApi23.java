/*
 * On API 23 and later, applies a requested rate through the player's PlaybackParams and reuses its
 * existing params when present. The rate then maps onto PAUSE or PLAY.
 */
package com.evdavex.stable.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;

class VideoViewApi23 extends VideoView {

  public VideoViewApi23(Context context) {
    super(context);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  protected void applySpeed(final float speed) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }

    if (mediaPlayer == null) {
      return;
    }

    isPlaying();
    PlaybackParams params = mediaPlayer.getPlaybackParams();
    if (params == null) {
      params = new PlaybackParams();
    }
    params.setSpeed(speed);
    mediaPlayer.setPlaybackParams(params);

    // A rate of 0 reports PAUSE and a positive rate reports PLAY; a negative rate leaves the state
    // as it was.
    if (0.0F == speed) {
      setState(PlayerState.PAUSE);
    } else if (speed > 0.0F){
      setState(PlayerState.PLAY);
    }
  }

}
