package org.lorberen.log;

/**
 * A log category that always prints to stdout, prefixed with its name. The batch programs use it.
 */
public class StdoutLogWrapper extends LogWrapper {

	public StdoutLogWrapper(String name) {
		super(name, System.out);
	}
}
