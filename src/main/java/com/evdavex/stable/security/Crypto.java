/*
 * Static helpers around encoded resources. decode passes bytes to an external routine, and
 * isSecureEnvironment is true only when FeatureFlags is enabled and either the debug flag or the
 * install check holds. applyFileScheme normalizes an AppSettings start page and, when fileScheme
 * is set, moves its file URL to the "contents:" scheme through ContentUri.
 */
package com.evdavex.stable.security;

import android.content.Context;

import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.TextHelper;
import com.evdavex.stable.web2.AppEnvironment;

public class Crypto {

	 static String signature = com.uzmap.pkg.uzcore.external.a.b(new Object()) + buildSignature();

    static final int[] keyBytes = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	public static byte[] decode(byte[] data) {
		return com.uzmap.pkg.uzcore.external.a.a(data, null);
	}

	public static boolean isEncoded(String s) {
	    return FileUtil.isTextExtension(s);
	}

	public static String decodeText(String url) {
	    return FileUtil.getExtension(url);
	}

	public static boolean hasNegativeHeader(byte[] data) {
		try {
			// Null input or fewer than six bytes throws and is caught, giving false unless a
			// negative byte was already seen.
			for(int i = 0; i < 6; ++i) {
				if(data[i] < 0) {
					return true;
				}
			}
		} catch (Exception ignored) {
			;
		}

		return false;
	}

	public static boolean isSecureEnvironment(Context host) {
		if(!FeatureFlags.isEnabled()) {
			return false;
		} else {
			boolean er = BuildGuard.isInitialized(host);
			boolean installed = AppEnvironment.getInstance().isInstalled();
			return er || installed;
		}
	}

	private static String buildSignature() {
		if(cachedKey != null)
			return cachedKey;

		String seed = FeatureFlags.getSeed();

		int len = 10;
		// A ten-character seed is used as is. Otherwise ten two-character pairs are taken, which
		// needs at least twenty characters, and pairs 0, 2, 4, 6 and 8 are joined, so
		// "aabbccddeeffgghhiijj" gives "aacceeggii".
		if(len == seed.length()) {
			cachedKey = seed;
			return seed;
		}

		String[]  toks = new String[len];
		for(int i = 0; i < len; i ++)
			toks[i] = seed.substring(i * 2, i * 2 + 2);

		cachedKey = new StringBuffer().append(toks[0]).append(toks[2])
	    		.append(toks[4]).append(toks[6]).append(toks[8]).toString();

		return cachedKey;
	}


	public static String resolveFileUrl(String url) {
		if(url.startsWith("file"))
			url = ContentUri.toContentUri(url);
		return url;
	}

	private static String cachedKey = null;

	public static void applyFileScheme(AppSettings features) {
		if(features == null || features.getStartPage() == null)
			return;
		features.setStartPage(TextHelper.normalize(features.getStartPage()));
		if(!features.fileScheme)
			return;

		String url = null;
		try {
			url = Crypto.resolveFileUrl(features.getStartPage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(url != null) {
			features.setStartPage(url);
		}
	}
}
