package org.lorberen.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.lorberen.slim.config.GlobalResource;

/**
 * AES decryption of values sent encrypted. The key is the setting secure.aes.key: Base64 of 16,
 * 24 or 32 bytes. The text is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding
 * cipher text of the UTF-8 plain text, the form AES256.AES_Encode writes.
 */
public class AES {

	static final String KEY = "secure.aes.key";

	static final String TRANSFORM = "AES/CBC/PKCS5Padding";

	static final int IV_LEN = 16;

	public static String decrypt(String s) {
		return decrypt(s, key(KEY));
	}

	/**
	 * The bytes of a key setting (Base64) of slim.cfg, for AES, AES256 and RSA. There are no
	 * built-in keys: an unset key is an error.
	 */
	static byte[] key(String name) {
		String v = GlobalResource.getInstance().get(name);
		if( v == null || v.trim().length() == 0 ) {
			throw new IllegalStateException("Setting " + name + " is not set.");
		}
		return Base64.getMimeDecoder().decode(v.trim());
	}

	static String decrypt(String s, byte[] key) {
		byte[] b = Base64.getDecoder().decode(s.trim());
		if( b.length <= IV_LEN ) {
			throw new IllegalArgumentException("Not an AES text.");
		}
		try {
			Cipher c = Cipher.getInstance(TRANSFORM);
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(Arrays.copyOf(b, IV_LEN)));
			return new String(c.doFinal(b, IV_LEN, b.length - IV_LEN), StandardCharsets.UTF_8);
		} catch( GeneralSecurityException e ) {
			throw new IllegalArgumentException("AES decryption failed.", e);
		}
	}
}
