/*
 * Holds one department row (id, name) or one team row (team id, name). Every field starts as "",
 * so a field that a query does not fill reads as an empty string rather than null.
 */
package rmt.common.dept;

public class DeptRecord {
	private String dept_name = "";
	private String dept_id = "";
	private String team_id = "";
	private String team_name = "";

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getDept_name() {
		return this.dept_name;
	}


	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getTeam_id() {
		return this.team_id;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getTeam_name() {
		return this.team_name;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_id() {
		return this.dept_id;
	}

}
