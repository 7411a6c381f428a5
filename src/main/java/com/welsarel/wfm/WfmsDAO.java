/*
 * Runs the named queries that supply Wfms with its rows, each through the Sqls registry of the ICE
 * instance. Each Result is returned unchanged, so error checks are left to the caller. The six
 * methods taking ent_type bind it as the query argument, and the five without it run their query
 * with no argument.
 */
package com.welsarel.wfm;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.Result;

public class WfmsDAO
{

	public Result getWFEntities(String ent_type)
	{
		// ICE and its Sqls are fetched on every call rather than held in a field of the DAO.
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.WFEntities", ent_type);
		return result;
	}

	public Result getWorkflows(String ent_type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Workflows", ent_type);
		return result;
	}

	public Result getActivities(String ent_type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Activities", ent_type);
		return result;
	}

	public Result getTasks(String ent_type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Tasks", ent_type);
		return result;
	}

	public Result getForms(String ent_type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Forms", ent_type);
		return result;
	}

	public Result getControls(String ent_type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Controls", ent_type);
		return result;
	}

	/**
	 * From here on, the queries take no entity type.
	 */
	public Result getWfmaps()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.Wfmaps");
		return result;
	}
	public Result getActFlows()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.ActFlows");
		return result;
	}
	public Result getWfmapActFlows()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// Rows of this query link act flows to maps; Wfms reads atf_id and wma_wfm_id from each
		// one.
		Result result = sqls.getResult("WFM.Wfmap.ActFlows");
		return result;
	}
	public Result getAFActs()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.AFActs");
		return result;
	}
	public Result getAFTasks()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("WFM.AFTasks");
		return result;
	}

}
