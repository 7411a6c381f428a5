package org.lorberen.util;

/**
 * STAND-IN for the licence check. The real verifier is not part of this code base; this one
 * refuses every licence text, so the licensed steps of the program stay off. No key, format or
 * setting passes it.
 */
public class L {

	public static boolean verify(String licence) throws Exception {
		return false;
	}
}
