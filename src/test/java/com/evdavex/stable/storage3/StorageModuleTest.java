/*
 * Builds a StorageModule on a ViewHost for a page URL and checks how create picks the storage
 * kind. A value set through local storage is visible from a second object made with no type, so an
 * empty options map also gives local. A new session object does not see it.
 */
package com.evdavex.stable.storage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.image.AssetPathResolver;
import com.evdavex.stable.web.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The $storage script module: "local" storage is kept for the app, "session" storage per object. */
@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    @Test
    public void localStorageIsSharedAndSessionStorageIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The page URL is given to the resolver the ViewHost is built with, and the third argument
        // is null.
        AssetPathResolver page = new AssetPathResolver(app.getAssets(), "http://127.0.0.1:8080/index.js", null);
        StorageModule module = new StorageModule(new ViewHost(new AndroidReferer(app), page));
        Storage local = module.create("create", new JsonMap("{\"type\":\"local\"}"));
        // setItem takes key and value in a JSON map. The last argument of call is null in every
        // call here.
        module.call(local, "setItem", new JsonMap("{\"key\":\"user\",\"value\":\"ann\"}"), null);
        JsonMap user = new JsonMap("{\"key\":\"user\"}");
        // A second object, created with empty options, reads the value the first one wrote.
        assertEquals("ann", module.call(module.create("create", new JsonMap("{}")), "getItem", user, null));
        // A fresh session object starts empty, so the same key gives null.
        assertNull(module.call(module.create("create", new JsonMap("{\"type\":\"session\"}")), "getItem", user, null));
    }
}
