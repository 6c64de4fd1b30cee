/*
 * Two-method contract for storing a cookie value per URL and reading it back.
 */
package com.evdavex.stable.net;

/**
 * Where the stack reads the Cookie header of a URL and stores its Set-Cookie answers.
 */
public interface CookieStorage {
    void setCookie(String url, String value);

    String getCookie(String url);
}
