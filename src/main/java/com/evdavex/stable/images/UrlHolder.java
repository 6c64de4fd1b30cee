package com.evdavex.stable.images;

/**
 * Holds text loaded by ConfigLoader. Nothing in the class sets cachedValue, so isPending is true
 * exactly when the value is non-null.
 */
public class UrlHolder {
    private final String value;
    private String cachedValue;

    public UrlHolder(String url) {
        this.value = url;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isPending() {
        return this.cachedValue == null && this.value != null;
    }
}
