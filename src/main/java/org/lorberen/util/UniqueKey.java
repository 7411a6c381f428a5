package org.lorberen.util;

/**
 * Hands out process-wide unique keys: the current time in milliseconds followed by a three-digit
 * counter, so keys also sort by creation time.
 */
public class UniqueKey {

	private static UniqueKey instance = new UniqueKey();

	long last = 0;

	public static UniqueKey getInstance() {
		return instance;
	}

	public synchronized String getKey() {
		long k = System.currentTimeMillis() * 1000;
		if( k <= last ) {
			k = last + 1;
		}
		last = k;
		return String.valueOf(k);
	}

	public synchronized String getHexKey() {
		getKey();
		return curHexKey();
	}

	/** The hex form of the key last handed out. */
	public synchronized String curHexKey() {
		return Long.toHexString(last);
	}
}
