/*
 * Decrypts a string value with RSA.decrypt; null input, a non-String value or any failure returns
 * an empty string.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.RSA;

/**
 * RSA 알고리즘으로 복호화한다.
 */
public class RSADec extends Rule {

	boolean hex = false;
	
	public RSADec(String name) {
		super(name);
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		String result = "";
		try {
			result = RSA.decrypt((String)o);
		} catch (Exception e) {
		}
		return result;
	}
	
}
