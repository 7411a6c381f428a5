/*
 * Encrypts a string value with AES256.AES_Encode; null input, a non-String value or any failure
 * returns an empty string.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.AES256;

/**
 * AES256 알고리즘으로 암호화한다.
 */
public class AES256Enc extends Rule {

	boolean hex = false;
	
	public AES256Enc(String name) {
		super(name);
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		String result = "";
		try {
			result = AES256.AES_Encode((String)o);
		} catch (Exception e) {
		}
		return result;
	}
	
}
