/*
 * Negates the first argument read as a boolean: only "true", in any case, gives false, any other
 * text or null gives true, and no arguments gives false.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Not extends F {

	public Object call(String[] args) {
		boolean result = false;
		
		try {
			Boolean arg = new Boolean(args[0]);
			result = arg.booleanValue();
			result = !result;
		} catch (Exception e) {
		}
		return new Boolean(result);
	}

}
