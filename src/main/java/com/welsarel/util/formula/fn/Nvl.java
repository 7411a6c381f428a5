/*
 * Returns the first argument, replaced by the second only when exactly two arguments are given and
 * the first is null or empty; no arguments gives an empty string.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Nvl extends F {

	public Object call(String[] args) {
		String result = "";
		
		try {
			int len = args.length;
			result = args[0];
			if (len == 2 && (result == null || result.equals(""))) {
				result = args[1];
			}
		} catch (Exception e) {
		}
		return result;
	}

}
