/*
 * Lists camera failure kinds, each holding a fixed message string set through its constructor.
 */
package com.evdavex.stable.camera2;

public enum CameraError {

    CAMERA_PERMISSION("无相机权限"),
    AUDIO_PERMISSION("无麦克风权限"),
    FILE_PERMISSION("无存储权限"),
    OUT_OFF_MEMORY("内存溢出");
    private final String message;
    CameraError(String s) {
        this.message=s;
    }
}
