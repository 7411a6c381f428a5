/*
 * Holds one report row as a mutable bean: string identifiers and names for group, department,
 * team, code, act, task and pfm, plus a row count and several float sums. Each field is read and
 * written only through its own getter and setter. Nothing here validates, computes or links
 * fields, so any totals or the gap must be set by the caller.
 */
package rmt.report;

public class ReportRecord {
	/**
	 * String fields start as "", so getters return an empty string rather than null until a setter
	 * runs; passing null to a setter stores null.
	 */
	private String r_group_id = "";
	private String r_dept_id = "";
	private String r_dept_name = "";
	private String r_team_id = "";
	private String r_team_name = "";
	private String r_code_id = "";
	private String r_code_name = "";
	private String r_act_id = "";

	public String getR_act_id() {
		return r_act_id;
	}

	public void setR_act_id(String rActId) {
		r_act_id = rActId;
	}

	private String r_task_id = ""; // 領用工項全碼

	public String getR_task_id() {
		return r_task_id;
	}

	public void setR_task_id(String rTaskId) {
		r_task_id = rTaskId;
	}

	private String r_pfm_id = "";

	public String getR_pfm_id() {
		return r_pfm_id;
	}

	public void setR_pfm_id(String rPfmId) {
		r_pfm_id = rPfmId;
	}

	private String r_pfm_name = "";

	public String getR_pfm_name() {
		return r_pfm_name;
	}

	public void setR_pfm_name(String rPfmName) {
		r_pfm_name = rPfmName;
	}

	/**
	 * Starts at 0 and changes only through setR_row_count.
	 */
	private int r_row_count = 0;
	/**
	 * The sums are float, which keeps about seven significant digits: 16,777,217 stored here reads
	 * back as 16,777,216.
	 */
	private float r_team_sum = 0;
	private float r_dept_sum = 0;
	private float r_category_sum = 0;

	private float r_planning_sum = 0; // 計畫金額
	private float r_man_sum = 0; // 人事費用
	private float r_spending_sum = 0; // 已領用經費
	/**
	 * Not derived from the planning, personnel or spending sums here; setR_gap stores whatever
	 * value it is given.
	 */
	private float r_gap = 0; // 差異

	public String getR_group_id() {
		return r_group_id;
	}

	public void setR_group_id(String rGroupId) {
		r_group_id = rGroupId;
	}

	public String getR_dept_name() {
		return r_dept_name;
	}

	public void setR_dept_name(String rDeptName) {
		r_dept_name = rDeptName;
	}

	public String getR_team_name() {
		return r_team_name;
	}

	public void setR_team_name(String rTeamName) {
		r_team_name = rTeamName;
	}

	public String getR_code_id() {
		return r_code_id;
	}

	public void setR_code_id(String rCodeId) {
		r_code_id = rCodeId;
	}

	public String getR_code_name() {
		return r_code_name;
	}

	public void setR_code_name(String rCodeName) {
		r_code_name = rCodeName;
	}

	public int getR_row_count() {
		return r_row_count;
	}

	public void setR_row_count(int rRowCount) {
		r_row_count = rRowCount;
	}

	public float getR_team_sum() {
		return r_team_sum;
	}

	public void setR_team_sum(float rTeamSum) {
		r_team_sum = rTeamSum;
	}

	public float getR_dept_sum() {
		return r_dept_sum;
	}

	public void setR_dept_sum(float rDeptSum) {
		r_dept_sum = rDeptSum;
	}

	public float getR_category_sum() {
		return r_category_sum;
	}

	public void setR_category_sum(float rCategorySum) {
		r_category_sum = rCategorySum;
	}

	public float getR_planning_sum() {
		return r_planning_sum;
	}

	public void setR_planning_sum(float rPlanningSum) {
		r_planning_sum = rPlanningSum;
	}

	public float getR_man_sum() {
		return r_man_sum;
	}

	public void setR_man_sum(float rManSum) {
		r_man_sum = rManSum;
	}

	public float getR_spending_sum() {
		return r_spending_sum;
	}

	public void setR_spending_sum(float rSpendingSum) {
		r_spending_sum = rSpendingSum;
	}

	public float getR_gap() {
		return r_gap;
	}

	public void setR_gap(float rGap) {
		r_gap = rGap;
	}

	/**
	 * The parameter has the same name as the field, so this. is required; a bare r_dept_id =
	 * r_dept_id would assign the parameter to itself and leave the field unchanged.
	 */
	public void setR_dept_id(String r_dept_id) {
		this.r_dept_id = r_dept_id;
	}

	public String getR_dept_id() {
		return r_dept_id;
	}

	public void setR_team_id(String r_team_id) {
		this.r_team_id = r_team_id;
	}

	public String getR_team_id() {
		return r_team_id;
	}
}
