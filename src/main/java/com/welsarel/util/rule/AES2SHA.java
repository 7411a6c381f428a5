package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.AES;
import org.lorberen.util.SHA;

/**
 * AES 알고리즘으로 복호화하고 복호화된 데이터를 SHA 암호화한다.
 */
public class AES2SHA extends Rule {

	boolean hex = false;
	
	public AES2SHA(String name) {
		super(name);
	}

	/**
	 * Decrypts with AES, then takes the salted password hash (SHA.hash) of the plaintext. Null,
	 * a non-String input or any failure returns an empty string.
	 */
	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		String result = "";
		try {
			String src = (String)o;
			
			result = SHA.hash(AES.decrypt(src));
		} catch (Exception e) {
		}
		return result;
	}
	
}
