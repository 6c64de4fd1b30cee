/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.evdavex.stable.color;

public class ConfigException extends RuntimeException {
    private static final long serialVersionUID = 7535565863754392152L;
    public ConfigException(String msg) {
        super(msg);
    }
}
