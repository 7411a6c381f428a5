/*
 * Keeps one shared set of statistics reports read by the EFC.UIStat.All query, keyed by id.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class UIStats {
	private static UIStats stats = new UIStats();
	
	public static UIStats getInstance(){
		return stats;
	}
	
	public static synchronized void reset(){
		// The old instance's items are cleared and set to null, so code still holding it gets null
		// from getStat, while getInstance returns the newly loaded instance.
		if( UIStats.stats != null )
			stats.clear();
		UIStats.stats = new UIStats();
	}
	
	private UIStats(){
		init();
	}
	
	protected AList items;
	
	protected void init(){
		items = new AList();
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		
		Result r = sqls.getResult("EFC.UIStat.All");
		// On a query error the set stays empty.
		if( r.isError )
			return;		
		RecordSet rs = r.getRecordSet();
        
		int i=0;
		while( rs.next() ){
			UIStat item = new UIStat(rs);
			items.add(item.id, item);
			i++;
		}
	}

	public UIStat getStat(String id){
		AList current = items;
		if(current == null)
			return null;
		return (UIStat)current.get(id);
	}

	
	protected void clear(){
		if( items != null )
			items.clear();
		items = null;
	}
	
	public void put(String id, Object obj){
		Object o = items.get(id);
		if( o == null )			
			items.add (id, obj);
		else
			items.put(id, obj);
	}
	
}
