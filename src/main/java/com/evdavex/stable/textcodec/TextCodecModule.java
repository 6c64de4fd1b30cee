/*
 * Script module "$textcodec" that creates one TextCodecBridge per instance and routes invoke
 * actions to it. decodeSync and encodeSync return their value directly. decode and encode return
 * null and report through the bridge's subscription callbacks. Unknown actions return null, and
 * onRelease disposes the bridge.
 */
package com.evdavex.stable.textcodec;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.event.V8Utils;
import com.evdavex.stable.module.JsModule;
import com.eclipsesource.v8.V8ArrayBuffer;

/**
 * TextCodecModule
 * <p>
 * 提供 $textcodec 的 decode/encode 异步接口及 decodeSync/encodeSync 同步接口。
 */
public class TextCodecModule extends JsModule<TextCodecBridge> {

    public TextCodecModule(RefererListener referer) {
        super(referer);
    }

    @Override
    public String getModuleName() {
        return "$textcodec";
    }

    @Override
    public TextCodecBridge createInstance(String id, JsonMap options) {
        return new TextCodecBridge(this.getReferer());
    }

    @Override
    public Object invoke(TextCodecBridge bridge, String action, JsonMap options, CallbackHandle callback) {
        // decode/encode 通过脚本对象回调结果，decodeSync/encodeSync 直接返回结果。
        switch (action) {
            // The buffer read from options is closed in finally, so it is released whether
            // decoding succeeds or fails. Any failure returns null.
            case "decodeSync": {
                String result = null;
                V8ArrayBuffer data = null;
                try {
                    data = V8Utils.getArrayBuffer(options, "data");
                    result = bridge.decodeToString(data, options.readString("encoding"));
                } catch (Exception e) {
                    // 读取失败时返回 null
                } finally {
                    if (data != null) data.close();
                }
                return result;
            }
            case "encodeSync": {
                // No catch here: a null text or an unknown encoding throws to the caller instead
                // of returning null.
                return bridge.encodeToBuffer(options.readString("text"), options.readString("encoding"));
            }
            case "decode": {
                // Looked up before the branch so both the empty-data shortcut and the catch below
                // can report through it.
                ScriptObject obj = getReferer().getRegistry().getSubscriptionsOf(bridge);
                if (options.isValueEmpty("data")) {
                    // Empty data answers at once with an empty string; the encoding is never
                    // checked in this case.
                    if (obj != null) obj.invokeFunctionWithKey("result", "string", "");
                } else {
                    try {
                        String encoding = options.readString("encoding");
                        V8ArrayBuffer data = V8Utils.getArrayBuffer(options, "data");
                        bridge.decodeAsync(data, encoding);
                        // decodeAsync invokes its callback before returning, so the buffer is
                        // closed only after the result has been delivered. The bridge catches its
                        // own decode errors, so this catch covers reading the options and the
                        // buffer.
                        data.close();
                    } catch (Exception e) {
                        if (obj != null) obj.callFunction("error");
                    }
                }
            }
            // Asynchronous actions give their outcome only through the callbacks.
            return null;
            case "encode": {
                String text = options.readString("text");
                String encoding = options.readString("encoding");
                // No empty-text check here; a null text fails inside the bridge and is reported as
                // "error".
                bridge.encodeAsync(text, encoding);
            }
            return null;
            default:
                return null;
        }
    }

    @Override
    public void onRelease(TextCodecBridge bridge) {
        // Called when the module releases an instance.
        bridge.dispose();
    }
}
