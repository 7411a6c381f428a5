package org.lorberen.secure;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Access to the JDK's ciphers (ListDaoImpl asks for "AES" and discards the answer).
 */
public class SecureUtil {

	static SecureUtil instance = new SecureUtil();

	public static SecureUtil getInstance() {
		return instance;
	}

	/** The JDK cipher for alg, or null when the JDK has none. */
	public Cipher getSecure(String alg) {
		try {
			return Cipher.getInstance(alg);
		} catch( GeneralSecurityException e ) {
			return null;
		}
	}
}
