package org.lorberen.lang;

import java.util.Comparator;

/**
 * Orders Sorting items by order(), ascending.
 */
public class Sorter implements Comparator {

	public int compare(Object a, Object b) {
		return Integer.compare(((Sorting)a).order(), ((Sorting)b).order());
	}
}
