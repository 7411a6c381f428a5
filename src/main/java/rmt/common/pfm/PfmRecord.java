/*
 * Carries one row from getPfmList as plain strings, including the dates and numeric columns,
 * exactly as ResultSet.getString returned them. Unlike DeptRecord, its fields start as null.
 */
package rmt.common.pfm;

public class PfmRecord {
	private String pfm_id;
	private String pfm_name;
	/**
	 * Holds pfm_cla_cd, the value that getPfmList filters on when its gubun argument is non-empty.
	 */
	private String pfm_gubun;
	/**
	 * Holds the raw pfm_status code; pfm_stat_name holds the matching ecf_code name, or null when
	 * no code row matches.
	 */
	private String pfm_stat;
	private String pfm_stat_name;
	/**
	 * Comes from the outer-joined employee table, so it is null for a row without a matching
	 * owner.
	 */
	private String pfm_user_name;
	private String pfm_dept_name;
	/**
	 * Holds pfm_mm as text; any number conversion is left to the caller.
	 */
	private String pfm_mm;
	/**
	 * Start and end dates hold whatever text getString produced for the pfm_planstart_dttm and
	 * pfm_planfinish_dttm columns.
	 */
	private String pfm_s_date;
	private String pfm_e_date;
	private String pfm_fp;

	public String getPfm_fp() {
		return pfm_fp;
	}

	public void setPfm_fp(String pfmFp) {
		pfm_fp = pfmFp;
	}

	public String getPfm_id() {
		return pfm_id;
	}

	public void setPfm_id(String pfmId) {
		pfm_id = pfmId;
	}

	public String getPfm_name() {
		return pfm_name;
	}

	public void setPfm_name(String pfmName) {
		pfm_name = pfmName;
	}

	public String getPfm_gubun() {
		return pfm_gubun;
	}

	public void setPfm_gubun(String pfmGubun) {
		pfm_gubun = pfmGubun;
	}

	public String getPfm_stat() {
		return pfm_stat;
	}

	public void setPfm_stat(String pfmStat) {
		pfm_stat = pfmStat;
	}

	public String getPfm_stat_name() {
		return pfm_stat_name;
	}

	public void setPfm_stat_name(String pfmStatName) {
		pfm_stat_name = pfmStatName;
	}

	public String getPfm_user_name() {
		return pfm_user_name;
	}

	public void setPfm_user_name(String pfm_user_name) {
		this.pfm_user_name = pfm_user_name;
	}

	public String getPfm_dept_name() {
		return pfm_dept_name;
	}

	public void setPfm_dept_name(String pfmDeptName) {
		pfm_dept_name = pfmDeptName;
	}

	public String getPfm_mm() {
		return pfm_mm;
	}

	public void setPfm_mm(String pfmMm) {
		pfm_mm = pfmMm;
	}

	public String getPfm_s_date() {
		return pfm_s_date;
	}

	public void setPfm_s_date(String pfmSDate) {
		pfm_s_date = pfmSDate;
	}

	public String getPfm_e_date() {
		return pfm_e_date;
	}

	public void setPfm_e_date(String pfmEDate) {
		pfm_e_date = pfmEDate;
	}
}
