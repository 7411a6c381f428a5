package org.lorberen.rdb;

/**
 * The outcome of a DML unit: the affected row count, or the exception that made it fail (then
 * getException is not null). Managers return failures in it instead of throwing.
 */
public class TrxResult {

	int count;
	Exception exception;
	/** the generated key of an insert, for the page that asked for it */
	String key;

	public TrxResult(int count) {
		this.count = count;
	}

	public TrxResult(Exception e) {
		this.exception = e;
	}

	public int getCount() {
		return count;
	}

	public Exception getException() {
		return exception;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
