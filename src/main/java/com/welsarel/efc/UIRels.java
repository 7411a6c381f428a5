/*
 * Keeps one shared map of UI relations keyed by id. It is filled from the EFC.UIRelation.All query
 * when the class loads and rebuilt by reset or reload.
 */
package com.welsarel.efc;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class UIRels extends HashMap {
	
	private static UIRels sets = new UIRels();

	private UIRels() {
		init();
	}

	public static UIRels getInstance(){
		return sets;
	}

	
	public void init(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("EFC.UIRelation.All");
		// A query error is logged and leaves the map as it is, which after reset means empty.
		if( result.isError ){
			Log.cfg.err(result.getException());
	        
			return;
		}
		
        RecordSet rs = result.getRecordSet();
        while( rs.next() ){
        	UIRel o = new UIRel(rs);
        	put(o.id, o);
        }
	}
	
	public static synchronized void reset(){
		sets.clear();
		sets.init();
        
	}
    
	public static synchronized void reload(){
        reset();
	}
	
	public UIRel getUIRelation(String id){
		// Locks on the class, as reset does, so a lookup waits for a running rebuild to finish.
		synchronized( UIRels.class ){
			UIRel o = (UIRel)get(id);
			return o ;
		}
	}


}
