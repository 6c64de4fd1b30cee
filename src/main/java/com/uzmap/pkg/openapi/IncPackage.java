/*
 * Plain data holder with public fields and no checks; every field stays at its Java default until
 * a caller fills it.
 */
package com.uzmap.pkg.openapi;

/**
 * One incremental (patch) package the management server offers: its number (version), place in
 * the list, zip URL, whether it installs silently, and the server's extra text.
 */
public class IncPackage {
    public int version;
    public int index;
    public String url;
    public boolean silent;
    public String extra;

    @Override
    public String toString() {
        // extra is left out of the text form.
        return "IncPackage{version=" + version + ", index=" + index + ", url=" + url + ", silent=" + silent + "}";
    }
}
