package org.lorberen.lang;

/**
 * An item that Sorter orders by order(), ascending.
 */
public interface Sorting {

	int order();
}
