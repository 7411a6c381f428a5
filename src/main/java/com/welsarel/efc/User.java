/*
 * Represents a logged-in user with account, employee, department and organization details, built
 * from a Row, from a RecordSet row or from given values. Besides its fields, the object is itself
 * a Data map: the RecordSet constructor copies every non-empty column into it under lower-cased
 * names, and the four-argument constructor stores emp_id and emp_name.
 */
package com.welsarel.efc;

import java.io.Serializable;

import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;

public class User extends Data implements Serializable{
	private static final long serialVersionUID = 4357965070354709740L;

	public String id;
	public String label;
	/**
	 * Private, and reached only through setPasswd and getPasswd.
	 */
	private String passwd;
	public String descr;
	public String type;
	public String style;
	public int order;
	public boolean used;
	public boolean mgr;
	/**
	 * The source row, kept only by the Row constructor.
	 */
	public Row row;
	
	public String emp_id;
	public String emp_dpt_id;
	public String dpt_id;
	public String org_id;
	public String email;
	
	public String emp_name;
	public String emp_title;
	public String dpt_name;
	public String org_name;
	
	public String mgr_emp_id;
	public String mgr_emp_name;
	
	public String hphone;
	public String phone;
	
	/**
	 * Created empty by the RecordSet constructor and not filled anywhere in this class.
	 */
	public Data data;
	
	public String charset;
	
	
	public User(Row row){
		this.id = row.getString("usr_id");
		this.label = row.getString("usr_label");
		this.passwd = row.getString("usr_passwd");
		this.descr = row.getString("usr_descr");
		this.order = row.getInt("usr_order");
		this.used = row.getBoolean("usr_used");
		this.mgr = row.getBoolean("usr_mgr");
		this.type = row.getString("usr_type");
		this.style = row.getString("usr_style");
		this.charset = row.getString("usr_charset");
		
		this.emp_id = row.get("emp_id");
		this.emp_name = row.get("emp_name");
		this.emp_title = row.get("emp_title_cd");
		this.emp_dpt_id = row.get("emp_dpt_id");
		this.dpt_id = row.get("dpt_id");
		this.dpt_name = row.get("dpt_name");
		this.org_id  = row.get("org_id");
		// When org_id is empty, the organization is taken from the employee record's emp_org_id.
		if( org_id.equals("") )
			this.org_id = row.get("emp_org_id");
		this.org_name = row.get("org_name");
		
		this.email = row.get("emp_email");
		this.phone = row.get("emp_phone");
		this.hphone = row.get("emp_hphone");
		
		this.row = row;
	}
	
	/**
	 * Unlike the Row constructor, this one also reads the manager's employee id and name.
	 */
	public User(RecordSet row){		
		data = new Data();
		
		this.id = row.getString("usr_id");
		this.label = row.getString("usr_label");
		this.setPasswd(row.getString("usr_passwd"));
		this.descr = row.getString("usr_descr");
		this.order = row.getInt("usr_order");
		this.used = row.getBoolean("usr_used");
		this.mgr = row.getBoolean("usr_mgr");
		this.type = row.getString("usr_type");
		this.style = row.getString("usr_style");
		this.charset = row.getString("usr_charset");
		
		this.emp_id = row.get("emp_id");
		this.emp_name = row.get("emp_name");
		this.mgr_emp_id = row.get("emp_mgr_emp_id");
		this.mgr_emp_name = row.get("mgr_emp_name");
		this.emp_title = row.get("emp_title_cd");
		this.emp_dpt_id = row.get("emp_dpt_id");
		this.dpt_id = row.get("dpt_id");
		this.dpt_name = row.get("dpt_name");
		this.org_id  = row.get("org_id");
		if( org_id.equals("") )
			this.org_id = row.get("emp_org_id");
		this.org_name = row.get("org_name");
		
		this.email = row.get("emp_email");
		this.phone = row.get("emp_phone");
		this.hphone = row.get("emp_hphone");
		
		// Column names are lower-cased and empty values are skipped, so a blank column leaves no
		// key in the map.
		String[] names = row.getColumnNames();
		for( int i=0; i<names.length; i++ ){
			String v = row.get(names[i]);
			if( !v.equals("") )
				this.put(names[i].toLowerCase(), v);
		}
	}
	
	/**
	 * Fills only the ids, password and name; every other field stays at its default.
	 */
	public User(String usr_id, String pw, String emp_id, String emp_name){
		this.id = usr_id;
		this.passwd = pw;
		this.emp_id = emp_id;
		this.emp_name = emp_name;
		
		this.put("emp_id", emp_id);
		this.put("emp_name", emp_name);
	}
	
	public void setPasswd(String pw){
		this.passwd = pw;
	}
	
	public String getPasswd(){
		return this.passwd;
	}
	
	public String getUserId(){
		return this.id;
	}
	
	public String getEmpId(){
		return this.emp_id;
	}
	
	public String getName(){
		return this.emp_name;
	}
	
	/**
	 * Joins id and label, e.g. id u01 and label Admin give "u01/Admin".
	 */
	public String identy(){
		return id+"/"+label;
	}
}
