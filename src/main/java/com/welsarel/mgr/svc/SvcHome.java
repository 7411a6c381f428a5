/*
 * Reads and writes the business service setup tables, taking the database name from GlobalConfig
 * on every call. Each lookup method runs one query. Some lookups return the raw Result; others
 * copy the rows into String arrays indexed [column][row] for selection lists. Filters come from
 * the Data request map, either as one bound parameter or through a Condition that supplies both
 * extra SQL text and the values to bind. Each write method opens its own TrxContext, runs one or
 * two SvcDAO calls, then commits, or rolls back and logs on failure.
 */
package com.welsarel.mgr.svc;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

/**
 * Has no fields, so one instance can serve any number of calls; every method creates its own DbMgr
 * or TrxContext.
 */
public class SvcHome {
	public SvcHome() {
	}
	
	/**
	 * Builds a two-row array indexed [column][row]: rtnVal[0] holds bsg_id and rtnVal[1] holds
	 * bsg_name for each level-1 group, in bsg_id order.
	 */
	public String[][] getSvcGroupFirstLevelList(Data data) {
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select ").append("\n      bsg_id   ")
		.append("\n     ,bsg_name ")
		.append("\n from ecf_bizsvcgroup ")
		.append("\n where bsg_level = '1' ")
		.append("\n order by bsg_id ")
		.toString();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, null);
		// A failed query does not throw; an empty RecordSet is used instead, so the caller cannot
		// tell an error from a query that matched no rows.
		RecordSet rs = result.isError ? new RecordSet() : 
			result.getRecordSet();
		// Sized from the total row count so the loop below fills every slot; with 3 rows this is
		// new String[2][3], and rtnVal[0][2] gets the third id.
		String rtnVal[][] = new String[2][rs.getTotalCount()];
		int cnt = 0;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("bsg_id");
			rtnVal[1][cnt] = rs.get("bsg_name");
			cnt++;
		}
		return rtnVal;
	}

	/**
	 * Unlike the array-returning lookups, this passes the Result straight through, so the caller
	 * must check isError itself.
	 */
	public Result getSvcGroupSecondLevelList(Data data) {
		// return value
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select t.bsg_id, t.bsg_name ")
		.append("\n from ecf_bizsvcgroup  t ")
		.append("\n where t.bsg_pid = ? ")
		.append("\n   and t.bsg_used = '1' ")
		.append("\n order by t.bsg_name ")
		.toString();
		String vals[] = new String[1];
		// The single ? in the SQL is bound to the bsg_pid request value; the order of vals must
		// match the order of the placeholders.
		vals[0] = data.get("bsg_pid");
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}

	/**
	 * Uses the same column-major layout, with a third row rtnVal[2] carrying bsc_cat_cd, for
	 * services with bsc_used = '1' under the given group.
	 */
	public String[][] getServiceList(Data data) {
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select t.bsc_id, t.bsc_name, t.bsc_cat_cd ")
		.append("\n from ecf_bizservice  t ")
		.append("\n where t.bsc_bsg_id = ? ")
		.append("\n   and t.bsc_used = '1' ")
		.append("\n order by t.bsc_name")
		.toString();
		String vals[] = new String[1];
		vals[0] = data.get("bsc_bsg_id");
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		RecordSet rs = result.isError ? new RecordSet() : 
			result.getRecordSet();
		// Three rows, one per selected column, each as long as the result set.
		String rtnVal[][] = new String[3][rs.getTotalCount()];
		int cnt = 0;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("bsc_id");
			rtnVal[1][cnt] = rs.get("bsc_name");
			rtnVal[2][cnt] = rs.get("bsc_cat_cd");
			cnt++;
		}
		return rtnVal;
	}
	
	/**
	 * Takes no request data; the filter values are fixed in the SQL, so only the table contents
	 * can change the list.
	 */
	public String[][] getEhrCatList() {
		Result result = null;
		String sql = new StringBuffer()
		.append(" select cod_id, cod_name ")
		.append(" from ecf_code t1 ")
		.append(" where cod_cty_id = 'Z02' ")
		.append("   and cod_val = 'ehr' ")
		.append(" order by cod_id ")
		.toString();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, null);
		RecordSet rs = result.isError ? new RecordSet() : 
			result.getRecordSet();
		String rtnVal[][] = new String[2][rs.getTotalCount()];
		int cnt = 0;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("cod_id");
			rtnVal[1][cnt] = rs.get("cod_name");
			cnt++;
		}
		return rtnVal;
	}
	
	/**
	 * Orders tasks first by their activity's act_order and then by tas_order, and returns only
	 * tasks with tas_used = '1' under the one workflow id fixed in the SQL.
	 */
	public String[][] getTaskList(Data data) {
		Result result = null;
		String sql = new StringBuffer()
		.append(" select tas_id, tas_name ")
		.append(" from ewf_task t, ewf_activity t1 ")
		.append(" where t.tas_act_id = act_id  ")
		.append("   and t1.act_wof_id = 'WOF00111' ")
		.append("   and t.tas_used = '1' ")
		.append(" order by t1.act_order, t.tas_order ")
		.toString();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, null);
		RecordSet rs = result.isError ? new RecordSet() : 
			result.getRecordSet();
		String rtnVal[][] = new String[2][rs.getTotalCount()];
		int cnt = 0;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("tas_id");
			rtnVal[1][cnt] = rs.get("tas_name");
			cnt++;
		}
		return rtnVal;
	}
	
