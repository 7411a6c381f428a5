package org.lorberen.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests. Stored user passwords (usr_passwd) are made with encrypt, so its output
 * format must not change.
 */
public class SHA {

	/**
	 * SHA-256 of the UTF-8 bytes of s, as 64 lower-case hex digits.
	 */
	public static String encrypt(String s) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(h.length * 2);
			for( int i = 0; i < h.length; i++ ) {
				sb.append(Character.forDigit((h[i] >> 4) & 0xf, 16)).append(Character.forDigit(h[i] & 0xf, 16));
			}
			return sb.toString();
		} catch( NoSuchAlgorithmException e ) {
			throw new IllegalStateException(e);
		}
	}
}
