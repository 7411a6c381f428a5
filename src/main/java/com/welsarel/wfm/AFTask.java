/*
 * Represents one task node under a flow-chart activity, built from a definition row. Its pid,
 * "<flow id>_<activity id>", is the same string as the matching AFAct id, and setParent adds the
 * task to that activity's children under its own id, "<flow id>_<task id>".
 */
package com.welsarel.wfm;

import org.lorberen.rdb.RecordSet;

// description ////////////////////////////////////////////////////////////////////////
/**
  工作流流图任务类。
  
*/
public class AFTask{
	public Task task;				// 流图任务对象
	public String id;				// 流图任务ID
	public String tas_id;			// 任务ID
	public String label;			// 任务名称
	AFAct parent; 									// 父节点
	public String pid;							// 父节点id

	
	// init ////////////////////////////////////////////////////////////////////////////////
    /**
      创建流图任务
      @param rs 从数据库中最取得的工作流流图定义数据集对象
    */
    public AFTask(RecordSet rs) {
      label = rs.get("ats_label");
	  id = rs.get("ats_atf_id")+"_"+rs.get("ats_tas_id");
	  // AFAct.getStatusCount compares this value against the tas_id column of the status rows.
	  tas_id = rs.get("ats_tas_id");
	  pid = rs.get("ats_atf_id")+"_"+rs.get("ats_act_id");
    }
    
    public void setTask(Task a){
      task = a;
    }     

	public AFAct getParent(){
	  return parent;
	}
	
	public void setParent(AFAct p){
	  parent = p;
	  if(p != null){
		p.add(id,this);
	  }
	}

	// TO STRING ////////////////////////////////////////////////////////////////////////////////
	/** 
	  生成描述字符串 
	*/
	public String toString() {
	  return id+"/"+tas_id;
	}
};
