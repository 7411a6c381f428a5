/*
 * Holds one activity node of a flow chart built from a database row, linked upward to an ActFlow
 * and downward to AFTask children kept in an AList keyed by id. Its id, "<flow id>_<activity id>",
 * is the same string each AFTask builds as its pid, and setParent registers the activity in the
 * parent's list. The per-item permission and form arrays are sized and indexed by the codes of
 * type "102". Field lists fall back to the parent flow when this activity defines none.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Code;
import com.welsarel.efc.CodeType;
import com.welsarel.efc.Codes;
import com.welsarel.efc.ICE;
import com.welsarel.ui.ListFields;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;

// description ////////////////////////////////////////////////////////////////////////
/**
  工作流流图活动类。
  
*/
public class AFAct{
	public Activity act;						// 流图活动对象
	public String id;							// 流图活动ID
	public String label;						// 活动名称
	public String act_id; 						// 流图活动
	public int width; 						// 宽度
	AList items;								// 子节点
	ActFlow parent; 							// 父节点
	public String pid;							// 父节点id
	public String strFields; 					// 字段
	public ListFields fields; 					// 字段

	public boolean item_auths[];	// 该节点的操作权限
	public String item_forms[];	// 该节点的操作表单
	
	// method ////////////////////////////////////////////////////////////////////////////////
    /** 
      获取子任务对象 
    */
    public AFTask getChild(String id){
      return (AFTask)items.get(id);
    }  

    /** 
      获取子任务对象 
    */
    public AFTask getChildAt(int idx){
      return (AFTask)items.get(idx);
    }  

    // init ////////////////////////////////////////////////////////////////////////////////
    /**
      创建流图活动
      @param rs 从数据库中最取得的工作流流图定义数据集对象
    */
    public AFAct(RecordSet rs) {
	  label = rs.get("ata_label");
	  id = rs.get("ata_atf_id")+"_"+rs.get("ata_act_id");
	  act_id = rs.get("ata_act_id");
	  width = rs.getInt("ata_width");
	  ICE ice = ICE.getInstance();
      Codes codes = ice.codes();
      CodeType its = codes.getType("102");
	  // The arrays run parallel to the codes of type "102": for code i with value v, index i reads
	  // columns ata_v_auth and ata_v_frm_id.
	  item_auths = new boolean[its.getCodes(null).size()];
	  item_forms = new String[its.getCodes(null).size()];
	  for(int i=0;i<its.getCodes(null).size();i++){
		 Code cd = its.getCode(i);
		 item_auths[i] = rs.getBoolean("ata_"+cd.getVal()+"_auth");
		 item_forms[i] = rs.get("ata_"+cd.getVal()+"_frm_id");
	  }
	  items = new AList();
	  pid = rs.get("ata_atf_id");
	  strFields = rs.get("ata_fields");		
      fields = new ListFields(strFields);
    }
    
    public void setActivity(Activity a){
      act = a;
    }   
    
    public void add(String id,Object o){
      items.add(id,o);
    }     

	public ActFlow getParent(){
	  return parent;
	}
	
	public void setParent(ActFlow p){
	  parent = p;
	  if(p != null){
		// Registering under id lets the flow find this activity through getChild(id).
		p.add(id,this);
	  }
	}

	// STATUS ////////////////////////////////////////////////////////////////////////////////
	/**
	  取流图各状态的任务计数，包括指定的实例任务。
	*/
	public synchronized int getStatusCount(RecordSet rs){
	  int count = 0;
	  // Rewinding lets each activity scan the whole record set, so ActFlow can pass the same set
	  // to every child in turn.
	  rs.reset();
      int size = items.size();
	  for(int i=0;rs.next();i++){
		String tas_id = rs.get("tas_id");
		int cnt = rs.getInt("cnt");

	    // A row adds its cnt at most once, when its tas_id matches a child task; rows for other
	    // tasks are ignored.
	    for(int j=0;j<size;j++){
	      AFTask tas = (AFTask)items.get(j);
		  
		  if(tas_id.equals(tas.tas_id)){
		 	count += cnt;
		 	break;
	      }
	    }
      }
	  return count;
	}	    

	// TO STRING ////////////////////////////////////////////////////////////////////////////////
	/** 
	  生成描述字符串 
	*/
	public String toString() {
	  return id+"/"+act_id+"/"+label;
	}
	
	/**
	  取所有的task item
	*/
	public AList getItems(){
	  return items;	  
	}

	/**
	  取节点个数
	*/
	public int getItemCount(){
	  if (items==null) return 0;
	  return items.size();
	}
  
	/**
	  取流图字段
	*/
	public String getStrFields(){
	  // The fallback copies the parent's values into this activity, so later calls keep returning
	  // them even if the parent's fields change.
	  if(fields.size() == 0 && parent != null){
	  	strFields = parent.strFields;
	  	fields = parent.fields;
	  }
	  return strFields;
	}
	  
	/**
	  取流图字段对象列表
	*/
	public ListFields getFields(){
	  if(fields.size() == 0 && parent != null){
	  	// Unlike getStrFields, this goes through the parent's getters, so a flow with no fields in
	  	// turn falls back to its workflow.
	  	strFields = parent.getStrFields();
	  	fields = parent.getFields();
	  }
	  return fields;
	}
};
