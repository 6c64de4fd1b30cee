/*
 * Reads asset files and web resources whose paths are stored as Base64 text and decoded when the
 * class loads. Asset reads go through readAssetBytes, which turns a missing file or a read error
 * into an empty array. Because of that, callers still get a module object, a keystore or a string
 * when the asset is absent. loadModuleJson and loadKeystore also catch their own load errors and
 * only log a warning. loadDecryptedAsset needs AppLifecycle to already have an instance.
 */
package com.evdavex.stable.web2;

import android.content.Context;

import com.evdavex.stable.crypto.Base64Util;
import com.evdavex.stable.crypto.Rc4Codec;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.security.ConfigStore;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.h5.WebResourceLoader;

import java.io.InputStream;

/**
 * Loads modules, the keystore and protected resources from assets.
 */
public final class CodesHelper {
	public static com.uzmap.pkg.uzcore.uzmodule.c loadModuleJson(Context context) {
		com.uzmap.pkg.uzcore.uzmodule.c module = com.uzmap.pkg.uzcore.uzmodule.c.b();
		try {
			final String modulesJson = readAssetText(context, MODULE_JSON_PATH);
			// On failure the warning is logged and the object from the line above is still
			// returned.
			module.e(modulesJson);
		} catch (Exception e) {
			AppLogger.warn("CodesHelper.loadModuleJSON: init modules exception!");
		}

		return module;
	}

	public static ConfigStore loadKeystore(Context context) {
		final ConfigStore keystore = new ConfigStore();
		try {
			byte[] raw = readAssetBytes(context, KEYSTORE_PATH);
			// On failure the newly constructed store is still returned after the warning.
			keystore.loadBytes(raw);
		} catch (Exception e) {
			AppLogger.warn("CodesHelper.loadSecKeystore: key.xml exception!");
		}

		return keystore;
	}

	public static byte[] loadResourceBytes() {
		return WebResourceLoader.loadBytes(BINARY_RESOURCE_URL, false, true);
	}

	public static String loadDecryptedAsset() {
		// The asset bytes, an empty array when the asset is absent, go straight to
		// Rc4Codec.decryptToString.
		return Rc4Codec.decryptToString(readAssetBytes(AppLifecycle.requireInstance().getAppContext(), ENCRYPTED_ASSET_PATH));
	}

	public static String loadResourceText() {
		final String res = WebResourceLoader.loadString(TEXT_RESOURCE_URL, false, true);
		return res;
	}

	private static String readAssetText(Context context, String path) {
		final byte[] bytes = readAssetBytes(context, path);
		// readAssetBytes never returns null, so a missing asset gives an empty string. Bytes are
		// decoded with the platform default charset.
		return bytes == null ? "" : new String(bytes);
	}

	private static InputStream openAsset(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (Exception e) {
			// Returns null after the warning; readAssetBytes catches any exception that follows
			// from reading it.
			AppLogger.warn("CodesHelper.openAssets: " + path + " not found!");
		}

		return null;
	}

	private static byte[] readAssetBytes(Context context, String path) {
		byte[] bytes = null;
		InputStream is = null;
		try {
			is = openAsset(context, path);
			bytes = FileUtils.readBytes(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including when openAsset returned null.
			FileUtils.closeQuietly(is);
		}

		// An empty array instead of null, so callers need no null check.
		return bytes == null ? new byte[0] : bytes;
	}

	/**
	 * Decoded once at class load, like every path and URL constant below.
	 */
	private static final String KEYSTORE_PATH = Base64Util
			.decodeBase64("d2lkZ2V0L3Jlcy9rZXkueG1s");

	private static final String MODULE_JSON_PATH = Base64Util
			.decodeBase64("dXptYXAvbW9kdWxlLmpzb24=");

	private static final String ENCRYPTED_ASSET_PATH = Base64Util
			.decodeBase64("ZGlzdC9hcGkubWluLmpzLnNlYw==");

	private static final String RESERVED_ASSET_PATH = Base64Util
			.decodeBase64("ZGlzdC9hY2NlLm1pbi5qcw==");

	private static final String SPARE_ASSET_PATH = Base64Util
			.decodeBase64("ZGlzdC9iYXNlL2FwaWJhc2UuanM=");

	private static final String EXTRA_ASSET_PATH = Base64Util
			.decodeBase64("ZGlzdC93Yi5odG1s");

	private static final String TEXT_RESOURCE_URL = Base64Util
			.decodeBase64("ZmlsZTovLy9hbmRyb2lkX2Fzc2V0L3Jlc19taXBtL3Jlcy92aXRhbHNkby5taW4uanM=");

	private static final String BINARY_RESOURCE_URL = Base64Util
			.decodeBase64("ZmlsZTovLy9hbmRyb2lkX2Fzc2V0L3Jlc19taXBtL3Jlcy92aXRhbHMubWluLmpz");

}
