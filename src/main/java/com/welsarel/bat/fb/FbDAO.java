/*
 * Loads the active feedback definitions, which are the ecf_feedback rows whose fbk_used is '1',
 * over the connection given by the caller.
 */
package com.welsarel.bat.fb;

import java.sql.Connection;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;

public class FbDAO 
{
	Connection con;
	//-----------------------------------------------------------------------------
	protected FbDAO(Connection con)
	{
		this.con = con;
	}
	//-----------------------------------------------------------------------------
	public Result getFeedbacks()
	{
		Result result = null;
		String sql = 
		"\nselect * "
		+ "\n from ecf_feedback t "
		+ "\n where t.fbk_used = '1'  "
		;
		DbMgr db = new DbMgr();
		// The Result is returned unchecked, so callers must test isError themselves.
		result = db.query(con, sql);
		return result;
	}
}
