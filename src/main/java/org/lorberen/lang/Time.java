/*
 * Holds one instant in a Calendar and mirrors it into the public fields, with the month as 1 to
 * 12. Every constructor and mutator changes the calendar first and then calls refresh, so the
 * fields match the calendar only through these methods; assigning a field directly moves nothing.
 * fm_ldttm formats from time in the default time zone, the same zone the calendar uses.
 */
package org.lorberen.lang;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.lorberen.util.StringUtil;

/**
 * A mutable point in time over compact date strings: "yyyyMMdd" or "yyyyMMddHHmmss".
 * The public fields are refreshed after every change.
 */
public class Time {

	public int yy, mm, dd, hh, mi, ss;
	/** Calendar.DAY_OF_WEEK: 1 Sunday ... 7 Saturday. */
	public int wday;
	/** yyyyMMdd */
	public String dt;
	/** HHmmss */
	public String tm;
	/** epoch milliseconds */
	public long time;

	protected Calendar cal = Calendar.getInstance();

	public Time() {
		refresh();
	}

	public Time(long millis) {
		cal.setTimeInMillis(millis);
		refresh();
	}

	public Time(String s) {
		parse(s);
	}

	public static String cur_dt() {
		return new Time().dt;
	}

	public static String cur_dttm() {
		return new Time().fm_dttm();
	}

	public static String cur_ldttm() {
		return new Time().fm_ldttm();
	}

	public void set(String s) throws Exception {
		parse(s);
	}

	protected void parse(String s) {
		// Separators are dropped, so "yyyy-MM-dd HH:mm" reads as 12 digits; fewer than 8 digits,
		// or null, throws.
		String v = s == null ? "" : s.replaceAll("[^0-9]", "");
		if( v.length() < 8 ) {
			throw new IllegalArgumentException("Invalid date [" + s + "]");
		}
		// Pads the time with zeros and cuts at 14 digits, so 12 digits get seconds "00" and extra
		// digits are ignored.
		v = (v + "000000").substring(0, 14);
		// Clearing resets the milliseconds and any earlier field. The calendar stays lenient, so a
		// month of 13 rolls into January of the next year rather than failing.
		cal.clear();
		cal.set(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4, 6)) - 1,
				Integer.parseInt(v.substring(6, 8)), Integer.parseInt(v.substring(8, 10)),
				Integer.parseInt(v.substring(10, 12)), Integer.parseInt(v.substring(12, 14)));
		refresh();
	}

	protected void refresh() {
		time = cal.getTimeInMillis();
		yy = cal.get(Calendar.YEAR);
		mm = cal.get(Calendar.MONTH) + 1;
		dd = cal.get(Calendar.DAY_OF_MONTH);
		hh = cal.get(Calendar.HOUR_OF_DAY);
		mi = cal.get(Calendar.MINUTE);
		ss = cal.get(Calendar.SECOND);
		wday = cal.get(Calendar.DAY_OF_WEEK);
		dt = StringUtil.fillZero(yy, 4) + StringUtil.fillZero(mm, 2) + StringUtil.fillZero(dd, 2);
		tm = StringUtil.fillZero(hh, 2) + StringUtil.fillZero(mi, 2) + StringUtil.fillZero(ss, 2);
	}

	protected String format(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public String fm_dt() {
		return dt;
	}

	public String fm_dttm() {
		return dt + tm;
	}

	public String fm_ldttm() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	public long getTime() {
		return time;
	}

	/** Sets the time of day from "HHmmss" (or "HHmm"), keeping the date. */
	public void setTime(String hhmmss) {
		// Reuses parse with the current date, so "HHmm" becomes 12 digits with seconds "00".
		parse(dt + hhmmss);
	}

	public void setLastTimeOfDay() {
		setTime("235959");
	}

	public void addDay(int days) {
		// Adds calendar days, keeping the wall-clock time across a daylight-saving change, unlike
		// addHour.
		cal.add(Calendar.DAY_OF_MONTH, days);
		refresh();
	}

	public void addHour(double hours) {
		// Adds exact milliseconds: 1.5 hours gives 5,400,000 ms, rounded to the nearest one.
		cal.setTimeInMillis(time + Math.round(hours * 60 * 60 * 1000));
		refresh();
	}

	public String toString() {
		return fm_dttm();
	}
}
