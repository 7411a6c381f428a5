package org.lorberen.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption. The key is the setting secure.aes256.key: Base64 of 32 bytes. The result
 * is Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text of the
 * UTF-8 text, which AES.decrypt reads back under the same key.
 */
public class AES256 {

	static final String KEY = "secure.aes256.key";

	static final SecureRandom RANDOM = new SecureRandom();

	public static String AES_Encode(String s) {
		byte[] key = AES.key(KEY);
		if( key.length != 32 ) {
			throw new IllegalStateException("Setting " + KEY + " must hold 32 bytes.");
		}
		return encode(s, key);
	}

	static String encode(String s, byte[] key) {
		byte[] iv = new byte[AES.IV_LEN];
		RANDOM.nextBytes(iv);
		try {
			Cipher c = Cipher.getInstance(AES.TRANSFORM);
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] ct = c.doFinal(s.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + ct.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(ct, 0, out, iv.length, ct.length);
			return Base64.getEncoder().encodeToString(out);
		} catch( GeneralSecurityException e ) {
			throw new IllegalStateException("AES encryption failed.", e);
		}
	}
}
