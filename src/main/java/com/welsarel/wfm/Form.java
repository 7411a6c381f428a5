/*
 * Holds one form definition read from frm_* columns. setParent records the owning task and, when
 * that task is non-null, registers the form with it under the form's id.
 */
package com.welsarel.wfm;

import org.lorberen.rdb.RecordSet;

public class Form {

  
  public    String  id ;
  public    String  name;
  public    String  label; 
  public    String tag;
  public     String  config;
  public    String  pid;
  public     boolean  mobile;

  public    Task parent;  


  public Form(RecordSet rs) {
    id = rs.get("frm_id");
    pid = rs.get("frm_tas_id");
    name = rs.get("frm_name");
    label = rs.get("frm_label");
    tag = rs.get("frm_tag");  
    config = rs.get("frm_config");
    mobile = rs.getBoolean("frm_mobile");
  }


  public Task getParent() {
    return parent;
  }

  public void setParent(Task p){

   parent =p;
   if(p!=null){  
    p.add(id,  this);
   }
  }
}
