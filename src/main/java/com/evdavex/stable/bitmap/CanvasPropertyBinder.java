/*
 * Maps canvas properties onto CanvasView: "canvasw" and "canvash" can be read and written, and
 * "auto-flush" starts or stops periodic flushing. The base class writes its properties first, then
 * each key present in the map is applied.
 */
package com.evdavex.stable.bitmap;

import com.evdavex.stable.binding.ComponentModule;

public class CanvasPropertyBinder extends ComponentModule<CanvasView> {

  private void applyAutoFlush(final CanvasView view, final com.evdavex.stable.config.JsonMap props) {
    Boolean autoflush = props.getBoolean("auto-flush");
    // Only an explicit boolean changes auto flush, while a missing or null value leaves it as it
    // is.
    if (autoflush != null)
      view.setAutoFlush(autoflush);
  }

  @Override
  public Object read(final CanvasView view, final String propertyName) {
    Object retVal = null;
    switch (propertyName) {
      // Values come back as boxed floats, and unknown names return null.
      case "canvasw":
        retVal = view.getCanvasWidth();
        break;
      case "canvash":
        retVal = view.getCanvasHeight();
        break;
    }
    return retVal;
  }

  public CanvasPropertyBinder(final com.evdavex.stable.config.RefererListener runtime) {
    super(runtime);
  }

  @Override
  public void write(final CanvasView view, final com.evdavex.stable.config.JsonMap props) {
    super.write(view, props);
    for (final String propertyName : props.keySet()) {
      switch (propertyName) {
        case "canvash":
          // Only the logical size is stored, which onMeasure uses for its aspect ratio, and the
          // bitmap is not resized.
          view.setCanvasHeight(props.getFloat("canvash"));
          break;
        case "canvasw":
          view.setCanvasWidth(props.getFloat("canvasw"));
          break;
        case "auto-flush":
          applyAutoFlush(view, props);
          break;
      }
    }
  }
}
