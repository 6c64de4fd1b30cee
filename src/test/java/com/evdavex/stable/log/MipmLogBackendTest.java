/*
 * Checks that LoggerFactory picks MipmLogBackend under Robolectric, and that a native log line
 * sent through AppLogger reaches ShadowLog with its level and message unchanged.
 */
package com.evdavex.stable.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** With the MIPM SDK present, log records go to it. */
@RunWith(RobolectricTestRunner.class)
public class MipmLogBackendTest {

    @Test
    public void sdkPresentPicksItsBackend() {
        assertTrue(LoggerFactory.getInstance() instanceof MipmLogBackend);
        AppLogger.printNative(Log.WARN, "mipmTest", "native message", null);
        // get(0) assumes no other record in this test uses the tag mipmTest.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("mipmTest").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("native message", item.msg);
    }
}
