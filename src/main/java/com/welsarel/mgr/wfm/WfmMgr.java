/*
 * Reads and writes workflow-map and activity-flow records. Each read method takes the shared Sqls
 * from the ICE singleton and runs a named query, bound either by a Condition built from Data
 * fields or by a positional String array. Each write method opens its own TrxContext on the
 * database named by GlobalConfig, begins it, hands its connection to a new WfmMgrDAO, commits, and
 * wraps the DAO's count in a TrxResult. Any Exception rolls the transaction back, is logged
 * through Log.sql, and is returned inside a TrxResult rather than thrown. The context is closed in
 * finally, and the class keeps no fields, so calls share no state.
 */
package com.welsarel.mgr.wfm;

import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.SQLException;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class WfmMgr
{
	/**
	 * Builds a Condition from wfm_id and passes it to the named query inside an AList under the
	 * key "cond".
	 */
	public Result getWfmaps( Data data )
	{
		ICE			ice	= ICE.getInstance();
		Sqls 		sqls = ice.sqls();
		Condition 	cond = new Condition( false );
		
		cond.add("wfm_id", data.get("wfm_id"));
		
		AList alist = new AList();
		alist.add("cond", cond);
		Result result = sqls.getResult( "MGR.WFM.Wfmaps", alist );

		return result;
	}
	/**
	 * Binds wfm_id as the only positional value of the activity-flow query for one map.
	 */
	public Result getWfmapActFlows( String wfm_id )
	{
		ICE   ice  = ICE.getInstance();
		String[] fixedBind = { wfm_id };
		
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult( "MGR.WFM.Wfmap.ActFlows", fixedBind );
		
		return  result;
	}

	public Result getActFlow( String wof_id, String atf_id )
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// The bind order is atf_id then wof_id, the reverse of the parameter order, and it must
		// match the placeholders of the named query.
		String[] fixedBind = { atf_id, wof_id };
		Result result = sqls.getResult( "MGR.WFM.Workflow.ActFlow", fixedBind );
		return result;
	}

	/**
	 * Filters by two columns taken from Data: ent_id goes to atf_ent_id and wof_id goes to
	 * atf_wof_id.
	 */
	public Result getActFlows( Data data ) 
	{
		ICE 		ice = ICE.getInstance();
		Sqls 		sqls = ice.sqls();
		Condition 	cond = new Condition( false );
		
		cond.add("atf_ent_id", data.get("ent_id"));
		cond.add("atf_wof_id", data.get("wof_id"));
		
		AList alist = new AList();
		alist.add("cond", cond);
		
		Result result = sqls.getResult( "MGR.WFM.Workflow.ActFlows", alist );
		return result;
	}

	public Result getAtfActs( Data data )
	{
		String wof_id = data.get("wof_id");
		String atf_id = data.get("atf_id");
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// Same positional order as getActFlow: atf_id first, then wof_id.
		String[] fixedBind = { atf_id, wof_id };
		Result result = sqls.getResult( "MGR.WFM.ActFlow.Acts", fixedBind );
		return result;
	}
	public Result getAtfAct( Data data )
	{
		String wof_id = data.get("wof_id");
		String atf_id = data.get("atf_id");
		String act_id = data.get("act_id");
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// act_id sits between atf_id and wof_id, so the third placeholder receives wof_id.
		String[] fixedBind = { atf_id, act_id, wof_id };
		Result result = sqls.getResult( "MGR.WFM.ActFlow.Act", fixedBind );
		return result;
	}
	public Result getAtfTasks( Data data )
	{
		String atf_id = data.get("atf_id");
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// Only atf_id is bound; wof_id and act_id in data are ignored here.
		String[] fixedBind = { atf_id };
		Result result = sqls.getResult( "MGR.WFM.ActFlow.Tasks", fixedBind );
		return result;
	}
	public Result getActTasks( Data data )
	{
		String atf_id = data.get("atf_id");
		String act_id = data.get("act_id");
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// act_id is bound twice, so the query has three placeholders and the second and third both
		// take it; for atf_id "F1" and act_id "A2" the array is {"F1","A2","A2"}.
		String[] fixedBind = { atf_id, act_id, act_id };
		Result result = sqls.getResult( "MGR.WFM.ActFlow.Act.Tasks", fixedBind );
		return result;
	}
	/**
	 * Updates a workflow map from data in one transaction and returns the DAO's row count, or the
	 * exception if the update failed.
	 */
	public TrxResult modifyWfmap( Data data )
	{		
		TrxContext 	trx = null;
		int 		count = 0;
		
		try
		{
			// A new context per call; begin must come before getConnection is handed to the DAO so
			// the DAO's statements run inside this transaction.
			trx = new TrxContext ( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyWfmap( data );
			
			// Commit runs only after the DAO returns, so a failure inside the DAO is rolled back
			// with nothing committed.
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			// trx is still null if the TrxContext constructor threw, so rollback is guarded.
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			// The error is returned rather than rethrown, so callers must inspect the TrxResult to
			// tell success from failure.
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			// Runs after either return, so the context is closed on success and failure alike.
			if ( trx != null ) trx.close();
		}
	}

	/**
	 * Writes the ordered list of activity flows for one map from the parallel arrays atf_id and
	 * wma_order.
	 */
	public TrxResult modifyWfmAtfs( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			String wfm_id = data.get("wfm_id");
			String[] atf_id = data.getArray("atf_id");
			String[] wma_order = data.getArray("wma_order");
			// Both rows are replaced right after, so each row keeps the length of its own array;
			// with atf_id {"A","B"} and wma_order {"1","2"}, column 0 pairs "A" with "1". A null
			// atf_id throws here and is returned through the Exception handler.
			String[][] arr = new String[2][atf_id.length];
			arr[0] = atf_id;
			arr[1] = wma_order;
			
			count = dao.modifyWfmAtfs( wfm_id, arr );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}
	}

	/**
	 * Updates one activity flow from data inside its own transaction.
	 */
	public TrxResult modifyActFlow( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyActFlow( data );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}

	/**
	 * Updates activity-flow fields from data; the DAO decides which keys it reads.
	 */
	public TrxResult modifyAtfFields( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyAtfFields( data );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}

	/**
	 * Updates a single activity of a flow from data and returns the DAO's count.
	 */
	public TrxResult modifyAtfAct( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyAtfAct( data );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}

	/**
	 * Passes all of data to the DAO in one transaction, so its changes commit or roll back
	 * together.
	 */
	public TrxResult modifyAtfActAll( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyAtfActAll( data );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}

	/**
	 * Updates activity fields from data under the same commit-or-rollback pattern.
	 */
	public TrxResult modifyAtfActFields( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			count = dao.modifyAtfActFields( data );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}
	// ----------------------------------------------------------------
	// Deleting
	// ----------------------------------------------------------------
	public TrxResult deleteWfmap( Data data )
	{
		TrxContext 	trx = null;
		int 		count = 0;
		
		try
		{
			trx = new TrxContext ( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			// Only wfm_id is taken from data and passed to the DAO.
			String wfm_id = data.get("wfm_id");
			count = dao.deleteWfmap( wfm_id );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}
	}
	/**
	 * Deletes one activity of a flow, identified by entity, workflow, flow and activity ids.
	 */
	public TrxResult deleteAtfAct( Data data )
	{
		TrxContext 	trx = null;
		int 		count = 0;
		
		try
		{
			trx = new TrxContext ( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			String ent_id = data.get("ent_id");
			String wof_id = data.get("wof_id");
			String atf_id = data.get("atf_id");
			// The activity id is read from the key "ata_act_id", not "act_id" as in the other
			// methods.
			String act_id = data.get("ata_act_id");
			count = dao.deleteAtfAct( ent_id, wof_id, atf_id, act_id );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}
	}
	/**
	 * Writes the task list of one activity in a single transaction, so the whole array commits or
	 * rolls back together.
	 */
	public TrxResult modifyAtfTasks( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			String ent_id = data.get("ent_id");
			String wof_id = data.get("wof_id");
			String atf_id = data.get("atf_id");
			String act_id = data.get("act_id");
			// All values of tas_id are passed on as one array; an empty array reaches the DAO
			// unchanged.
			String[] tas_id = data.getArray("tas_id");
			
			count = dao.modifyAtfTasks( ent_id, wof_id, atf_id, act_id, tas_id );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}
	
	/**
	 * Deletes activity flows matched by entity, workflow and flow id and returns the DAO's count.
	 */
	public TrxResult deleteActFlows( Data data )
	{
		TrxContext trx = null;
		int count = 0;
		
		try 
		{
			trx = new TrxContext( GlobalConfig.getInstance().getDbName() );
			trx.begin();
			WfmMgrDAO dao = new WfmMgrDAO( trx.getConnection() );
			
			String ent_id = data.get("ent_id");
			String wof_id = data.get("wof_id");
			String atf_id = data.get("atf_id");
			// The three ids go to the DAO in the order ent_id, wof_id, atf_id.
			count = dao.deleteActFlows( ent_id, wof_id, atf_id );
			
			trx.commit();

			return new TrxResult( count );
		}
		catch ( SQLException e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		catch ( Exception e )
		{
			if ( trx != null ) trx.rollback();
			Log.sql.err( e );
			return new TrxResult( e );
		}
		finally
		{
			if ( trx != null ) trx.close();
		}		
	}

}
