package org.lorberen.lang;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A string-keyed bag of values. A missing key reads as "", 0 or false. A key may hold several
 * values (a String[]), as request parameters do: get gives the first, getArray all of them.
 */
public class Data extends HashMap implements IData {

	public Data() {
		super();
	}

	public String get(String key) {
		Object v = super.get(key);
		if( v == null ) {
			return "";
		}
		if( v instanceof String[] ) {
			String[] a = (String[])v;
			return a.length == 0 || a[0] == null ? "" : a[0];
		}
		return v.toString();
	}

	public String getString(String key) {
		return get(key);
	}

	public void put(String key, Object value) {
		super.put(key, value);
	}

	public Object getObject(String key) {
		return super.get(key);
	}

	public String[] getArray(String key) {
		Object v = super.get(key);
		if( v == null ) {
			return new String[0];
		}
		if( v instanceof String[] ) {
			return (String[])v;
		}
		return new String[] { v.toString() };
	}

	public boolean valid(String key) {
		return get(key).length() > 0;
	}

	public int getInt(String key) {
		return (int)toLong(get(key));
	}

	public long getLong(String key) {
		return toLong(get(key));
	}

	public boolean getBoolean(String key) {
		return toBoolean(get(key));
	}

	public String[] getKeys() {
		String[] keys = new String[size()];
		Iterator it = keySet().iterator();
		for( int i = 0; it.hasNext(); i++ ) {
			keys[i] = String.valueOf(it.next());
		}
		return keys;
	}

	public void remove(String key) {
		super.remove(key);
	}

	/** True for "1" or "true", blanks aside. */
	public static boolean toBoolean(String v) {
		v = v.trim();
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	/** 0 for an empty or non-numeric value; a decimal value is truncated. */
	public static long toLong(String v) {
		v = v.trim();
		try {
			return Long.parseLong(v);
		} catch( Exception e ) {
		}
		try {
			return (long)Double.parseDouble(v);
		} catch( Exception e ) {
			return 0;
		}
	}
}
