package org.lorberen.util;

import java.util.HashMap;

/**
 * Process-wide cache of named entries and of groups of keyed entries (e.g. group "018" holds
 * query results by SQL id). clear() empties it all.
 */
public class CachePool {

	private static CachePool instance = new CachePool();

	private HashMap pool = new HashMap();

	public static CachePool getInstance() {
		return instance;
	}

	/** The entry stored under name, or null. */
	public synchronized Object get(String name) {
		return pool.get(name);
	}

	/** The entry stored under key in group, or null. */
	public synchronized Object get(String group, String key) {
		HashMap g = (HashMap)pool.get(group);
		return g == null ? null : g.get(key);
	}

	public synchronized void put(String group, String key, Object value) {
		HashMap g = (HashMap)pool.get(group);
		if( g == null ) {
			g = new HashMap();
			pool.put(group, g);
		}
		g.put(key, value);
	}

	public synchronized void clear() {
		pool.clear();
	}
}
