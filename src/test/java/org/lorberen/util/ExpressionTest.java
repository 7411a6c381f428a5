/*
 * Checks Expression.eval's precedence and signs, and that malformed input throws
 * IllegalArgumentException instead of giving a value.
 */
package org.lorberen.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExpressionTest {

	@Test
	public void precedenceParenthesesAndSigns() {
		assertEquals(14.0, Expression.eval("2 + 3 * 4").doubleValue(), 0);
		assertEquals(20.0, Expression.eval("(2+3)*4").doubleValue(), 0);
		// Left to right: (10/2)/2 is 2.5, whereas 10/(2/2) would give 10.
		assertEquals(2.5, Expression.eval("10 / 2 / 2").doubleValue(), 0);
		// Unary minus applies to a parenthesised term and after an operator: -1.5 + -3 - -3 is
		// -1.5.
		assertEquals(-1.5, Expression.eval("-(1.5) + -3 - -3").doubleValue(), 0);
		// Left associativity gives (7-4)-2 = 1. Grouping from the right would give 5.
		assertEquals(1.0, Expression.eval("7-4-2").doubleValue(), 0);
	}

	@Test
	public void malformedExpressionsThrow() {
		String[] bad = { "", "1 +", "(1", "1)", "2 x 3", "1..2" };
		for( int i = 0; i < bad.length; i++ ) {
			try {
				Expression.eval(bad[i]);
				fail(bad[i]);
			} catch( IllegalArgumentException e ) {
			}
		}
	}
}
