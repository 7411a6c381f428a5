/*
 * Holds one code row as CodeManager reads it: name, id, parent id, value, level, and a reference
 * string that CodeManager fills from the cod_shlbl column.
 */
package rmt.common.code;

/**
 * <pre>
 * 코드 정보를 표현한다.  
 * </pre>
 */

public class CodeRecord {
	/**
	 * String fields start empty and the level starts at 0, so fields a query never sets, as in
	 * getcodInfo, keep these defaults.
	 */
	private String cod_name = "";
	private String cod_id   = "";
	private String cod_pid  = "";
	private String cod_val  = "";
	private String cod_ref  = "";
	private int cod_level = 0;
	
	public String getCod_name() {
		return cod_name;
	}
	public void setCod_name(String codName) {
		cod_name = codName;
	}
	public String getCod_id() {
		return cod_id;
	}
	public void setCod_id(String codId) {
		cod_id = codId;
	}
	public String getCod_pid() {
		return cod_pid;
	}
	public void setCod_pid(String codPid) {
		cod_pid = codPid;
	}
	public String getCod_val() {
		return cod_val;
	}
	public void setCod_val(String codVal) {
		cod_val = codVal;
	}
	public int getCod_level() {
		return cod_level;
	}
	public void setCod_level(int codLevel) {
		cod_level = codLevel;
	}
	public void setCod_ref(String cod_ref) {
		this.cod_ref = cod_ref;
	}
	public String getCod_ref() {
		return cod_ref;
	}
}
