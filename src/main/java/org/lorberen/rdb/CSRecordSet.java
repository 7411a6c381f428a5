package org.lorberen.rdb;

import org.lorberen.log.LogWrapper;

/**
 * A sibling of RecordSet of which callers only set the logger (the Login servlet); nothing in the
 * code reads rows through it, so the logger is only held.
 */
public class CSRecordSet {

	static LogWrapper logger;

	public static void setLoggerWrapper(LogWrapper log) {
		logger = log;
	}
}
