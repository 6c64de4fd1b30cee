/*
 * Decodes text through ByteUtils.decodeText with mode 2 and builds a String in the platform
 * default charset.
 */
package com.evdavex.stable.crypto;

import com.evdavex.stable.util2.ByteUtils;

public class Base64Util {

	public static String decodeBase64(String s) {
		String decodeText = new String(ByteUtils.decodeText(s, 2));
		return decodeText;
	}
}
