/*
 * Uses HolidayManager on the egene database from TestEnv.init. It adds two holidays in one year,
 * lists that year, checks isHoliady on a holiday, a weekday and a weekend day, then deletes one
 * holiday by its id. The database lives for the whole JVM, so the year used here must not collide
 * with other tests.
 */
package rmt.admin.holiday;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

/**
 * Holidays are added, listed newest first by year, found as free days (as are weekends) and
 * deleted.
 */
public class HolidayManagerTest {

	@Test
	public void manageHolidays() throws Exception {
		TestEnv.init();
		HolidayManager m = new HolidayManager();
		for( String[] d : new String[][] {{"20310101", "New Year"}, {"20310303", "Substitute holiday"}} ) {
			HolidayRecord rc = new HolidayRecord();
			rc.setHoliday_date(d[0]);
			rc.setHoliday_name(d[1]);
			assertTrue(m.insertHoliday(rc));
		}
		List l = m.getHolidayList("2031");
		assertEquals(2, l.size());
		HolidayRecord first = (HolidayRecord)l.get(0);
		// The later date comes first.
		assertEquals("20310303 Substitute holiday", first.getHoliday_date() + " " + first.getHoliday_name());
		assertTrue(m.isHoliady("2031-03-03"));
		assertFalse(m.isHoliady("2031-03-04"));
		// No holiday row exists for this day, but it is a Saturday, so it counts as free.
		assertTrue(m.isHoliady("2031-03-01"));

		// The id comes from the list, since insertHoliday assigns it.
		assertTrue(m.deleteHoliday(new String[] {first.getHoliday_id()}));
		assertEquals(1, m.getHolidayList("2031").size());
		assertFalse(m.isHoliady("2031-03-03"));
	}
}
