/*
 * Produces lowercase hex digests of strings with MD5 and SHA-1. Each algorithm keeps one lazily
 * created MessageDigest in a static field. Both methods are synchronized on the class, which
 * serializes use of the shared digest objects across their reset, update and digest steps.
 */
package com.evdavex.stable.crypto;

import java.security.MessageDigest;

import com.evdavex.stable.util2.StringUtils;

public class Digests {

	private static MessageDigest md5Digest;
	private static MessageDigest sha1Digest;

	/**
	 * Input that StringUtils.isEmpty accepts is returned unchanged. The method returns null if the
	 * digest could not be created, and it takes input bytes in the platform default charset.
	 */
	public synchronized static String md5(String input) {
		if (md5Digest == null) {
			try {
				md5Digest = MessageDigest.getInstance("MD5");	// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (StringUtils.isEmpty(input)) {
			return input;
		}
		if (md5Digest != null) {
			byte[] inputByteArray = input.getBytes();

			md5Digest.reset();
			md5Digest.update(inputByteArray);
			byte[] resultByteArray = md5Digest.digest();

			StringBuffer resultString = new StringBuffer();
			for (byte v : resultByteArray) {
				// Masks the signed byte into 0..255 and pads values below 16 with a zero, so every
				// byte gives two digits. For example, byte -1 gives 255, "ff", and 10 gives "0a",
				// so an MD5 result is 32 characters.
				int n = (v & 0xFF);
				if (n < 0x10) {
					resultString.append("0");
				}
				
				resultString.append(Integer.toHexString(n));		
			}

			return resultString.toString();
		}
		return null;
	}

	/**
	 * Follows the same path as md5 but with SHA-1, so a result is 40 hex characters.
	 */
	public synchronized static String sha1(String input) {
		if (sha1Digest == null) {
			try {
				sha1Digest = MessageDigest.getInstance("SHA-1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (StringUtils.isEmpty(input)) {
			return input;
		}

		if (sha1Digest != null) {
			byte[] inputByteArray = input.getBytes();

			sha1Digest.reset();
			sha1Digest.update(inputByteArray);
			byte[] resultByteArray = sha1Digest.digest();

			StringBuffer resultString = new StringBuffer();
			for (byte v : resultByteArray) {
				int n = (v & 0xFF);
				if (n < 0x10) {
					resultString.append("0");
				}
				
				resultString.append(Integer.toHexString(n));
			}
			return resultString.toString();
		}
		return null;
	}

}
