/*
 * Wraps any value so that its string form is the encrypted text of value.toString(). It uses the
 * key and IV from setCipherParams, and Aes defaults when those are null.
 */
package com.evdavex.stable.crypto;

public class CipherValue {

	private final Object value;
	private String key;
	private String iv;
	public CipherValue(Object value) {
		this.value = value;
	}

	public void setCipherParams(String key, String iv) {
		this.key = key;
		this.iv = iv;
	}

	@Override
	public String toString() {
		try {
			return Aes.encrypt(value.toString(), key, iv);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not encrypt value", e);
		}
	}
}
