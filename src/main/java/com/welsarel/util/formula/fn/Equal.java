/*
 * Returns true when the first two arguments are equal strings; a null first argument or fewer than
 * two arguments gives false.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Equal extends F {

	public Object call(String[] args) {
		boolean result = false;
		
		try {
			result = args[0].equals(args[1]);
		} catch (Exception e) {
		}
		return new Boolean(result);
	}

}
