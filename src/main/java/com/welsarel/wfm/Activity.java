package com.welsarel.wfm;

import com.welsarel.ui.ListFields;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;

/**
 * <pre>
 * Activity Definition 
 * </pre>
 */
public class Activity{
	
	/**
	 * Activity Constructor.
	 * 
	 */
	public Activity(RecordSet rs){
		this.id     = rs.get("act_id");
		this.wof_id = rs.get("act_wof_id");
		this.name   = rs.get("act_name");
		this.label  = rs.get("act_label");
		// An empty label falls back to the activity name.
		if(label.equals("")) this.label = name;
		this.used   = rs.getBoolean("act_used");
		
		// set Task items List
		items = new AList();
		// Workflow와 Activity 간에 pid는 wof_id
		this.pid    = this.wof_id;
		
		// Field list parsed from the wog_fields column. It may be empty, in which case the getters
		// fall back to the parent's fields.
		this.strFields = rs.get("wog_fields");
		this.fields    = new ListFields(this.strFields);

	
	}

	public String getStrFields(){
		// An empty field list is replaced by the parent workflow's string and list, which are
		// shared, not copied. From then on this activity keeps them.
		if(fields.size() == 0 && parent != null){
			strFields   = parent.strFields;
			fields      = parent.fields;
		}
		return(strFields);
	}
	
	public ListFields getFields(){
		if(fields.size() == 0 && parent != null){
			strFields   = parent.strFields;
			fields      = parent.fields;
		}
		return(fields);
	}
	
	public Workflow getParent(){
		return(parent);
	}

	public void setParent(Workflow p){
		this.parent = p;
		// Registers this activity in the parent under its id. Passing null only clears the
		// reference and leaves any earlier parent's entry in place.
		if(p != null) this.parent.add(id, this);
	}
	
	public void add(String id, Object o){
		items.add(id, o);
	}
	/**--------------------------------------------------------
	 * override toString
	 * @return String	id/label
	 */	
	@Override
	public String toString(){
		return(id + "/" + label);
	}

	public AList getItems(){
		return(items);
	}

	public int getItemCount(){
		// Gives 0 when there is no task list.
		if(items == null) return(0);
		else return(items.size());
	}

	public Task getChild(String id){ return((Task)items.get(id)); }
	public Task getChildAt(int idx){ return((Task)items.get(idx)); }
	
	Workflow					parent;
	public String				id;		// Activity ID:PK
	public String				ent_id;
	public String				wof_id;	// Workflow ID
	public String				atf_id;	// ActFlow ID
	public String				name;	// Activity Name
	public String				label;	// Label
	public boolean				used;	// 사용유무
	public boolean				item1;	// 항목1
	public boolean				item2;	// 항목2
	public boolean				item3;	// 항목3
	public boolean				item4;	// 항목4
	public String				pid;	// 상위 ID / WorkFlow Object의 경우 ""
	
	public String				strFields;
	public ListFields			fields;
	
	AList						items;	// Task 객체의 리스트
}
