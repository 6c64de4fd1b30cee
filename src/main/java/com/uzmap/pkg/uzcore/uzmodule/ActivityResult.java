/*
 * Callback contract for activity results, handing over the request code, result code and returned
 * intent as received.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result.
 */
public interface ActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
