package org.lorberen.cron4j;

/**
 * A scheduling pattern that is not a valid cron pattern.
 */
public class InvalidPatternException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidPatternException(String message) {
		super(message);
	}
}
