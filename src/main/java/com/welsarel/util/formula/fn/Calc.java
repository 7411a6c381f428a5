/*
 * Evaluates the first argument with Expression.eval and returns its double value, or 0.0 when
 * evaluation fails or no argument is given.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

import org.lorberen.util.Expression;

public class Calc extends F {

	public Object call(String[] args) {
		double result = 0d;
		try {
			result = Expression.eval(args[0]).doubleValue();
		} catch (Exception e) {
		}
		return new Double(result);
	}

}
