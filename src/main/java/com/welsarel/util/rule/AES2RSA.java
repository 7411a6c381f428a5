/*
 * Decrypts the string with AES, then encrypts the resulting plaintext with RSA; null input, a
 * non-String value or a failure in either step returns an empty string.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.AES;
import org.lorberen.util.RSA;

/**
 * AES 알고리즘으로 복호화하고 복호화된 데이터를 RSA 암호화한다.
 */
public class AES2RSA extends Rule {

	boolean hex = false;

	public AES2RSA(String name) {
		super(name);
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}

		String result = "";
		try {
			String src = (String)o;
			result = RSA.encrypt(AES.decrypt(src));
		} catch (Exception e) {
		}
		return result;
	}

}
