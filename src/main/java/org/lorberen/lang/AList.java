package org.lorberen.lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An insertion-ordered list whose entries may also be reached by a key, with a cursor.
 * add(key, value) appends the value and indexes it under the key; add(value) appends it
 * without a key. The key index follows the value, not its position, so sorting the list keeps
 * get(key) right. A key added twice points at the later value.
 */
public class AList extends ArrayList {

	static final long serialVersionUID = 1L;

	/** key to value */
	private HashMap keys = new HashMap();

	public AList() {
		super();
	}

	public AList(int capacity) {
		super(capacity);
	}

	/**
	 * Appends the value under the key.
	 */
	public boolean add(String key, Object value) {
		keys.put(key, value);
		return super.add(value);
	}

	/**
	 * The value added under the key, or null.
	 */
	public Object get(String key) {
		return keys.get(key);
	}

	/**
	 * Replaces the value of an existing key in place; a new key is appended as add does.
	 */
	public void put(String key, Object value) {
		if( !keys.containsKey(key) ) {
			add(key, value);
			return;
		}
		int i = indexOfSame(keys.get(key));
		if( i >= 0 ) {
			super.set(i, value);
		} else {
			super.add(value);
		}
		keys.put(key, value);
	}

	/**
	 * Whether a value was added under the key.
	 */
	public boolean contains(String key) {
		return keys.containsKey(key);
	}

	/**
	 * The key the entry at index was added under, or null for an entry added without one.
	 * The entry is matched by identity, so one object held under two keys answers with either.
	 */
	public String key(int index) {
		Object v = super.get(index);
		Iterator it = keys.entrySet().iterator();
		while( it.hasNext() ) {
			Map.Entry e = (Map.Entry)it.next();
			if( e.getValue() == v ) {
				return (String)e.getKey();
			}
		}
		return null;
	}

	/**
	 * The entry at the cursor, which stays on the first entry; null for an empty list.
	 */
	public Object current() {
		return isEmpty() ? null : super.get(0);
	}

	/**
	 * Moves the cursor back to the first entry, where it already is. Subclasses override this to reload.
	 */
	public void reset() {
	}

	public void clear() {
		super.clear();
		keys.clear();
	}

	/** position of this very object, not of an equal one */
	private int indexOfSame(Object v) {
		for( int i = 0; i < size(); i++ ) {
			if( super.get(i) == v ) {
				return i;
			}
		}
		return -1;
	}
}
