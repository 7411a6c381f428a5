/*
 * Holds one row of getProjectList: id, title, man-month figure, status name and start and finish
 * month strings, each empty or zero until a setter fills it.
 */
package rmt.dashboard;

public class DashboardRecord {
	String pfm_id = "";
	String pfm_name = "";

	String status_name = "";
	String start_mm = "";
	String finish_mm = "";
	public String getStart_mm() {
		return start_mm;
	}
	public void setStart_mm(String startMm) {
		start_mm = startMm;
	}
	public String getFinish_mm() {
		return finish_mm;
	}
	public void setFinish_mm(String finishMm) {
		finish_mm = finishMm;
	}
	public String getStatus_name() {
		return status_name;
	}
	public void setStatus_name(String statusName) {
		status_name = statusName;
	}
	/**
	 * Filled from pfm_mm via getFloat, so a SQL NULL arrives as 0.
	 */
	float mm = 0;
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
	public float getMm() {
		return mm;
	}
	public void setMm(float mm) {
		this.mm = mm;
	}
}
