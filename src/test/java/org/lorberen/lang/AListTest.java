/*
 * Checks AList, a list whose entries may carry a key: lookup by key and by index, put replacing or
 * appending, and keys staying with their values when the list is sorted.
 */
package org.lorberen.lang;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

public class AListTest {

	/**
	 * Minimal Sorting element; the test expects Sorter to put order 1 ahead of order 3.
	 */
	static class Item implements Sorting {
		int o;
		Item(int o) { this.o = o; }
		public int order() { return o; }
	}

	@Test
	public void keyedAddGetAndPut() {
		AList l = new AList();
		l.add("a", "A");
		// Added without a key, so key(1) reads null.
		l.add("B0");
		l.add("b", "B");
		assertEquals("B", l.get("b"));
		assertNull(l.get("x"));
		assertEquals("b", l.key(2));
		assertNull(l.key(1));
		assertTrue(l.contains("a"));

		l.put("a", "A2");		// replaces in place
		assertEquals(3, l.size());
		assertEquals("A2", l.get(0));
		assertEquals("A2", l.get("a"));
		l.put("c", "C");		// a new key is appended
		assertEquals("C", l.get(3));

		l.clear();
		assertNull(l.get("a"));
	}

	@Test
	public void keysSurviveSortAndCursorReadsFirst() {
		AList l = new AList();
		assertNull(l.current());
		Item i3 = new Item(3), i1 = new Item(1);
		l.add("three", i3);
		l.add("one", i1);
		// After sorting, key(0) is "one" and get("three") still finds i3, so keys move with their
		// values.
		Collections.sort(l, new Sorter());
		assertSame(i1, l.get(0));
		assertSame(i3, l.get("three"));
		assertEquals("one", l.key(0));
		// On the empty list current was null; after reset it reads the first element.
		l.reset();
		assertSame(i1, l.current());
	}
}
