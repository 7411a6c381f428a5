/*
 * Returns the floating-point remainder of the first numeric argument by the second, e.g. 7 and 3
 * give 1.0; a zero divisor gives NaN, and parse failures are logged and give 0.0.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

import org.lorberen.log.Log;

public class Mod extends F {

	public Object call(String[] args) {
		double result = 0d;
		try {
			result = Double.parseDouble(args[0]) % Double.parseDouble(args[1]);
		} catch (Exception e) {
			Log.biz.err(e);
		}
		return new Double(result);
	}

}
