/*
 * Sets a key through the storage for one page URL and reads it through storage for other URLs.
 * This shows that pages sharing scheme, host and port see the same data whatever their path.
 */
package com.evdavex.stable.images;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pages of one origin share their localStorage; another origin has its own. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void storesPerOrigin() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage.getInstance(app, "http://127.0.0.1:8080/a/index.html").setItem("user", "ann");
        // Same host and port 8080 but a different path: this is the same origin, so 'ann' is seen.
        assertEquals("ann", LocalStorage.getInstance(app, "http://127.0.0.1:8080/b/other.html").getItem("user"));
        // Port 9090 makes it another origin. The missing key reads as an empty string, not null.
        assertEquals("", LocalStorage.getInstance(app, "http://127.0.0.1:9090/a/index.html").getItem("user"));
    }
}
