package org.lorberen.lang;

/**
 * Read access by key, shared by Data (request and row values) and RecordSet (the current row).
 */
public interface IData {

	String get(String key);

	String getString(String key);

	int getInt(String key);

	long getLong(String key);

	boolean getBoolean(String key);

	boolean valid(String key);
}
