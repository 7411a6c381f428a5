package org.lorberen.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * SHA-256 digests, and the salted hashes that user passwords (usr_passwd) are stored as. Rows
 * stored before hold the plain encrypt digest, which matches still reads, so encrypt's output
 * format must not change.
 */
public class SHA {

	static final String PBKDF2 = "pbkdf2";

	static final int ITERATIONS = 600000;

	/**
	 * SHA-256 of the UTF-8 bytes of s, as 64 lower-case hex digits.
	 */
	public static String encrypt(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch( NoSuchAlgorithmException e ) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The stored form of a password: PBKDF2-HMAC-SHA256 under a random 16-byte salt, as
	 * pbkdf2$iterations$salt$hash (hex).
	 */
	public static String hash(String pw) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		HexFormat hex = HexFormat.of();
		return PBKDF2 + "$" + ITERATIONS + "$" + hex.formatHex(salt) + "$" + hex.formatHex(pbkdf2(pw, salt, ITERATIONS));
	}

	/**
	 * Whether pw is the password stored as a hash, or as the encrypt digest of an older row.
	 */
	public static boolean matches(String pw, String stored) {
		String[] p = stored.split("\\$");
		if( p.length == 4 && PBKDF2.equals(p[0]) ) {
			HexFormat hex = HexFormat.of();
			return MessageDigest.isEqual(pbkdf2(pw, hex.parseHex(p[2]), Integer.parseInt(p[1])), hex.parseHex(p[3]));
		}
		return encrypt(pw).equals(stored);
	}

	static byte[] pbkdf2(String pw, byte[] salt, int iterations) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw.toCharArray(), salt, iterations, 256)).getEncoded();
		} catch( GeneralSecurityException e ) {
			throw new IllegalStateException(e);
		}
	}
}
