/*
 * Plain bean of three string properties, each with a getter and setter; all three start as "", so
 * an unset property reads as an empty string, and the setters store any value, null included,
 * unchecked.
 */
package rmt.admin.holiday;

/**
 * One row of ecf_rmt_holiday; the date is yyyymmdd text.
 */
public class HolidayRecord {
	private String holiday_id = "";
	private String holiday_date = "";
	private String holiday_name = "";

	public String getHoliday_id() {
		return holiday_id;
	}
	public void setHoliday_id(String holiday_id) {
		this.holiday_id = holiday_id;
	}
	public String getHoliday_date() {
		return holiday_date;
	}
	public void setHoliday_date(String holiday_date) {
		this.holiday_date = holiday_date;
	}
	public String getHoliday_name() {
		return holiday_name;
	}
	public void setHoliday_name(String holiday_name) {
		this.holiday_name = holiday_name;
	}
}
