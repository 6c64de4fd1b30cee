/*
 * Registers the "canvas" view type, creates CanvasView instances and exposes CanvasPropertyBinder
 * as their property accessor. It also handles the custom methods toBlob and toDataURL. Both encode
 * the view's bitmap in encodeCanvas, using the MIME type and quality taken from the options.
 * Encoding errors are reported to the host and leave the payload without data. toBlob hands the
 * bytes to an onSuccess function as an ArrayBuffer and calls it synchronously, while toDataURL
 * returns a data URL string.
 */
package com.evdavex.stable.bitmap;

import com.evdavex.stable.codec.ImageFormat;
import com.evdavex.stable.bitmap2.Payload;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.event.V8FunctionInvoker;
import com.evdavex.stable.event.V8Utils;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.binding.ViewComponent;
import com.eclipsesource.v8.V8Value;

import java.io.ByteArrayOutputStream;

public class CanvasExportModule extends ViewComponent<CanvasView> {

  /**
   * The two method names dispatched in invokeCustomMethod.
   */
  static String methodNames[] = {"toBlob", "toDataURL"};
  private final CanvasPropertyBinder propertyBinder;

  @Override
  public CanvasPropertyBinder getAccessor(final CanvasView view) {
    return propertyBinder;
  }

  @Override
  public void release(final CanvasView view) {
    // Recycles the view's bitmap and stops its auto flush before the base release runs.
    view.release();
    super.release(view);
  }

  @Override
  public CanvasView createView(
      final com.evdavex.stable.config.JsonMap props) {
    return new CanvasView(getHost());
  }

  private Payload encodeCanvas(final CanvasView view, final com.evdavex.stable.config.JsonMap options) {

    Payload payload = new Payload();

    try {
      final ImageFormat mimeTypes = ImageFormat.fromMimeType(options.getString("mimeType"));
      int quality = mimeTypes.getQuality();
      Float qualityValue = options.getFloat("quality");
      // Quality is given as a fraction and scaled with truncation; for example, 0.8 becomes 80 and
      // 0.925 becomes 92.
      if (qualityValue != null)
        quality = (int) (100 * qualityValue);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      view.getBitmap().compress(mimeTypes.getFormat(), quality, baos);
      payload.data = baos.toByteArray();
      payload.label = mimeTypes.getMimeType();
    } catch (Exception e) {
      getHost().getTargetCallbacks()
          .report(ScriptError.ofException("canvas to byte array error. ", e));
      e.printStackTrace();
    }
    return payload;
  }

  private void exportBlob(final CanvasView node, final com.evdavex.stable.config.JsonMap props) {
    Payload payload = encodeCanvas(node, props);
    final V8FunctionInvoker v8Function = (V8FunctionInvoker) props.getValue("onSuccess");

    if (!payload.isEmpty()) {
      V8Value arr = V8Utils.bytesToV8ArrayBuffer(payload.data, getHost());
      if (v8Function != null)
        v8Function.invokeSync(arr, payload.label);
      // The buffer is closed once the synchronous callback has returned.
      if (arr != null)
        arr.close();
    } else {
      if (v8Function != null)
        v8Function.invokeSync(null);
    }
  }

  @Override
  public Object invokeCustomMethod(final CanvasView instance, final String methodName,
      final com.evdavex.stable.config.JsonMap parameters,
      final com.evdavex.stable.event.CallbackHandle jsCallbackDetails) {

    switch (methodName) {
      case "toBlob":
        exportBlob(instance, parameters);
        break;
      case "toDataURL":
        return toDataUrl(instance, parameters);
    }
    // toBlob and unknown method names return null.
    return null;
  }

  public CanvasExportModule(final com.evdavex.stable.config.RefererListener runtime) {
    super(runtime);
    propertyBinder = new CanvasPropertyBinder(runtime);
  }

  private String toDataUrl(final CanvasView instance, final com.evdavex.stable.config.JsonMap options) {

    Payload payload = encodeCanvas(instance, options);
    if (!payload.isEmpty()) {
      String data = BitmapCodec.toBase64(payload.data);
      if (data != null)
        return "data:" + payload.label + ";base64," + data;
    }

    // An empty data URL is returned when encoding or base64 conversion fails.
    return "data:,";
  }

  @Override
  public String getType() {
    return "canvas";
  }
}
