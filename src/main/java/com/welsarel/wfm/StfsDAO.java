/*
 * Runs the three named status-flow queries through the Sqls registry held by the ICE singleton and
 * hands back each Result unchanged. Stfs.init calls them in a fixed order: flows, then stats, then
 * tasks. That order matters because each later level links its rows to parents already loaded by
 * the earlier call.
 */
package com.welsarel.wfm;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.Result;

/**
 * Status Flows Data Access Object. 
 * DB를 access한다.
 *
 */
public class StfsDAO {
	/**
	 * Holds no state, so each call builds a fresh lookup and a throwaway instance is enough.
	 */
	public StfsDAO() {}
	
	/******************************************
	 * Status Flows API
	 ******************************************/
	/** StatFlows Query */
	public Result getStatFlows() {
		ICE ice = ICE.getInstance();
    	Sqls sqls = ice.sqls();
    	Result result = sqls.getResult("WFM.Stf.StatFlows");
    	return result;
	}
	
	/** StfStats Query */
	public Result getStfStats() {
		ICE ice = ICE.getInstance();
    	Sqls sqls = ice.sqls();
    	Result result = sqls.getResult("WFM.Stf.StfStats");
    	return result;
	}
	
	/** StfTasks Query */
	public Result getStfTasks() {
		ICE ice = ICE.getInstance();
    	Sqls sqls = ice.sqls();
    	Result result = sqls.getResult("WFM.Stf.StfTasks");
    	return result;
	}
}
