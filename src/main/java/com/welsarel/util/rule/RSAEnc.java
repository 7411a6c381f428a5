/*
 * Encrypts a string value with RSA.encrypt; null input, a non-String value or any failure returns
 * an empty string.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.RSA;

/**
 * RSA 알고리즘으로 암호화한다.
 */
public class RSAEnc extends Rule {

	boolean hex = false;
	
	public RSAEnc(String name) {
		super(name);
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		String result = "";
		try {
			result = RSA.encrypt((String)o);
		} catch (Exception e) {
		}
		return result;
	}
	
}