/*===========================  EHR  ============================*/
	public Result getEhrList(Data data) {
		// Built with true, and its SQL text is appended after the base query's own where clause;
		// getValues below reads back the values it collected.
		Condition cond = new Condition(true);
		cond.add("t1.bsc_bsg_id", data.get("bsc_bsg_id"));
		cond.add("t1.bsc_id", data.get("bsc_id"));
		
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  t2.bse_id ")
		.append("\n     ,t2.bse_svc_id ")
		.append("\n     ,t1.bsc_name ")
		.append("\n     ,t2.bse_ehr_req_name ")
		.append("\n     ,t2.bse_ehr_mng_name ")
		.append("\n     ,t2.bse_target ")
		.append("\n     ,t2.bse_ehr_req_oid ")
		.append("\n     ,t2.bse_ehr_mng_oid ")
		.append("\n     ,t2.bse_used ")
		.append("\n from ecf_bizservice t1, ecf_bizsvc_ehr t2 ")
		.append("\n where t1.bsc_id     = t2.bse_svc_id ")
		.append(cond.getSQLString())
		.append("\n order by t2.bse_ehr_req_name ")
		.toString();
		
		// Taken from the same cond as the SQL text, so these values line up with the placeholders
		// that text adds.
		String vals[] = cond.getValues();
	
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	
	/**
	 * Mirrors getEhrList for ecf_bizsvc_task_ehr, joined to ecf_bizservice for the service name
	 * and ordered by service id.
	 */
	public Result getTaskEhrList(Data data) {
		Condition cond = new Condition(true);
		cond.add("t1.bsc_bsg_id", data.get("bsc_bsg_id"));
		cond.add("t1.bsc_id", data.get("bsc_id"));
		
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  t2.bst_id ")
		.append("\n     ,t2.bst_svc_id ")
		.append("\n     ,t1.bsc_name ")
		.append("\n     ,t2.bst_ehr_sta ")
		.append("\n     ,t2.bst_act_id ")
		.append("\n     ,t2.bst_tas_id ")
		.append("\n     ,t2.bst_clo_cd ")
		.append("\n     ,t2.bst_sta_cd ")
		.append("\n     ,t2.bst_used ")
		.append("\n from ecf_bizservice t1, ecf_bizsvc_task_ehr t2 ")
		.append("\n where t1.bsc_id     = t2.bst_svc_id ")
		.append(cond.getSQLString())
		.append("\n order by t2.bst_svc_id ")
		.toString();
		
		String vals[] = cond.getValues();
	
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	
/*===========================  ROLE  ============================*/
	public String[][] getOrgList(Data data) {
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  ").append("\n      org_id, org_name   ")
		.append("\n from  ecf_org ")
		.append("\n where org_pid is null ")
		.append("\n order by org_id ")
		.toString();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, null);
		RecordSet rs = result.isError ? new RecordSet() :
			result.getRecordSet();
		// One extra slot for the leading "*" entry. With 4 organizations the arrays have length 5
		// and the database rows fill indexes 1 to 4, which is why cnt starts at 1.
		String rtnVal[][] = new String[2][rs.getTotalCount() + 1];
		rtnVal[0][0] = "*";
		rtnVal[1][0] = "[전체위탁담당]";
		int cnt = 1;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("org_id");
			rtnVal[1][cnt] = rs.get("org_name");
			cnt++;
		}
		return rtnVal;
	}

	public String[][] getOrgList2(Data data) {
		// Built with false, and its text goes directly after the from clause because this query
		// has no where clause of its own; it filters org_pid by the requested org_id.
		Condition cond = new Condition(false);
		cond.add("org_pid", data.get("org_id"));
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  ").append("\n      org_id, org_name   ")
		.append("\n from ecf_org ").append(cond.getSQLString())
		.append("\n order by org_id ")
		.toString();
		String vals[] = cond.getValues();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		RecordSet rs = result.isError ? new RecordSet() :
			result.getRecordSet();
		String rtnVal[][] = new String[2][rs.getTotalCount() + 1];
		rtnVal[0][0] = "*";
		rtnVal[1][0] = "[전체사업담당]";
		int cnt = 1;
		while (rs.next()) {
			rtnVal[0][cnt] = rs.get("org_id");
			rtnVal[1][cnt] = rs.get("org_name");
			cnt++;
		}
		return rtnVal;
	}
	
	
	/**
	 * Adds a third filter on the role's org. Each employee name comes from a scalar subquery, so a
	 * role whose emp_id matches no employee still appears, with a null bsr_emp_name.
	 */
	public Result getRoleList(Data data) {
		Condition cond = new Condition(true);
		cond.add("t1.bsc_bsg_id", data.get("bsc_bsg_id"));
		cond.add("t1.bsc_id", data.get("bsc_id"));
		cond.add("t2.bsr_org_id", data.get("org_id"));
		
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  ")
		.append("\n      t2.bsr_id ")
		.append("\n     ,t2.bsr_svc_id ")
		.append("\n     ,t1.bsc_name ")
		.append("\n     ,t2.bsr_org_id  ")
		.append("\n     ,t2.bsr_org1_id ")
		.append("\n     ,t2.bsr_emp_id  ")
		.append("\n     ,(select emp_name from ecf_employee where emp_id = t2.bsr_emp_id) bsr_emp_name  ")
		.append("\n     ,t2.bsr_type_cd ")
		.append("\n     ,t2.bsr_used ")
		.append("\n from ecf_bizservice t1, ecf_bizsvc_role t2 ")
		.append("\n where t1.bsc_id = t2.bsr_svc_id ")
		.append(cond.getSQLString())
		.append("\n order by bsr_svc_id, bsr_org_id, bsr_org1_id")
		.toString();
		
		String vals[] = cond.getValues();
	
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}

