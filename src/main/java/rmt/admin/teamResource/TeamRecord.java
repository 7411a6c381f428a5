/*
 * Holds one team record as a plain data carrier: identifiers for the record, group, department and
 * team, the department and team names, a begin and end date, year, month and week values, and
 * start and end day values, all as strings, plus one float. Every setter stores its argument
 * unchanged and every getter returns it, with no validation, conversion or cross-field checks, so
 * callers must supply values already in the format they expect.
 */
package rmt.admin.teamResource;

public class TeamRecord
{
	private String tr_id;
	private String tr_group_id;
	private String tr_dept_id;
    private String tr_dept_name;
	private String tr_team_id;
    private String tr_team_name;
	/**
	 * Stored independently of tr_s_day and tr_e_day; nothing here keeps these pairs consistent
	 * with each other.
	 */
	private String tr_begin_date;
    private String tr_end_date;
	private String tr_year;
	private String tr_month;
    private String tr_week;
	private String tr_s_day;
	private String tr_e_day;
	/**
	 * A primitive float, so an unset record reads 0.0 and cannot be told apart from an explicit
	 * zero.
	 */
	private float  tr_dvsn_time;
	

	public String getTr_id() {
		return tr_id;
	}
	public void setTr_id(String trId) {
		tr_id = trId;
	}
	public String getTr_group_id() {
		return tr_group_id;
	}
	public void setTr_group_id(String trGroupId) {
		tr_group_id = trGroupId;
	}
	public String getTr_dept_id() {
		return tr_dept_id;
	}
	public void setTr_dept_id(String trDeptId) {
		tr_dept_id = trDeptId;
	}
    public String getTr_dept_name() {
        return tr_dept_name;
    }
    public void setTr_dept_name(String trDeptName) {
        tr_dept_name = trDeptName;
    }
	public String getTr_team_id() {
		return tr_team_id;
	}
	public void setTr_team_id(String trTeamId) {
		tr_team_id = trTeamId;
	}
    public String getTr_team_name() {
        return tr_team_name;
    }
    public void setTr_team_name(String trTeamName) {
        tr_team_name = trTeamName;
    }
	public String getTr_year() {
		return tr_year;
	}
	public void setTr_year(String trYear) {
		tr_year = trYear;
	}
	public String getTr_month() {
		return tr_month;
	}
	public void setTr_month(String trMonth) {
		tr_month = trMonth;
	}
    public String getTr_week() {
        return tr_week;
    }
    public void setTr_week(String trWeek) {
        tr_week = trWeek;
    }
	public String getTr_s_day() {
		return tr_s_day;
	}
	public void setTr_s_day(String trSday) {
		tr_s_day = trSday;
	}
	public String getTr_e_day() {
		return tr_e_day;
	}
	public void setTr_e_day(String trEday) {
		tr_e_day = trEday;
	}
	public float getTr_dvsn_time() {
		return tr_dvsn_time;
	}
	public void setTr_dvsn_time(float trDvsnTime) {
		tr_dvsn_time = trDvsnTime;
	}
	public String getTr_begin_date() {
		return tr_begin_date;
	}
	public void setTr_begin_date(String trBeginDate) {
		tr_begin_date = trBeginDate;
	}
	public String getTr_end_date() {
		return tr_end_date;
	}
	public void setTr_end_date(String trEndDate) {
		tr_end_date = trEndDate;
	}
	
}
