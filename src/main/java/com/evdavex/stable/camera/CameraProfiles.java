package com.evdavex.stable.camera;

import android.media.CamcorderProfile;

/**
 * Recording settings the device declares for a camera: the best of high, 1080p, 720p, 480p, low.
 */
final class CameraProfiles {
    private static final int[] QUALITIES = {CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_LOW};

    static CamcorderProfile findProfile(Object cameraId) {
        int id = 0;
        try {
            id = Integer.parseInt(String.valueOf(cameraId));
        } catch (NumberFormatException e) {
            id = 0;
        }
        for (int quality : QUALITIES) {
            if (CamcorderProfile.hasProfile(id, quality)) {
                return CamcorderProfile.get(id, quality);
            }
        }
        return CamcorderProfile.get(id, CamcorderProfile.QUALITY_HIGH);
    }
}
