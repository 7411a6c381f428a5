/*
 * Handles data access for calculating one indicator. openIndicator reads the indicator joined with
 * its raw-data definition, plus its enabled datasets. getSources and getAvailSources run the
 * indicator's own calc_sql over a date range. save and saveSource upsert a computed item into the
 * per-indicator trend and source tables by trying an update first and inserting when no row
 * matched. The indicator must be set before any table name is built, because table names come from
 * ind.id, and the upsert statements are created on first use and then cached on this instance.
 */
package com.welsarel.ecc;

import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.Indicator;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Time;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class CalcDAO extends ExeDAO {
	Indicator ind;
	String id;
	/**
	 * Set only by openIndicator from the das5_enable flag in the das.config JSON; while false, the
	 * das5 key is written as "*" in every save. If parsing fails, the field keeps its previous
	 * value.
	 */
	boolean validDas5;
	
	/**
	 * Cached upsert statements, built on first use against con and the table names current at that
	 * moment; they are reused for every later save on this instance.
	 */
	JPreparedStatement trend_upstmt;
	JPreparedStatement trend_ipstmt;
	
	JPreparedStatement src_upstmt;
	JPreparedStatement src_ipstmt;
	

	protected CalcDAO(Connection con) { 
		super(con);

	}
	
	protected CalcDAO(Connection con, Indicator ind) throws CalcException { 
		this(con);
		setIndicator(ind);
	}
	
	protected void setIndicator(Indicator ind) {		
		this.ind = ind;
		// A null indicator leaves the previous id unchanged.
		if (ind != null) this.id = ind.id;
	}
	
	
	protected Indicator openIndicator(String id) throws CalcException {
		GlobalConfig gcfg = GlobalConfig.getInstance();
		String das_config = gcfg.getValue("das.config");
		
		try {
			JSONObject obj = (JSONObject)JSONValue.parse(das_config);
			validDas5 = obj.getBoolean("das5_enable");
		} catch(Exception ignore) { }
		
		Indicator ind = null;
		String sql =
				new StringBuffer()
				.append("\n select *  ")
				.append(
						new StringBuilder()
						.append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("ecf_indicator t1 left outer join ")
						.append(GlobalResource.getInstance().getDbOwner()).append("ecc_rawdata t2 ")
						.toString()
				)
				.append("\n on t1.ind_rad_id = t2.rad_id ")
				.append("\n where t1.ind_id = ? ")
				.toString();
		
		
		String [] vals = new String[1];
		vals[0] = id;
		
		DbMgr db = new DbMgr();
		// vals holds only the indicator id, and the dataset query below reuses it.
		Result result = db.query(con, sql, vals);
		
		if (result.isError)
			throw new CalcException("Indicator[" +id+"] open error.", result.getException() );
		
		RecordSet rs = result.getRecordSet();
		// Only the first matching row is used; no row at all raises CalcException.
		if (rs.next()) {
			ind = new Indicator(rs);
		}
		else 
			throw new CalcException("Indicator[" +id+"] Service Repository not found.", result.getException() );
		
		
		sql = 
			new StringBuffer()
			.append("\n select t1.*, t2.* ")
			.append(
					new StringBuilder()
					.append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("ecf_ind_das t1,  ")
					.toString()
			)
			.append(
					new StringBuilder()
					.append("\n        ").append(GlobalResource.getInstance().getDbOwner()).append("ecc_dataset t2")
					.toString()
			)
			.append("\n where t1.ids_das_id = t2.das_id ")
			.append("\n   and ids_used = 1")
			.append("\n   and t1.ids_ind_id = ? ")
			.toString(); 
		
		result = db.query(con, sql, vals);
			
		if (result.isError)
				throw new CalcException("Indicator[" +id+"]' Dataset open error.", result.getException() );
			
			rs = result.getRecordSet();
			int i = 0;
			// Each enabled dataset row linked to the indicator is added to it through addDas.
			while(rs.next()) {
				ind.addDas(rs);
				i++;
			}
		
		return ind;		
	}
	
	/**
	 * Runs calc_sql with two parameters: the start date padded to 000000 and the end date padded
	 * to 235959, so yyyyMMdd inputs cover both whole days. Without an indicator, it returns a
	 * Result carrying an exception instead of throwing.
	 */
	protected Result getSources(String sdate, String edate) {
		Result result = null;
		
		if (ind == null) {
			result = new Result();
			result.setException(new CalcException("Indiction[" +id+"] not setted."));
			return result;
		}
		
		DbMgr db = new DbMgr();
		db.setLogging(true);
		
		String sql = ind.calc_sql;
			
		
		String[] vals = new String[2];
		vals[0] = sdate + "000000";
		vals[1] = edate + "235959";
		
		result = db.queryWrapper(con, sql, vals);

		
		return result;
	}
	
	/**
	 * Runs the same calc_sql but binds four parameters in this order: the start date, the
	 * inclusive day count, and the padded start and end timestamps; the indicator's SQL must
	 * expect that order.
	 */
	protected Result getAvailSources(String sdate, String edate) {
		Result result = null;
		
		if (ind == null) {
			result = new Result();
			result.setException(new CalcException("Indiction[" +id+"] not setted."));
			return result;
		}
		
		String cnt = String.valueOf(getDayCount(sdate, edate));
		
		DbMgr db = new DbMgr();
		
		String sql = ind.calc_sql;
			
			
		String[] vals = new String[4];
		vals[0] = sdate;
		vals[1] = cnt;
		vals[2] = sdate + "000000";
		vals[3] = edate + "235959";
		
		result = db.queryWrapper(con, sql, vals);
		
		return result;
	}
	
	private int getDayCount(String sdate, String edate) {
		Time stm = new Time(sdate);
		Time etm = new Time(edate);
		
		// The millisecond difference is converted to whole days, plus one to count both ends: the
		// same day gives 1, and a three-day span gives 3.
		long gab = (etm.time - stm.time)/1000l/60l/60l/24l + 1l;
		return (int)gab;
	}
	
	
	/**
	 * Deletes the range from the trend table, then the source table, and returns only the trend
	 * row count.
	 */
	protected int delete(String sdate, String edate) throws SQLException, Exception {
		int cnt = deleteTrend(sdate, edate);
		deleteSources(sdate, edate);
		
		return cnt;
	}
	
	
	/**
	 * The update adds each present S value to the stored column, adds 0 for absent ones, and
	 * increments cnt. When no row matches dt and the das keys, it inserts one with absent values
	 * as null and cnt starting at 1. saveSource then always runs. The binding order must match the
	 * column order in the built statements: S00 to S05, then dt (plus mon on insert), then das1
	 * onward.
	 */
	public void save(ComputedItem result) throws SQLException, Exception {
		int cnt = 0;
		JPreparedStatement pstmt = getTrendUpdateStatement();
		int idx = 1;
		for (int i=0; i<MAX_S; i++) { 				
			String atr_id = "S"+_fix(i);
			
			if (result.exists(atr_id)) {
				double val = result.getValue(atr_id);					
				pstmt.setDouble(idx++, val);
			} else {					
				pstmt.setDouble(idx++, 0d);
			}
		}
		
		pstmt.setString(idx++, result.dt);
		
		for (int i=1; i<=Indicator.DAS_CNT; i++)
		{
			// When das5 is disabled, "*" is bound on both update and insert so that later updates
			// find the inserted row.
			if (i==5 && !validDas5) pstmt.setString(idx++, "*");
			else pstmt.setString(idx++, result.getDasVal("das"+i));
		}
		
		cnt = pstmt.executeUpdate();
			
		if (cnt == 0) {
			JPreparedStatement pstmt1 = getTrendInsertStatement();
			int idx1 = 1;
			for (int i=0; i<MAX_S; i++) { 				
				String atr_id = "S"+_fix(i);
				
				if (result.exists(atr_id)) {
					double val = result.getValue(atr_id);					
					pstmt1.setDouble(idx1++, val);
				} else {					
					pstmt1.setString(idx1++, null);
				}
			}
			
			pstmt1.setString(idx1++, result.dt);
			pstmt1.setString(idx1++, result.mon);
			
			for (int i=1; i<=Indicator.DAS_CNT; i++)
			{
				if (i==5 && !validDas5) pstmt1.setString(idx1++, "*");
				else pstmt1.setString(idx1++, result.getDasVal("das"+i));
			}
			
			cnt = pstmt1.executeUpdate();
		}
		
		saveSource(result);
		
	}
	
	/**
	 * Stores presence flags rather than values: "1" for a nonzero S value, and null for a zero or
	 * absent one. The update overwrites the flags, and the row key is dt, src_id and the das
	 * values.
	 */
	public void saveSource(ComputedItem result) throws SQLException, Exception {
		int cnt = 0;
		JPreparedStatement pstmt = getSourceUpdateStatement();
		int idx = 1;
		for (int i=0; i<MAX_S; i++) {
			String atr_id = "S"+_fix(i);
				
			if (result.exists(atr_id)) {
				double val = result.getValue(atr_id);
				if (val == 0d) pstmt.setString(idx++, null);
				else			   pstmt.setString(idx++, "1");
			} else {
				pstmt.setString(idx++, null);
			}
		}
			
		pstmt.setString(idx++, result.dt);
		pstmt.setString(idx++, result.src_id);
			
		for (int i=1; i<=Indicator.DAS_CNT; i++)
		{
			if (i==5 && !validDas5) pstmt.setString(idx++, "*");
			else pstmt.setString(idx++, result.getDasVal("das"+i));
		}
		
		cnt = pstmt.executeUpdate();
		
		if (cnt == 0) {
			JPreparedStatement pstmt1 = getSourceInsertStatement();
			int idx1 = 1;
			for (int i=0; i<MAX_S; i++) {
				String atr_id = "S"+_fix(i);
					
				if (result.exists(atr_id)) {
					double val = result.getValue(atr_id);
					if (val == 0d) pstmt1.setString(idx1++, null);
					else			   pstmt1.setString(idx1++, "1");
				} else {
					pstmt1.setString(idx1++, null);
				}
			}
				
			pstmt1.setString(idx1++, result.dt);
			pstmt1.setString(idx1++, result.mon);
			pstmt1.setString(idx1++, result.src_id);
				
			for (int i=1; i<=Indicator.DAS_CNT; i++)
			{
				if (i==5 && !validDas5) pstmt1.setString(idx1++, "*");
				else pstmt1.setString(idx1++, result.getDasVal("das"+i));
			}
			
			cnt = pstmt1.executeUpdate();
		}	
		
	}
	

	/**
	 * Both table names depend on ind, so setIndicator or openIndicator must come first.
	 */
	protected String getSourceTable() {
		return GlobalResource.getInstance().getDbOwner()+ "edm_src_" + ind.id;
	}

	protected String getTrendTable() {
		return GlobalResource.getInstance().getDbOwner()+  "edm_trend_" + ind.id;
	}
	

	@Override
	protected void beginLogging() {
		System.out.println("> begin.........................................");
	}
	
	
	@Override
	protected void endLogging() {
		System.out.println("> end.........................................");
	}
	
	JPreparedStatement getTrendUpdateStatement() throws SQLException, Exception {
		if (trend_upstmt != null) return trend_upstmt;
		
		// With MAX_S=6, this builds S00= S00 + ? through S05= S05 + ?, then cnt=cnt+1 keyed by dt
		// and each das column; parameters 1 to 6 are the increments, 7 is dt, and 8 onward are the
		// das keys.
		String sql = "update " + getTrendTable() + " set \n";
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "S"+_fix(i) +"= "+"S"+_fix(i)+" + ?";
		}
		sql += "\n";
		
		sql += ", cnt=cnt+1 where dt = ?";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += " and das"+i+ " = ?";
		}

		trend_upstmt = new JPreparedStatement(con, sql, true);
		trend_upstmt.setLogging(false);
		return trend_upstmt;
	}
	
	JPreparedStatement getTrendInsertStatement() throws SQLException, Exception {
		if (trend_ipstmt != null) return trend_ipstmt;
		
		String sql = "insert into " + getTrendTable() + " (\n";
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "S"+_fix(i);
		}
		sql += ", dt, mon, cnt";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += ", das"+i;
		}
		sql += ") \n values (";
		
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "?";
		}
		// cnt is the literal 1, so the insert takes MAX_S + 2 + DAS_CNT parameters.
		sql += ", ?, ?, 1";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += ", ?";
		}
		sql +=")";
		
		trend_ipstmt = new JPreparedStatement(con, sql, true);
		trend_ipstmt.setLogging(false);
		return trend_ipstmt;
	}
	
	JPreparedStatement getSourceUpdateStatement() throws SQLException, Exception {
		if (src_upstmt != null) return src_upstmt;
		
		String sql = "update " + getSourceTable() + " set \n";
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "S"+_fix(i)+"= ?";
		}
		sql += "\n";
		
		// Keyed by both dt and src_id, so each source gets its own row per day and das
		// combination.
		sql += " where dt = ? and src_id = ?";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += " and das"+i+ " = ?";
		}

		src_upstmt = new JPreparedStatement(con, sql, true);
		src_upstmt.setLogging(false);
		return src_upstmt;
	}
	
	JPreparedStatement getSourceInsertStatement() throws SQLException, Exception {
		if (src_ipstmt != null) return src_ipstmt;
		
		String sql = "insert into " + getSourceTable() + " (\n";
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "S"+_fix(i);
		}
		sql += ", dt, mon, src_id";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += ", das"+i;
		}
		sql += ") \n values (";
		
		for (int i=0; i<MAX_S; i++) { 
			if (i>0) sql += ", ";
			sql +=  "?";
		}
		// The three extra parameters are dt, mon and src_id, in the order saveSource binds them.
		sql += ", ?, ?, ?";
		
		for (int i=1; i<=Indicator.DAS_CNT; i++){
			sql += ", ?";
		}
		sql +=")";
		
		src_ipstmt = new JPreparedStatement(con, sql, true);
		src_ipstmt.setLogging(false);
		return src_ipstmt;
	}
	
	protected int deleteTrend(String sdate, String edate) throws Exception  {
		JPreparedStatement pstmt = null;
		int count = 0;
		
		try {
			String sql =
				"delete from " + getTrendTable() + " where  dt between ? and ?";
																	
			pstmt  = new JPreparedStatement(con, sql);
			
			pstmt.setString(1, sdate);
			pstmt.setString(2, edate);
			
			count = pstmt.executeUpdate();

		} finally{
			if (pstmt != null) pstmt.close();
		}
		
		return count;
	}
	
	protected int deleteSources(String sdate, String edate) throws Exception  {
		JPreparedStatement pstmt = null;
		int count = 0;
		
		try {
			String sql =
				"delete from " + getSourceTable() + " where  dt between ? and ?";							
																									
			pstmt  = new JPreparedStatement(con, sql);
			
			pstmt.setString(1, sdate);
			pstmt.setString(2, edate);
			
			count = pstmt.executeUpdate();

		} finally{
			if (pstmt != null) pstmt.close();
		}
		
		return count;
	}

	/**
	 * Pads to two digits, so 3 becomes "03" and 12 stays "12"; with MAX_S=6, this yields column
	 * names S00 to S05.
	 */
	final String _fix(int i) { if (i<10) return "0"+i; return String.valueOf(i); }	
	
	/**
	 * Every statement builder and save loop uses MAX_S, so the SQL and the parameter counts stay
	 * in step if it changes.
	 */
	final int MAX_S = 6;
	final int MAX_R = 10;
	

	
	
}
