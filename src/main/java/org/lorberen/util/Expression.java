package org.lorberen.util;

/**
 * Evaluates an arithmetic expression of numbers, + - * /, unary signs and parentheses, with
 * the usual precedence, in double arithmetic.
 */
public class Expression {

	private final String s;
	private int pos;

	private Expression(String s) {
		this.s = s;
	}

	/**
	 * The value of expr; IllegalArgumentException when it is not a well-formed expression.
	 */
	public static Number eval(String expr) {
		if( expr == null ) {
			throw new IllegalArgumentException("no expression");
		}
		Expression e = new Expression(expr);
		double v = e.sum();
		e.skip();
		if( e.pos < e.s.length() ) {
			throw e.error();
		}
		return Double.valueOf(v);
	}

	// sum := product (('+'|'-') product)*
	private double sum() {
		double v = product();
		while( true ) {
			if( eat('+') ) {
				v += product();
			} else if( eat('-') ) {
				v -= product();
			} else {
				return v;
			}
		}
	}

	// product := unary (('*'|'/') unary)*
	private double product() {
		double v = unary();
		while( true ) {
			if( eat('*') ) {
				v *= unary();
			} else if( eat('/') ) {
				v /= unary();
			} else {
				return v;
			}
		}
	}

	// unary := ('+'|'-') unary | '(' sum ')' | number
	private double unary() {
		if( eat('+') ) {
			return unary();
		}
		if( eat('-') ) {
			return -unary();
		}
		if( eat('(') ) {
			double v = sum();
			if( !eat(')') ) {
				throw error();
			}
			return v;
		}
		skip();
		int start = pos;
		while( pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.') ) {
			pos++;
		}
		if( start == pos ) {
			throw error();
		}
		try {
			return Double.parseDouble(s.substring(start, pos));
		} catch( NumberFormatException e ) {
			throw error();
		}
	}

	private boolean eat(char c) {
		skip();
		if( pos < s.length() && s.charAt(pos) == c ) {
			pos++;
			return true;
		}
		return false;
	}

	private void skip() {
		while( pos < s.length() && Character.isWhitespace(s.charAt(pos)) ) {
			pos++;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad expression at " + pos + ": " + s);
	}
}
