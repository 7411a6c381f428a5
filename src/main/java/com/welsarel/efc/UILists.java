/*
 * Holds the list definitions read by the EFC.UIList.All query, keyed by id, and reloads them when
 * sync is called.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class UILists extends AList implements IBean {


	protected UILists(Sqls sqls){
		init(sqls);
	}
	
	/**
	 * A failed query leaves the lists as they were and gives false.
	 */
	public boolean init(Sqls sqls){
		Result result = sqls.getResult("EFC.UIList.All");
		if( result.isError )
			return false;
		
		// The entries are cleared only after a successful query, so an error keeps the previous
		// entries.
		this.clear();
		RecordSet rs = result.getRecordSet();
		while( rs.next() ){
			UIList2 o = new UIList2(rs);
			add(o.id, o);
		}
		return true;
	}
	
	public UIList2 getUIList(String id){
		return (UIList2)get(id);
	}
	
	public void sync(){
		Sqls sqls = ICE.getInstance().sqls();
		if( !init(sqls) ){
			Log.cfg.info(getClass().getName()+" reload failed.");
			return;
		}
        Log.cfg.info(getClass().getName()+" reloaded.");
	}
	
	@Override
	public void put(String id, Object obj){
		Object o = get(id);
		if( o == null )			
			add (id, obj);
		else
			super.put(id, obj);
	}
}
