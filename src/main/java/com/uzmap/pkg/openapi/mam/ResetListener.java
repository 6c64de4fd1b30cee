/*
 * Four callbacks with no defaults: the total comes as a long, progress as a double, and onEnd
 * brings a flag with a message.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * Hears a reset of the app to the widget shipped in the APK: its size, progress, end or refusal.
 */
public interface ResetListener {
    void onStart(long total);

    void onProgress(double progress);

    void onEnd(boolean success, String message);

    void onError(String message);
}
