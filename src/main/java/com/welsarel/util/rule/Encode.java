/*
 * Passes a string value through SHA.encrypt; null input, a non-String value or any failure returns
 * an empty string.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.SHA;

/**
 * String을 SHA 암호화한다.
 */
public class Encode extends Rule {

	boolean hex = false;
	
	public Encode(String name) {
		super(name);
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		String result = "";
		try {
			result = SHA.encrypt((String)o);
		} catch (Exception e) {
		}
		return result;
	}
}
