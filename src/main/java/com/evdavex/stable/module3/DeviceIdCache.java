package com.evdavex.stable.module3;

import com.evdavex.stable.web2.CodesHelper;

public class DeviceIdCache {
    private static String deviceId;

    public static String getDeviceId() {
        // Loaded on first use. A null result is loaded again on the next call.
        if (deviceId == null) {
            deviceId = CodesHelper.loadResourceText();
        }
        return deviceId;
    }
}
