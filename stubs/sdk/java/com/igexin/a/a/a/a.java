// Stand-in for Getui push SDK internals (blob cipher): AES over a key made by MD5 of the key
// text; b encrypts, a decrypts.
package com.igexin.a.a.a;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class a {

	public static byte[] a(byte[] data, String key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	public static byte[] b(byte[] data, String key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
