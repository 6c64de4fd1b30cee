/*
 * Outcome passed to RequestListener.onRequestFinish: status, body text, headers, and an error code
 * that stays -1 on success. getDescription maps a code to a short message from one of two parallel
 * tables, chosen by whether the normalized UI language starts with "zh". Both arrays must keep the
 * same length and order because they share indices 0 to 8.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.appcontext.UiStrings;

import java.util.Map;

public class NetworkResult {
    public String data;
    public long duration;
    public Map<String, String> headers;
    public String requestUrl;
    public final int status;
    public String tag;
    private String message;
    public static final String[] errorMessagesZh = new String[]{"未知错误", "网络错误", "连接错误", "数据解析错误", "服务端错误", "请求超时", "验证失败", "请求已取消", "不安全的数据"};
    public static final String[] errorMessagesEn = new String[]{"unknown error", "network error", "connection error", "data parse error", "server error", "timeout error", "auth fail", "request canceled", "data unsafe"};
    /**
     * -1 means success; setting any other code makes isSuccess false.
     */
    private int errorCode = -1;

    private final String localizedError() {
        String[] messages = UiStrings.getNormalizedLanguage().startsWith("zh") ? errorMessagesZh : errorMessagesEn;
        // Codes outside 0 to 8 fall back to entry 0. In English, errorCode 5 gives "timeout error"
        // and 12 gives "unknown error".
        return this.errorCode >= 0 && this.errorCode <= 8 ? messages[this.errorCode] : messages[0];
    }

    public NetworkResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public NetworkResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public NetworkResult(int status) {
        this.status = status;
    }

    public String getDescription() {
        return this.isSuccess() ? "success" : this.localizedError();
    }

    public String getMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public boolean isSuccess() {
        return this.errorCode == -1;
    }

    @Override
    public String toString() {
        // A failure prints, for example, "data: null, timeout error".
        return this.isSuccess() ? this.data : "data: " + this.data + ", " + this.getDescription();
    }
}
