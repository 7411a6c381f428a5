/*
 * Compares two numeric string arguments and returns true only when the first is greater than the
 * second; missing or unparsable arguments give false.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class After extends F {

	public Object call(String[] args) {
		boolean result = false;
		
		try {
			double diff = Double.parseDouble(args[0]) - Double.parseDouble(args[1]);
			result = diff > 0;
		} catch (Exception e) {
		}
		return new Boolean(result);
	}

}
