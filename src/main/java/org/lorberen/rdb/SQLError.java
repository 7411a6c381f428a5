package org.lorberen.rdb;

/**
 * A database failure that an action lets reach ApplController, which shows the "sql" error page.
 * It is a checked exception outside the BizException (RuntimeException) tree.
 */
public class SQLError extends Exception {

	static final long serialVersionUID = 1L;

	public SQLError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
