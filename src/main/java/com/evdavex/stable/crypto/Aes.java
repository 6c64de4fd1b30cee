/*
 * Encrypts and decrypts strings with javax.crypto. The algorithm, transformation, default key and
 * default IV are static strings, each decoded once at class load by ByteUtils.decodeText with mode
 * 2. encrypt takes UTF-8 text through the cipher and turns the result into text with
 * ByteUtils.encodeBytes. decrypt reverses that path, decoding with decodeText before the cipher. A
 * null password or IV falls back to the "v1" key and the default IV, and the Default methods
 * always pass those two.
 */
package com.evdavex.stable.crypto;

import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.evdavex.stable.util2.ByteUtils;

public class Aes {

	/**
	 * Key table looked up by version label. Only "v1" is ever put, by the static block below.
	 */
	private static Hashtable<String, String> keys = new Hashtable<String, String>();
	private static String algorithm = decodeString("");
	private static String transformation = decodeString("");
	private static String defaultIv = decodeString("");

	/**
	 * Builds the String with the platform default charset rather than an explicit one.
	 */
	private static String decodeString(String text) {
		String s = new String(ByteUtils.decodeText(text, 2));
		return s;
	}

	private static byte[] decodeBytes(String text) {
		byte[] result = ByteUtils.decodeText(text, 2);
		return result;
	}

	static {
		// Static initializers run in text order, so keys already exists when this put runs.
		keys.put("v1", decodeString(""));
	}

	/**
	 * Password and IV are used directly as UTF-8 bytes, so their byte lengths must suit the
	 * cipher's key and IV sizes or init throws. The plain bytes become a String in the platform
	 * default charset.
	 */
	public static String decrypt(String source, String password, String iv) throws Exception {
		if (password == null) {
			password = keys.get("v1");
		}

		if (iv == null) {
			iv = defaultIv;
		}

		byte[] result = decryptBytes(decodeBytes(source), password.getBytes("UTF-8"), iv.getBytes("UTF-8"));
		return new String(result);
	}

	/**
	 * A new Cipher is fetched on every call, so no cipher state is carried between calls. doFinal
	 * throws if the cipher text's length or padding does not fit the transformation.
	 */
	private static byte[] decryptBytes(byte[] cipherText, byte[] raw, byte[] iv) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		byte[] plainText = cipher.doFinal(cipherText);
		return plainText;
	}

	public static String encrypt(String source, String password, String iv) throws Exception {
		if (password == null) {
			password = keys.get("v1");
		}
		if (iv == null) {
			iv = defaultIv;
		}
		// The output goes through toHex, which wraps ByteUtils.encodeBytes with mode 2, the
		// counterpart of the decodeBytes step in decrypt.
		return toHex(encryptBytes(source.getBytes("UTF-8"), password.getBytes("UTF-8"), iv.getBytes("UTF-8")));
	}

	private static byte[] encryptBytes(byte[] clear, byte[] raw, byte[] iv) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(clear);

		return encrypted;
	}

	/**
	 * Returns an empty string for null. Otherwise the encoding is whatever ByteUtils.encodeBytes
	 * produces for mode 2.
	 */
	private static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		String s = ByteUtils.encodeBytes(buf, 2);
		return s;
	}

	public static String decryptDefault(String source) throws Exception {
		return decrypt(source, keys.get("v1"), defaultIv);
	}

	public static String encryptDefault(String source) throws Exception {
		return encrypt(source, keys.get("v1"), defaultIv);
	}
}
