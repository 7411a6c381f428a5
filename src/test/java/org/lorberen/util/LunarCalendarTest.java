package org.lorberen.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Dates checked against the Korean almanac (KASI).
 */
public class LunarCalendarTest {

	@Test
	public void knownDates() {
		LunarCalendar c = new LunarCalendar();
		assertEquals("20240101", c.toLunar("20240210")); // Seollal 2024
		assertEquals("20240815", c.toLunar("20240917")); // Chuseok 2024
		assertEquals("20170501", c.toLunar("20170624")); // first day of the leap 5th month
		assertEquals("20170529", c.toLunar("20170623")); // last day of the ordinary 5th month
		assertEquals("19000101", c.toLunar("19000131"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void outsideTheTableThrows() {
		new LunarCalendar().toLunar("19000130");
	}
}
