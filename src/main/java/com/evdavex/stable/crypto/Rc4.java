/*
 * Implements the RC4 stream cipher. initState runs the key schedule into a 256-byte permutation,
 * and process XORs the input with the keystream drawn from that permutation. crypt reuses one
 * shared instance and rekeys it on every call, so each call starts a fresh keystream. Because of
 * that, the same call both encrypts and decrypts. All callers share the one state array and the i
 * and j counters.
 */
package com.evdavex.stable.crypto;

import java.security.InvalidParameterException;

class Rc4 {
	/*
	 * State of the byte generator.
	 */
	private byte[] state = null;
	private int i = 0, j = 0;
	private byte[] key = null;
	
	private static Rc4 instance = null;

	public static byte[] crypt(byte[] content, byte[] key) {
		ensureInstance();

		byte[] result = new byte[content.length];
		instance.setKey(key);
		instance.process(content, 0, content.length, result, 0);
		return result;
	}
	
	private void setKey(byte[] key) {
		this.key = key;
		this.initState(key);
	}

	/**
	 * Indices wrap modulo 256 through & 0xff. state holds signed bytes, so state[i] may be
	 * negative when added to j, but the mask still gives the right index. For example, j=3 with
	 * state[i]=-2 (254) gives (3-2)&0xff = 1, the same as (3+254)&255.
	 */
	private int process(byte[] input, int inOff, int len, byte[] out, int outOff) {
		int tmp, i = this.i, j = this.j;

		if ((inOff + len) > input.length)
			throw new InvalidParameterException("input buffer too short");
		if ((outOff + len) > out.length)
			throw new InvalidParameterException("output buffer too short");

		for (int loop = 0; loop < len; loop++) {
			i = (i + 1) & 0xff;
			j = (j + state[i]) & 0xff;

			// swap
			tmp = state[i];
			state[i] = state[j];
			state[j] = (byte) tmp;

			tmp = (state[i] + state[j]) & 0xff;

			out[loop + outOff] = (byte) (input[loop + inOff] ^ state[tmp]);
		}
		// The counters are stored back, so a further process call would continue the same
		// keystream. crypt resets them through setKey first.
		this.i = i;
		this.j = j;

		return len;
	}

	private static void ensureInstance() {
		if (instance == null) {
			instance = new Rc4();
		}
	}

	private Rc4() {
	}

	private void initState(byte[] key) {
		int index1 = 0;
		int index2 = 0;

		this.key = key;
		this.i = 0;
		this.j = 0;

		// The array is allocated once and refilled with 0..255 on every rekey.
		if (state == null) {
			state = new byte[256];
		}

		for (int counter = 0; counter < 256; counter++) {
			state[counter] = (byte) counter;
		}

		for (int counter = 0; counter < 256; counter++) {
			// Key bytes are read as unsigned and cycled through index1 modulo key.length, so an
			// empty key makes key[0] throw.
			index2 = ((key[index1] & 0xff) + state[counter] + index2) & 255;
			// swap
			byte tmp = state[counter];
			state[counter] = state[index2];
			state[index2] = tmp;

			index1 = (index1 + 1) % key.length;
		}
	}
}
