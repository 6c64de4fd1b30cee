package com.evdavex.stable.camera;

import java.io.File;

/**
 * Receives the file of a finished recording.
 */
public interface RecordingListener {
    void onPublished(File file);
}
