/*
 * Writes a debug log line naming the request's URL, with the raw response passed alongside.
 */
package com.evdavex.stable.net;

/**
 * Logs every answer a request delivered, with its URL.
 */
public class ResponseNotifier {
    public static void deliver(NetRequest<?> request, RawResponse response) {
        NetLog.debug("deliver " + request.getUrl(), response);
    }
}
