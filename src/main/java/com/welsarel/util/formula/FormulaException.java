package com.welsarel.util.formula;

/**
 * A formula that can't be parsed.
 */
public class FormulaException extends RuntimeException {

	public FormulaException(String msg) {
		super(msg);
	}
}
