/*
 * One callback with the whole Results, errors included; success() tells the two apart.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * Receives the answer of an update check.
 */
public interface UpdateCallback {
    void onResult(Results results);
}
