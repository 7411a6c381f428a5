/*
 * Holds one task entry of a status, read from stt_* columns: the task and form ids, its item, and
 * its auth and used flags. setParent only stores the owning StfStat and does not register the
 * entry there.
 */
package com.welsarel.wfm;

import org.lorberen.rdb.RecordSet;

public class StfTask {
	
	public String id;
	public String sts_id;
	public String tas_id;
	public String label;
	public String frm_id;
	public String item;
	public boolean auth;
	public boolean used;
	StfStat parent;
	
        public StfTask(RecordSet o){
            id=o.get("stt_id");
            sts_id =o.get("stt_sts_id");
            tas_id =o.get("stt_tas_id");
            label =o.get("stt_label");
            frm_id =o.get("stt_frm_id");
            item =o.get("stt_item");
            auth =o.getBoolean("stt_auth");
            used =o.getBoolean("stt_used");
        }
	
	public void setParent(StfStat p){
	   
	   parent =  p;   
	}
	
	public StfStat getParent(){
	  
	  return parent;
	}

	

}
