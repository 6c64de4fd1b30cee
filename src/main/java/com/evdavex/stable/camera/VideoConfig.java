/*
 * Frame size and orientation hint that CameraRecorder passes to MediaRecorder.
 */
package com.evdavex.stable.camera;

public class VideoConfig {

    public int videoWidth, videoHeight;

    public int orientation;
}
