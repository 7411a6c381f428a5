package com.welsarel.ecc;

/**
 * A calculation step that failed: a source that can't be opened, a query or a write that failed.
 */
public class CalcException extends Exception {

	public CalcException(String msg) {
		super(msg);
	}

	public CalcException(String msg, Throwable cause) {
		super(msg + (cause == null ? "" : " " + cause.getMessage()), cause);
	}
}
