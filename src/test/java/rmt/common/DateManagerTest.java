package rmt.common;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

import rmt.admin.holiday.HolidayManager;
import rmt.admin.holiday.HolidayRecord;

/**
 * The calendars the rmt jobs rest on: ISO weeks from Monday to Sunday, each counted in the month
 * of its Monday; months of a period; business days of a month's weeks without weekends and holidays.
 */
public class DateManagerTest {

	DateManager dm = new DateManager();

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	static String week(Object o) {
		DateRecord d = (DateRecord)o;
		return d.getYear() + " " + d.getMonth() + " " + d.getWeek_num() + " " + d.getBegin_date() + "-" + d.getEnd_date() + " " + d.getFull_begin_date() + "-" + d.getFull_end_date();
	}

	@Test
	public void weeksRunMondayToSundayInTheMonthOfTheirMonday() throws Exception {
		List l = dm.getDateList("2032-03-26", "2032-04-08", "desc");
		assertEquals(3, l.size());
		assertEquals("2032 04 15 05-11 20320405-20320411", week(l.get(0)));
		assertEquals("2032 03 14 29-04 20320329-20320404", week(l.get(1)));
		assertEquals("2032 03 13 22-28 20320322-20320328", week(l.get(2)));
		List g = dm.getMonthGrpList("2032-03-26", "2032-04-08");
		assertEquals("2032년03월", ((DateRecord)g.get(0)).getYear_month());
		assertEquals(2, ((DateRecord)g.get(0)).getGrp_cnt());
		assertEquals(1, ((DateRecord)g.get(1)).getGrp_cnt());
		assertEquals(5, dm.getWeekCntByMonth("203203", "203204", "203203"));
		assertEquals(4, dm.getWeekCntByMonth("203203", "203204", "203204"));
		DateRecord az = dm.getAZDayByMonth("203203", "203204", "203204");
		assertEquals("20320405-20320502", az.getFull_begin_date() + "-" + az.getFull_end_date());
	}

	/** Mon 30 Dec 2024 begins ISO week 01 and is dated by its Monday: 2024, December. */
	@Test
	public void aWeekAtTheYearEndIsDatedByItsMonday() throws Exception {
		List l = dm.getDateList("2024-12-23", "2024-12-30", "asc");
		assertEquals("2024 12 52 23-29 20241223-20241229", week(l.get(0)));
		assertEquals("2024 12 01 30-05 20241230-20250105", week(l.get(1)));
	}

	@Test
	public void monthsAndDaysRunAcrossYearAndLeapDay() throws Exception {
		StringBuilder b = new StringBuilder();
		for( Object o : dm.getMonthList("2031-11", "2032-02") ) b.append(((DateRecord)o).getYear()).append(((DateRecord)o).getMonth()).append(' ');
		assertEquals("203111 203112 203201 203202 ", b.toString());
		List y = dm.getYearGrpList("2031-11", "2032-02");
		assertEquals("2031:2 2032:2", ((DateRecord)y.get(0)).getYear() + ":" + ((DateRecord)y.get(0)).getGrp_cnt() + " "
				+ ((DateRecord)y.get(1)).getYear() + ":" + ((DateRecord)y.get(1)).getGrp_cnt());
		List d = dm.getDayList("2032-02-27", "2032-03-01");
		assertEquals(4, d.size());
		assertEquals("20320229", ((DateRecord)d.get(2)).getFull_date());
	}

	@Test
	public void businessDaysLeaveOutWeekendsAndHolidaysOfTheMonthsWeeks() throws Exception {
		// The weeks of May 2032 run from Mon 3 May to Sun 6 June: 25 weekdays.
		assertEquals(25, dm.getBizDayCount("203205", "203205", "203205"));
		HolidayManager hm = new HolidayManager();
		for( String day : new String[] {"20320505", "20320508", "20320607"} ) {
			HolidayRecord h = new HolidayRecord();
			h.setHoliday_date(day);
			h.setHoliday_name("holiday");
			assertTrue(hm.insertHoliday(h));
		}
		// Only the Wednesday counts: the 8th is a Saturday, 7 June is after the last week.
		assertEquals(24, dm.getBizDayCount("203205", "203205", "203205"));
	}
}
