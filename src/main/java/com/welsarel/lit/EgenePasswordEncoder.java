/*
 * Adapts the SHA utility to Spring Security's PasswordEncoder. encode hashes the raw text and
 * returns null if hashing throws; matches delegates the comparison to SHA and reports false on any
 * exception.
 */
package com.welsarel.lit;

import org.lorberen.util.SHA;
import org.springframework.security.crypto.password.PasswordEncoder;

public class EgenePasswordEncoder implements PasswordEncoder {

	@Override
	public String encode(CharSequence charSequence) {
		try {
			String encodePwd = SHA.hash(charSequence.toString());
			return encodePwd;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean matches(CharSequence charSequence, String encodedPassword) {
		try {
			return SHA.matches(charSequence.toString(), encodedPassword);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
}
