/*
 * Two outcomes: a list with a message, or an error type with a message. The error types use the
 * same numbering as Results.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

/**
 * Receives the patch packages a smart-update check found, or its error.
 */
public interface SmartUpdateCallback {
    void onResult(List<IncPackage> packages, String message);

    void onError(int errorType, String message);
}
