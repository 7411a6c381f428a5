/*
 * Holds one date-range record as separate string fields plus one integer count, each read and
 * written only through its own getter and setter, with no checking, conversion or link between
 * fields.
 */
package rmt.common;

public class DateRecord {
	/**
	 * Each string field starts as an empty string, so a getter returns null only after its setter
	 * was given null.
	 */
	private String year 		= "";
	private String month 		= "";
	private String begin_date 	= "";
	private String end_date 	= "";
	private String week_num 	= "";
	/**
	 * The only numeric field; it stays 0 until set.
	 */
	private int 	grp_cnt;
	private String year_month  = "";
	private String days        = "";
	private String full_begin_date   = "";
	private String full_end_date = "";
	private String full_date = "";
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(String beginDate) {
		begin_date = beginDate;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String endDate) {
		end_date = endDate;
	}
	public String getWeek_num() {
		return week_num;
	}
	public void setWeek_num(String weekNum) {
		week_num = weekNum;
	}
	public void setGrp_cnt(int grp_cnt) {
		this.grp_cnt = grp_cnt;
	}
	public int getGrp_cnt() {
		return grp_cnt;
	}
	public void setYear_month(String year_month) {
		this.year_month = year_month;
	}
	public String getYear_month() {
		return year_month;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getDays() {
		return days;
	}
	/**
	 * Setting a full_ field leaves the matching short field unchanged, and the reverse; nothing
	 * keeps the two consistent.
	 */
	public void setFull_begin_date(String full_begin_date) {
		this.full_begin_date = full_begin_date;
	}
	public String getFull_begin_date() {
		return full_begin_date;
	}
	public void setFull_end_date(String full_end_date) {
		this.full_end_date = full_end_date;
	}
	public String getFull_end_date() {
		return full_end_date;
	}
	public void setFull_date(String full_date) {
		this.full_date = full_date;
	}
	public String getFull_date() {
		return full_date;
	}
}
