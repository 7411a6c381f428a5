/*
 * Models a Task row that groups Forms as items and keeps a separate list of Controls. A task is
 * created from a record set and then attached to its parent Activity through setParent, which also
 * registers it in that activity. The string type code decides whether the task counts as create,
 * close or open.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Row;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;

/**
 * Task (Service). AList(items) -> Form(s)
 * items : Forms
 * short-cut : ctls (Controls)
 */
public class Task {
	public String id;
	public String act_id;				//부모 Activity ID
	public String name;				//Task Name
	public String label;				//Task Label (없으면 Name)
	public boolean used;
	public String type;
	
	Activity parent;					//부모 Activity
	AList items;
	AList ctls;
	public String pid;
	
	/**
	 * Reads every column by its tas_ prefix. An empty label falls back to name, and pid is copied
	 * from act_id. Both lists start empty here, so add and addControl work right after
	 * construction.
	 */
	public Task(RecordSet rs) {
		id = rs.get("tas_id");
		act_id = rs.get("tas_act_id");
		name = rs.get("tas_name");
		label = rs.get("tas_label");
		if(label.equals("")){
			label = name;
		}
		used = rs.getBoolean("tas_used");
		type = rs.get("tas_type");
		pid = act_id;
		items = new AList();
		ctls = new AList();
	}
	
	/** Close Task(Service)? */
	public boolean isClose(){
		if(type.equals(CLOSE)){
			return true;
		}
		return false;
	}
	
	/** Create Task(Service)? */
	public boolean isCreate(){
		if(type.equals(CREATE)){
			return true;
		}
		return false;
	}
	
	/** Open Task(Service)? */
	public boolean isOpen(){
		// Open means any type code other than CREATE and CLOSE. So RUN, ACP, APPR, OPER and REF
		// all count as open.
		if(!type.equals(CREATE) && !type.equals(CLOSE)){
			return true;
		}
		return false;
	}
	
	
	/***************************************
	 * Section : Parent Activity
	 ***************************************/
	public Activity getParent() {
		return parent;
	}
	
	/**
	 * Besides storing the back reference, this registers the task with the activity under its id,
	 * so the caller does not add it a second time. A null parent is stored as-is and no
	 * registration happens.
	 */
	public void setParent(Activity p) {
		parent = p;
		if(p != null) p.add(id, this);
	}
	
	
	/***************************************
	 * Section : items(Form), controls
	 ***************************************/
	
	public void add(String id, Object o){
		items.add(id, o);
	}
	
	public void addControl(String id, Object o){
		ctls.add(id, o);
	}
	
	public AList getItems(){
		return items;
	}
	
	/**
	 * Returns 0 when items is null rather than failing. That lets getForm run its check before it
	 * touches the list.
	 */
	public int getItemCount(){
		if(items == null) return 0;
		return items.size();
	}
	
	public Form getChild(String id){
		return (Form)items.get(id);
	}
	
	public Form getChildAt(int idx){
		return (Form)items.get(idx);
	}
	
	public Control getControl(String id){
		return (Control)ctls.get(id);
	}
	
	public Control getControlAt(int idx){
		return (Control)ctls.get(idx);
	}
	
	public String toString(){
		return id+"/"+label;
	}
	
	/**
	 * Returns the first Form in insertion order whatever row is passed, or null when the task has
	 * no forms.
	 */
	public Form getForm(Row row){
		if(getItemCount() >= 1) return getChildAt(0);
		return null;
	}
	
	//Task types
	public static String RUN = "0";					//Running
	/**
	 * Type codes are single-digit strings compared with equals against the type field. For
	 * example, a type of "1" makes isCreate return true and isOpen return false.
	 */
	public static String CREATE = "1";				//Create
	public static String ACP = "2";					//Acceptation, 접수(확인)
	public static String APPR = "3";				//Approval, 승인
	public static String OPER = "4";				//Operation, 작업
	public static String REF = "8";					//Reference, REF
	public static String CLOSE = "9";				//Close
	
}
