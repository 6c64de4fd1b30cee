/*
 * Turns a ScaledImageView's load outcome into "load" or "error" script events carrying width,
 * height and, when known, the view index. The sizeKnown and failed flags gate each report.
 * ScaledImageView calls reportSize or reportFailure when loading ends. Setting a flag after that
 * point replays the report if the view's load state already matches (2 for success, 3 for failure)
 * and nothing was sent yet.
 */
package com.evdavex.stable.image3;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

class ImageEventReporter {
  private ScaledImageView view;
  private boolean failed;
  private boolean sizeKnown;
  private ScriptObject emitter;
  private DefaultSafeTable targetRef;

  private boolean reported;

  public void reportSize(int width, int height) {
    if (this.sizeKnown) {
      sendEvent(true, width, height);
    }
  }

  public void reportFailure() {
    if (failed) {
      sendEvent(false, 0, 0);
    }
  }

  /**
   * The outcome is marked as reported even when there is no emitter, so later flag changes do not
   * trigger it again.
   */
  private void sendEvent(boolean success, int width, int height) {
    reported = true;
    if (emitter == null) {
      return;
    }
    EventDetail parameters = new EventDetail();
    parameters.setDataset(targetRef);
    parameters.put("width", width);
    parameters.put("height", height);
    Integer index = ViewUtils.getViewIndex(view);
    if (index != null) {
      parameters.putField("index", index);
    }
    String eventName = success ? "load" : "error";
    emitter.emitEvent(eventName, parameters);
  }

  public void setFailed(boolean failed) {
    this.failed = failed;
    if (!reported && view.getLoadState() == 3) {
      reportFailure();
    }
  }

  public ImageEventReporter(ScaledImageView view, ScriptObject emitter) {
    this.view = view;
    this.emitter = emitter;
    this.targetRef = ViewUtils.getViewModel(view);
  }

  public void setSizeKnown(boolean sizeKnown) {
    this.sizeKnown = sizeKnown;
    if (!reported && view.getLoadState() == 2) {
      Drawable drawable = view.getDrawable();
      // A missing drawable is reported as a 0 by 0 size.
      int width = drawable != null ? drawable.getIntrinsicWidth() : 0;
      int height = drawable != null ? drawable.getIntrinsicHeight() : 0;
      reportSize(width , height);
    }
  }
}
