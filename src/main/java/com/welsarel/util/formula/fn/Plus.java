/*
 * Adds the first two numeric arguments as doubles, returning 0.0 if either is missing or
 * unparsable.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Plus extends F {

	public Object call(String[] args) {
		double result = 0d;
		
		try {
			result = Double.parseDouble(args[0]) + Double.parseDouble(args[1]);
		} catch (Exception e) {
		}
		return new Double(result);
	}

}
