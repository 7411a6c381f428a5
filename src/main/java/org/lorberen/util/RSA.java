package org.lorberen.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA (RSA/ECB/PKCS1Padding) of short texts. encrypt uses the public key in the setting
 * secure.rsa.public (Base64 X.509 DER), decrypt the private key in secure.rsa.private (Base64
 * PKCS#8 DER). Cipher texts are Base64.
 */
public class RSA {

	static final String PUBLIC_KEY = "secure.rsa.public";
	static final String PRIVATE_KEY = "secure.rsa.private";
	static final String TRANSFORM = "RSA/ECB/PKCS1Padding";

	public static String encrypt(String s) {
		try {
			Key k = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(AES.key(PUBLIC_KEY)));
			Cipher c = Cipher.getInstance(TRANSFORM);
			c.init(Cipher.ENCRYPT_MODE, k);
			return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
		} catch( GeneralSecurityException e ) {
			throw new IllegalStateException("RSA encryption failed.", e);
		}
	}

	public static String decrypt(String s) {
		try {
			Key k = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(AES.key(PRIVATE_KEY)));
			Cipher c = Cipher.getInstance(TRANSFORM);
			c.init(Cipher.DECRYPT_MODE, k);
			return new String(c.doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
		} catch( GeneralSecurityException e ) {
			throw new IllegalStateException("RSA decryption failed.", e);
		}
	}
}
