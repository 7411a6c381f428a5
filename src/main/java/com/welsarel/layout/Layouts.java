/*
 * Fetches layout record sets through the SQL registry of the shared ICE singleton. The no-argument
 * form runs the named query "Layout.DashCIO", and the other form passes its id as the only bind
 * value to "Layout.DashBoards".
 */
package com.welsarel.layout;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Layouts {

	public RecordSet getLayout(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		
		Result result = null;
		
		result = sqls.getResult("Layout.DashCIO");
		
		return result.getRecordSet();
		
	}
	
	public RecordSet getLayout(String id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		
		String str[] = {id};
		
		Result result = null;
		
		result = sqls.getResult("Layout.DashBoards", str);
		
		return result.getRecordSet();
	}
}
