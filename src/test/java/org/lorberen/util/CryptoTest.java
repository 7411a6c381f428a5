/*
 * Checks the crypto helpers, whose keys come from GlobalResource settings. Each test sets only the
 * keys it needs, and the @After method resets all four to empty so no key carries over into
 * unsetKeysThrow.
 */
package org.lorberen.util;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.lorberen.slim.config.GlobalResource;

import com.welsarel.util.rule.AES2SHA;

/**
 * SHA's stored-password format and the key settings of AES, AES256 and RSA.
 */
public class CryptoTest {

	static final String[] KEYS = { AES.KEY, AES256.KEY, RSA.PUBLIC_KEY, RSA.PRIVATE_KEY };

	@After
	public void unsetKeys() {
		for( int i = 0; i < KEYS.length; i++ ) {
			GlobalResource.getInstance().put(KEYS[i], "");
		}
	}

	@Test
	public void shaIsLowerCaseHexSha256OfUtf8() {
		// The lowercase hex SHA-256 digest of "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SHA.encrypt("abc"));
		// A SHA-256 digest is 32 bytes, that is 64 hex characters, whatever the input.
		assertEquals(64, SHA.encrypt("비밀").length());
	}

	@Test
	public void roundTripsUnderTheConfiguredKeys() throws Exception {
		GlobalResource gr = GlobalResource.getInstance();
		String k = Base64.getEncoder().encodeToString(new byte[32]);
		gr.put(AES.KEY, k);
		gr.put(AES256.KEY, k);
		String enc = AES256.AES_Encode("가나 abc");
		// Two encryptions of the same text differ, yet AES.decrypt reads AES256 output under the
		// same key.
		assertNotEquals(enc, AES256.AES_Encode("가나 abc"));
		assertEquals("가나 abc", AES.decrypt(enc));
		// AES2SHA turns the ciphertext into a stored value that differs from the plain digest but
		// that SHA.matches accepts.
		String stored = new AES2SHA("AES2SHA").value(enc);
		assertNotEquals(SHA.encrypt("가나 abc"), stored);
		assertTrue(SHA.matches("가나 abc", stored));

		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The keys are stored as Base64 of the key's getEncoded form, which for JDK RSA keys is
		// X.509 for the public key and PKCS#8 for the private key.
		gr.put(RSA.PUBLIC_KEY, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
		gr.put(RSA.PRIVATE_KEY, Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()));
		assertEquals("가나 abc", RSA.decrypt(RSA.encrypt("가나 abc")));
	}

	@Test
	public void unsetKeysThrow() {
		// With the keys empty, each of the three calls must throw IllegalStateException.
		try {
			AES.decrypt("AAAA");
			fail();
		} catch( IllegalStateException e ) {
		}
		try {
			AES256.AES_Encode("x");
			fail();
		} catch( IllegalStateException e ) {
		}
		try {
			RSA.encrypt("x");
			fail();
		} catch( IllegalStateException e ) {
		}
	}
}
