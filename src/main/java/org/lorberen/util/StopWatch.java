package org.lorberen.util;

/**
 * Measures elapsed milliseconds from its creation. getElapsed gives the time since the last
 * getElapsed (a lap); getTotalElapsed the time since creation.
 */
public class StopWatch {

	long start = System.currentTimeMillis();
	long lap = start;

	public long getElapsed() {
		long now = System.currentTimeMillis();
		long e = now - lap;
		lap = now;
		return e;
	}

	public long getTotalElapsed() {
		return System.currentTimeMillis() - start;
	}
}
