/*
 * Builds a fresh DES key and Cipher on each call and runs the cipher once over the whole array, so
 * encrypt and decrypt share no state and need the same key bytes.
 */
package com.e3.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with an 8-byte key, e.g. LogonManager's key for signed links.
 */
public class DESCoder {

	private static final String ALGORITHM = "DES";

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	/**
	 * DESKeySpec uses the first 8 bytes of key and rejects shorter arrays with
	 * InvalidKeyException.
	 */
	private static SecretKey toKey(byte[] key) throws Exception {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
	}
}
