/*
 * Per-instance bridge between V8 ArrayBuffer bytes and Java strings through a named charset. The
 * async methods look up the ScriptObject subscribed to this bridge in the referer's registry on
 * each call. If none is found, the outcome is dropped without notice.
 */
package com.evdavex.stable.textcodec;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.event.V8Utils;
import com.eclipsesource.v8.V8ArrayBuffer;

import java.nio.charset.Charset;

/**
 * TextCodecBridge
 * <p>
 * 文本与字节之间的编解码：
 * - decodeAsync / decodeToString：按指定字符集将 ArrayBuffer 解码为字符串
 * - encodeAsync / encodeToBuffer：按指定字符集（默认 utf-8）将字符串编码为 ArrayBuffer
 * <p>
 * 异步接口通过脚本对象的 "result" / "error" 回调返回结果。
 */
public class TextCodecBridge {
    private final RefererListener referer;

    public TextCodecBridge(RefererListener referer) {
        this.referer = referer;
    }

    void dispose() {
    }

    /**
     * Charset.forName throws for a null, malformed or unsupported name. That exception, like a
     * read failure, is caught and reported as "error". The buffer is not closed here; the caller
     * owns it.
     */
    public void decodeAsync(V8ArrayBuffer data, String encoding) {
        try {
            byte[] bytes = V8Utils.toBytes(data);
            Charset charset = Charset.forName(encoding);
            String result = new String(bytes, charset);
            ScriptObject obj = referer.getRegistry().getSubscriptionsOf(this);
            if (obj != null) obj.invokeFunctionWithKey("result", "string", result);
        } catch (Exception e) {
            ScriptObject obj = referer.getRegistry().getSubscriptionsOf(this);
            if (obj != null) obj.callFunction("error");
        }
    }

    /**
     * Same decoding as decodeAsync, but any failure yields null instead of a callback.
     */
    public String decodeToString(V8ArrayBuffer data, String encoding) {
        String result = null;
        try {
            byte[] bytes = V8Utils.toBytes(data);
            Charset charset = Charset.forName(encoding);
            result = new String(bytes, charset);
        } catch (Exception e) {
            // 字符集无效或数据读取失败时返回 null
        }
        return result;
    }

    public V8ArrayBuffer encodeToBuffer(String text, String encoding) {
        // A null encoding means UTF-8; for example, "你" encodes to three bytes. An unknown name
        // throws out of this method, since there is no catch here.
        byte[] bytes = text.getBytes(Charset.forName(encoding == null ? "utf-8" : encoding));
        return V8Utils.bytesToV8ArrayBuffer(bytes, referer);
    }

    /**
     * Exceptions from encodeToBuffer, including an unknown charset, are caught here and turned
     * into the "error" callback.
     */
    public void encodeAsync(String text, String encoding) {
        try {
            ScriptObject obj = referer.getRegistry().getSubscriptionsOf(this);
            if (obj != null) obj.invokeFunctionWithKey("result", "data", encodeToBuffer(text, encoding));
        } catch (Exception e) {
            ScriptObject obj = referer.getRegistry().getSubscriptionsOf(this);
            if (obj != null) obj.callFunction("error");
        }
    }
}
