/*
 * Forwards player events to a script listener, each gated by its own flag; every flag starts false
 * until its setter turns it on. Ended, error and waiting go through invokeFunction with no
 * payload, while pause and play go through emitEvent instead. Metadata, progress and time updates
 * write into one shared EventDetail and pass it to invokeFunction. With a null listener, nothing
 * is sent.
 */
package com.evdavex.stable.video;

import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

class PlayerEventDispatcher {

  /**
   * Every payload-carrying notify method reuses this object and nothing here clears it. A progress
   * event sent after a time update therefore still holds the earlier currentTime and duration
   * entries.
   */
  private final EventDetail eventData = new EventDetail();
  private ScriptObject listener;

  /**
   * All flags default to false, so an event reaches the listener only after its setter enables it.
   */
  private boolean endedEnabled;
  private boolean errorEnabled;
  private boolean pauseEnabled;
  private boolean playEnabled;
  private boolean waitingEnabled;
  private boolean progressEnabled;
  private boolean metadataEnabled;
  private boolean timeUpdateEnabled;

  public PlayerEventDispatcher(ScriptObject listener) {
    this.listener = listener;
  }

  public void notifyEnded() {
    if (endedEnabled && listener != null) {
      listener.invokeFunction("ended", null);
    }
  }

  public void notifyError() {
    if (errorEnabled && listener != null) {
      listener.invokeFunction("error", null);
    }
  }

  public void notifyPause() {
    if (pauseEnabled && listener != null) {
      listener.emitEvent("pause", null);
    }
  }

  public void notifyPlay() {
    if (playEnabled && listener != null) {
      listener.emitEvent("play", null);
    }
  }

  public void notifyWaiting() {
    if (waitingEnabled && listener != null) {
      listener.invokeFunction("waiting", null);
    }
  }

  public void notifyMetadata(int width, int height, int duration) {
    if (metadataEnabled && listener != null) {
      eventData.put("width", width);
      eventData.put("height", height);
      eventData.put("duration", duration);
      listener.invokeFunction("loadedmetadata", eventData);
    }
  }

  public void setErrorEnabled(boolean errorEnabled) {
    this.errorEnabled = errorEnabled;
  }

  public void setMetadataEnabled(boolean metadataEnabled) {
    this.metadataEnabled = metadataEnabled;
  }

  public void setPauseEnabled(boolean pauseEnabled) {
    this.pauseEnabled = pauseEnabled;
  }

  public void setPlayEnabled(boolean playEnabled) {
    this.playEnabled = playEnabled;
  }

  /**
   * bufferedSize is sent unchanged under the key buffered, alongside whatever earlier calls left
   * in the shared detail.
   */
  public void notifyProgress(int bufferedSize) {
    if (progressEnabled && listener != null) {
      eventData.put("buffered", bufferedSize);
      listener.invokeFunction("progress", eventData);
    }
  }

  public void notifyTimeUpdate(int currentTime, int duration) {
    if (timeUpdateEnabled && listener != null) {
      eventData.put("currentTime", currentTime);
      eventData.put("duration", duration);
      listener.invokeFunction("timeupdate", eventData);
    }
  }
  
  public void setEndedEnabled(boolean endedEnabled) {
    this.endedEnabled = endedEnabled;
  }

  public void setProgressEnabled(boolean progressEnabled) {
    this.progressEnabled = progressEnabled;
  }

  public void setTimeUpdateEnabled(boolean timeUpdateEnabled) {
    this.timeUpdateEnabled = timeUpdateEnabled;
  }
  
  public void setWaitingEnabled(boolean waitingEnabled) {
    this.waitingEnabled = waitingEnabled;
  }
}
