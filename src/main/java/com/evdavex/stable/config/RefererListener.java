package com.evdavex.stable.config;

import com.evdavex.stable.image.ActivityResultHost;

/**
 * Marker type: it adds nothing to ActivityResultHost.
 */
public interface RefererListener extends ActivityResultHost {
}
