package org.lorberen.rdb;

/**
 * The outcome of a query. Queries do not throw: a failure comes back with isError set and the
 * exception kept. The record set is never null; it is empty for a new Result and on error.
 */
public class Result {

	/** Set by setException; callers read it, never write it. */
	public boolean isError;

	RecordSet rs = new RecordSet();
	Exception exception;

	public Result() {
	}

	public Result(Exception e) {
		setException(e);
	}

	public RecordSet getRecordSet() {
		return rs;
	}

	public void setRecordSet(RecordSet rs) {
		this.rs = rs;
	}

	public Exception getException() {
		return exception;
	}

	/** Keeps e and marks this Result as an error. */
	public void setException(Exception e) {
		this.exception = e;
		this.isError = true;
	}
}