/*===========================  CONFIG  ============================*/
	public Result getConfigList(Data data) {
		Condition cond = new Condition(true);
		cond.add("t1.bsc_bsg_id", data.get("bsc_bsg_id"));
		cond.add("t1.bsc_id", data.get("bsc_id"));
		
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select  ")
		.append("\n      t2.bcc_id ")
		.append("\n     ,t2.bcc_svc_id ")
		.append("\n     ,t1.bsc_name ")
		.append("\n     ,t2.bcc_config  ")
		.append("\n from ecf_bizservice t1, ecf_bizsvc_config t2 ")
		.append("\n where t1.bsc_id     = t2.bcc_svc_id ")
		.append(cond.getSQLString())
		.append("\n order by t2.bcc_id ")
		.toString();
		
		String vals[] = cond.getValues();
	
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	
	public Result getEmpList(Data data) {
		Condition cond = new Condition(false);
		cond.add("emp_id", data.get("emp_id"));
		// The name filter goes through addLike while emp_id goes through add, so the two
		// conditions are built differently.
		cond.addLike("emp_name", data.get("emp_name"));
		
		Result result = null;
		String sql = new StringBuffer()
		.append("\n select t.* ")
		.append("\n     ,(select dpt_name from ecf_dept where dpt_id = emp_dpt_id ) dpt_name  ")
		.append("\n     ,(select org_name from ecf_org  where org_id = emp_org_id ) org_name  ")
		.append("\n from ecf_employee t ")
		.append(cond.getSQLString())
		.append("\n order by emp_name ")
		.toString();
		String vals[] = cond.getValues();
		// database manager
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}

/*===========================  BUSINESS ACTION  ============================*/
	public TrxResult insertEhr(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			// Created inside the try, so if this line fails trx stays null, and the null checks in
			// catch and finally skip rollback and close.
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Delete runs before insert on the same connection, so the new EHR rows replace the
			// old ones and both steps take effect together at commit.
			dao.deleteEhrService(data);
			dao.insertEhr(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			// Rolls back before close runs in finally, undoing the delete if the insert failed;
			// the error is logged and returned inside a TrxResult rather than thrown.
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			// Runs on both success and failure, after the commit or rollback, so the transaction
			// is closed on every path.
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs only the delete step of insertEhr, in its own transaction, with the same error
	 * handling.
	 */
	public TrxResult deleteEhrService(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			dao.deleteEhrService(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult insertTaskEhr(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Same delete-then-insert order as insertEhr, so the task EHR rows are replaced inside
			// one transaction.
			dao.deleteTaskEhrService(data);
			dao.insertTaskEhr(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult deleteTaskEhrService(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Only the delete step of insertTaskEhr; on failure the rollback leaves the existing
			// rows untouched.
			dao.deleteTaskEhrService(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult insertRole(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Same replace pattern for roles: a failure in either deleteRole or insertRole rolls
			// both back.
			dao.deleteRole(data);
			dao.insertRole(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult deleteRole(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Removes roles on their own, committed in a separate transaction.
			dao.deleteRole(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult insertConfig(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Deletes the existing config rows before inserting, so the insert cannot leave the
			// old rows beside the new ones once committed.
			dao.deleteConfig(data);
			dao.insertConfig(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
	
	public TrxResult deleteConfig(Data data) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SvcDAO dao = new SvcDAO(trx.getConnection());
			// Only the delete step of insertConfig, with the same commit, rollback and close
			// handling as the other write methods.
			dao.deleteConfig(data);
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} 
		finally {
			if (trx != null) trx.close();
		}
	}
}
