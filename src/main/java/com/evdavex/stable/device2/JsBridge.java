/*
 * Exposes key-value storage and a click sound to JavaScript in a WebView through one shared
 * instance. The storage manager and sound player are fetched lazily, so each bridge method runs
 * its ensure step before using the field.
 */
package com.evdavex.stable.device2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evdavex.stable.audio.SoundEffectPlayer;
import com.evdavex.stable.storage2.StorageManager;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.EmptyMarker;

public class JsBridge implements EmptyMarker {
    /** The name pages get it under as a JavaScript interface. */
    public static final String NAME = "jsBridge";
    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static JsBridge instance;
    private Context appContext;
    private StorageManager storage;
    private SoundEffectPlayer effectManager;

    /**
     * The player is only looked up when a click is first requested, using the application context
     * saved by the constructor.
     */
    private final void ensureEffectManager() {
        if (this.effectManager == null) {
            this.effectManager = SoundEffectPlayer.getInstance(this.appContext);
        }
    }

    private final void ensureStorage() {
        if (this.storage == null) {
            this.storage = StorageManager.getInstance();
        }
    }

    /**
     * The context argument matters only on the first call; later calls ignore it and return the
     * existing bridge.
     */
    public static JsBridge getInstance(Context context) {
        if (instance == null) {
            instance = new JsBridge(context);
        }
        return instance;
    }

    @JavascriptInterface
    public final void removeItem(String key) {
        ensureStorage();
        storage.putString(null, key);
    }

    @JavascriptInterface
    public final String getItem(String key) {
        ensureStorage();
        return storage.getString(null, key);
    }

    @JavascriptInterface
    public final void setItem(String key, String value) {
        // An empty key makes the call a silent no-op, so the page gets no error and nothing is
        // stored.
        if(!StringUtils.isEmpty(key)) {
            ensureStorage();
            storage.putStringIn(null, key, value);
        }
    }

    private JsBridge(Context context) {
        super();
        // The application context is kept instead of the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
    }

    @JavascriptInterface
    public final void clearItems() {
        this.ensureStorage();
        this.storage.clearStore(null);
    }

    @JavascriptInterface
    public final void clickEffect(String modelNo){
        this.ensureEffectManager();
        this.effectManager.playClick();
    }

}
