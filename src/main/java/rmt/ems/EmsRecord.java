/*
 * Carries one request as seven string properties, each with a plain getter and setter and no logic
 * between them. Every field starts as "", so a property that was never set reads as an empty
 * string rather than null; the setters store their argument unchecked, so a null passed in comes
 * back as null.
 */
package rmt.ems;

/**
 * One open change request (RFC) of the EMS system with its task assignee.
 */
public class EmsRecord {
	private String id = "";
	private String type = "";
	private String status = "";
	private String dsc = "";
	private String manager = "";
	private String responser = "";
	private String assigner = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDsc() {
		return dsc;
	}
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getResponser() {
		return responser;
	}
	public void setResponser(String responser) {
		this.responser = responser;
	}
	public String getAssigner() {
		return assigner;
	}
	public void setAssigner(String assigner) {
		this.assigner = assigner;
	}
}
