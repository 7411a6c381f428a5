/*
 * Runs the delay batch's queries on a connection supplied by its caller, creating a new DbMgr for
 * each call and returning its Result unchanged. getSources runs caller-supplied SQL with no
 * parameters. The three employee lookups return distinct employees joined through ecf_bizsvc_role;
 * each matches fewer columns exactly and requires '*' in the rest.
 */
package com.welsarel.bat.delay;

import java.sql.Connection;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;

public class DelayDAO {

	Connection con;

	/**
	 * The connection is neither opened nor closed here; its owner controls commit and closing.
	 */
	protected DelayDAO(Connection con) {
		this.con = con;
	}

	public Result getSources(String sql) {

		Result result = null;

		DbMgr db = new DbMgr();
		result = db.query(con, sql);

		return result;
	}

	/**
	 * Matches service and both organization columns exactly; values bind to the placeholders in
	 * array order.
	 */
	public Result getEmps1(String svc_id, String org_id, String org1_id) {
		Result result = null;

		String sql = new StringBuffer()
			.append( "\n select distinct t1.emp_id, t1.emp_name, t1.emp_email, t1.emp_hphone ")
			.append( "\n from ecf_bizsvc_role t, ")
			.append( "\n      ecf_employee t1 ")
			.append( "\n where t.bsr_emp_id = t1.emp_id  ")
			.append( "\n   and t.bsr_svc_id = ? ")
			.append( "\n   and t.bsr_org_id = ? ")
			.append( "\n   and t.bsr_org1_id = ? ")
			.toString();

		String[] vals = new String[3];
		vals[0] = svc_id;
		vals[1] = org_id;
		vals[2] = org1_id;

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		return result;
	}

	/**
	 * Matches service and org_id exactly and requires the org1 column to hold '*'.
	 */
	public Result getEmps2(String svc_id, String org_id) {
		Result result = null;

		String sql = new StringBuffer()
			.append( "\n select distinct t1.emp_id, t1.emp_name, t1.emp_email, t1.emp_hphone ")
			.append( "\n from ecf_bizsvc_role t, ")
			.append( "\n      ecf_employee t1 ")
			.append( "\n where t.bsr_emp_id = t1.emp_id  ")
			.append( "\n   and t.bsr_svc_id = ? ")
			.append( "\n   and t.bsr_org_id =? ")
			.append( "\n   and t.bsr_org1_id = '*' ")
			.toString();

		String[] vals = new String[2];
		vals[0] = svc_id;
		vals[1] = org_id;

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		return result;
	}

	/**
	 * Matches only the service, with both organization columns stored as '*'.
	 */
	public Result getEmps3(String svc_id) {
		Result result = null;

		String sql = new StringBuffer()
			.append( "\n select distinct t1.emp_id, t1.emp_name, t1.emp_email, t1.emp_hphone ")
			.append( "\n from ecf_bizsvc_role t, ")
			.append( "\n      ecf_employee t1 ")
			.append( "\n where t.bsr_emp_id = t1.emp_id  ")
			.append( "\n   and t.bsr_svc_id = ? ")
			.append( "\n   and t.bsr_org_id = '*' ")
			.append( "\n   and t.bsr_org1_id = '*' ")
			.toString();

		String[] vals = new String[1];
		vals[0] = svc_id;

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		return result;
	}
}
