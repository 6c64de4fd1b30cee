/*
 * Decrypts RC4 bytes into text with a fixed key built by Base64Util at class load. Both decrypt
 * methods take the identical path, using platform default charset conversions.
 */
package com.evdavex.stable.crypto;

public class Rc4Codec {
	private final static String key = Base64Util.decodeBase64("dzVmRHFNT1F3NlEwYW5OQ3dvN0Q=");
	
	public static final String decryptToText(byte[] cipherText) {
		byte[] clearText = rc4Crypt(cipherText, key.getBytes());
		return new String(clearText);
	}

	public final static String decryptToString(byte[] cipherString) {
		byte[] clearText = rc4Crypt(cipherString, key.getBytes());
		return new String(clearText);
	}
	
	public static byte[] rc4Crypt(byte[] clear, byte[] key) {
		return Rc4.crypt(clear, key);
	}
}
