/*
 * Summarises a per-id trend table into a named dashboard table over a date range. summary sums s00
 * to s05 and cnt of edm_trend_<id> per mon and dt, and optionally per a grouping column, then
 * inserts the sums tagged with id. delete removes that id's rows for a date range, and
 * getDshResult reads the ecc_dash_das rows stored for an id. Every statement runs on the
 * connection passed in, and the id is set only by the two-argument constructor.
 */
package com.welsarel.ecc;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class SummaryDAO extends ExeDAO {
	String id;
	public SummaryDAO(Connection con) { super(con); }
	public SummaryDAO(Connection con, String id) throws CalcException { this(con);  this.id = id; }
	@Override
	protected void setConnection(Connection con) { this.con = con; }
	
	/**
	 * Stored as das when dsi_used is false, so all rows of one mon and dt fall into a single
	 * group.
	 */
	String empty = "*"; // ALL
	
	protected int summary(String sdate, String edate, String name, String das, boolean dsi_used) throws SQLException, Exception {
		
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// name, id and das are concatenated into the SQL text, and only the two dates are
			// bound. With dsi_used false, both the select and the group by use the constant '*',
			// so rows of the same mon and dt with different das values become one summed row.
			String sql = new StringBuffer()
			
			.append("\n insert into " + GlobalResource.getInstance().getDbOwner() + "edm_dash_" + name + "(mon, dt, das_id, ind_id, s00, s01, s02, s03, s04, s05, cnt) ")
			.append("\n select mon, dt, das, '" + id + "' ind_id, s00, s01, s02, s03, s04, s05, cnt ")
			.append("\n from ( ")
			.append("\n   select  mon, dt, " + (dsi_used ? das : "'"+empty+"'") + " das, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,  ")
			.append("\n           sum(cnt) cnt ")
			.append("\n   from " + GlobalResource.getInstance().getDbOwner() + "edm_trend_" + id + " t1 ")

			.append("\n   where t1.dt between ? and ? ")	
			.append("\n   group by mon, dt" + (dsi_used ? "," + das : ",'"+empty+"'"))
			.append("\n ) t ")
		
			.toString();
			
			pstmt = new JPreparedStatement(con, sql, true);
			int idx = 1;
			
			pstmt.setString(idx++, sdate);
			pstmt.setString(idx++, edate);
			
			count = pstmt.executeUpdate();
			
		} finally {
			if (pstmt != null) pstmt.close();
		}
		return count;
	}
	
	protected Result getDshResult(String id) {
		Result result = null;
		
		DbMgr db = new DbMgr();
		
		String sql = "select t.* from " + GlobalResource.getInstance().getDbOwner() + "ecc_dash_das t where dsd_ind_id = ?";
		
		String[] vals = new String[1];
		vals[0] = id;
		
		result = db.query(con, sql, vals);
		
		return result;
	}
	
	protected String getTable(String name) {
		return GlobalResource.getInstance().getDbOwner() + "edm_dash_" + name;
	}
	
	/**
	 * Pads values below 10 with a leading zero, so 7 gives 07 and 12 stays 12.
	 */
	final String _fix(int i) {
		if(i < 10)
			return "0" + i;
		else
			return String.valueOf(i);
	}
	
	@Override
	protected void beginLogging() { System.out.println("> begin........................................."); };
	
	@Override
	protected void endLogging() { System.out.println("> end........................................."); };
	
	protected int delete(String name, String sdate, String edate) throws Exception  {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Deletes only the rows of this DAO's id whose dt lies within the inclusive range.
			String sql = "delete from " + this.getTable(name) + " where  dt between ? and ? and ind_id = ? ";
			
			pstmt = new JPreparedStatement(con, sql);
			
			pstmt.setString(1, sdate);
			pstmt.setString(2, edate);
			pstmt.setString(3, id);
			
			
			count = pstmt.executeUpdate();
			
			return count;
		} finally {
			if (pstmt != null) pstmt.close();
		}
	}
	
	final int MAX_S = 6;
	final int MAX_R = 10;
}
