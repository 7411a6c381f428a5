/*
 * Reads KPI service settings and source rows through DbMgr queries, and writes computed CalcItem
 * values into a trend table and a source table over one shared Connection. save writes each table
 * with an update first and falls back to an insert when no row matched. The four update and insert
 * statements are prepared on first use and kept in fields for reuse by later calls. delete clears
 * a date range for one kps_id from both tables, whose names come from two overridable methods.
 */
package com.welsarel.bat.kpi;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.Result;

public class KpiEtcDAO {

	
	/**
	 * Shared by every query and by the cached statements; this class never commits or closes it.
	 */
	Connection con;
	/**
	 * Bound as the only parameter of getSvcKpi; the one-argument constructor leaves it unset.
	 */
	String kpi_id;
	
	/**
	 * Each cached statement is built once by its getter on first call and then rebound with new
	 * parameters for every later item.
	 */
	JPreparedStatement	trend_upstmt;
	JPreparedStatement	trend_ipstmt;
	
	JPreparedStatement	src_upstmt;
	JPreparedStatement	src_ipstmt;
	
	protected KpiEtcDAO( Connection con) {
		this.con = con;
	}
	
	protected KpiEtcDAO( Connection con, String kpi_id) {
		this(con);
		this.kpi_id = kpi_id;
	}
	
	
	/**
	 * Returns the service rows of kpi_id joined with the KPI row, skipping services whose kps_used
	 * is not '1', ordered by service id.
	 */
	public Result getSvcKpi() {
		Result result = null;
		
        String sql = new StringBuffer()
                .append("\nselect t.*, t1.* ")
                .append("\n from ekp_kpi_bizsvc t, ekp_kpi t1")
                .append("\n where t.kps_kpi_id = t1.kpi_id")
                
                .append("\n   and t1.kpi_id = ? and t.kps_used = '1' ")
                .append("\n order by t.kps_svc_id")
                .toString();

        String vals[] = new String[1]; 
        vals[0] = kpi_id;
        
        DbMgr db = new DbMgr();
        result  = db.query( con, sql, vals);
        
        return result; 
	}
	
	
	
	/**
	 * Runs caller-supplied SQL whose three placeholders must be service id, start and end, in that
	 * order. The day strings get 000000 and 235959 appended, the first and last times of a day in
	 * hhmmss form, so the whole of edate's day falls inside the range.
	 */
	public Result getSources( String sdate, String edate, String svc_id, String svc_sql) {
		Result result = null;
		
        String vals[] = new String[3]; 
        
        vals[0] = svc_id;
        vals[1] = sdate+"000000";
        vals[2] = edate+"235959";
        
        
        DbMgr db = new DbMgr();
        result  = db.query( con, svc_sql, vals);
        
        return result; 
	}
	
	/**
	 * Same as getSources but with sta_cd bound first, so svc_sql needs four placeholders in that
	 * order.
	 */
	public Result getKpi003Sources( String sdate, String edate, String svc_id,String sta_cd,String svc_sql) {
		Result result = null;
		
        String vals[] = new String[4]; 
        
        vals[0] = sta_cd;
        vals[1] = svc_id;
        vals[2] = sdate+"000000";
        vals[3] = edate+"235959";
        
        
        DbMgr db = new DbMgr();
        result  = db.query( con, svc_sql, vals);
        
        return result; 
	}
	
	
	
	
	
	/**
	 * Trend first, then source; a failure in saveTrend throws before saveSource runs.
	 */
	protected void save( CalcItem item) throws Exception
	{
		saveTrend( item);
		saveSource( item);
		
	}
	
	/**
	 * Binding order is the same for update and insert: three values, mon, cat_cd, then the five
	 * keys dt, kps_id, svc_id, das01, das02. The update adds to the stored sums, so a stored s01
	 * of 5 with cnt 3 plus an item s01 of 2 leaves 7 and 4.
	 */
	protected void saveTrend( CalcItem item) throws Exception
	{
		int				cnt   = 0;
		JPreparedStatement	pstmt = null;
		pstmt = getTrendUpdateStatement();
		int idx = 1;
		pstmt.setDouble( idx++, item.s01);
		pstmt.setDouble( idx++, item.s02);
		pstmt.setDouble( idx++, item.s03);

		pstmt.setString( idx++, item.mon);
		pstmt.setString( idx++, item.cat_cd);

		pstmt.setString( idx++, item.dt);
		pstmt.setString( idx++, item.kps_id);
		pstmt.setString( idx++, item.svc_id);
		pstmt.setString( idx++, item.das01);
		
		pstmt.setString( idx++, item.das02);
		cnt = pstmt.executeUpdate();
		
		
		// No row matched the five keys, so a new row is inserted with cnt set to 1 by the SQL.
		if ( cnt == 0 ) {
			pstmt = getTrendInsertStatement();
			int idx1 = 1;
			pstmt.setDouble( idx1++, item.s01);
			pstmt.setDouble( idx1++, item.s02);
			pstmt.setDouble( idx1++, item.s03);

			pstmt.setString( idx1++, item.mon);
			pstmt.setString( idx1++, item.cat_cd);

			pstmt.setString( idx1++, item.dt);
			pstmt.setString( idx1++, item.kps_id);
			pstmt.setString( idx1++, item.svc_id);
			pstmt.setString( idx1++, item.das01);
			
			pstmt.setString( idx1++, item.das02);
			cnt = pstmt.executeUpdate();
		}
	} 

	/**
	 * Unlike saveTrend, the update overwrites the values with the item's s01() to s03() strings
	 * instead of adding to them.
	 */
	protected void saveSource( CalcItem item) throws Exception 	{
		
		// Items without a source id write no source row.
		if ( item.src_id== null || item.src_id.equals("") ) return;
		
		
		
		int					cnt   = 0;
		JPreparedStatement	pstmt = null;
	
	
		pstmt = getSourceUpdateStatement();
		int idx = 1;
		pstmt.setString( idx++, item.s01());
		pstmt.setString( idx++, item.s02());
		pstmt.setString( idx++, item.s03());

		pstmt.setString( idx++, item.mon);
		pstmt.setString( idx++, item.cat_cd);

		pstmt.setString( idx++, item.dt);
		pstmt.setString( idx++, item.kps_id);
		pstmt.setString( idx++, item.svc_id);
		pstmt.setString( idx++, item.das01);
		
		pstmt.setString( idx++, item.das02);
		// src_id and kps_id are the update's key (KPI003 and KPI004 share the table); src_id is
		// also the insert's last column.
		pstmt.setString( idx++, item.src_id);
		pstmt.setString( idx++, item.kps_id);
		cnt = pstmt.executeUpdate();
	
		// The insert has eleven placeholders, one fewer than the update, because kps_id is not
		// repeated as a key.
		if ( cnt == 0 ) {
			pstmt = getSourceInsertStatement();
			int idx1 = 1;
			pstmt.setString( idx1++, item.s01());
			pstmt.setString( idx1++, item.s02());
			pstmt.setString( idx1++, item.s03());

			pstmt.setString( idx1++, item.mon);
			pstmt.setString( idx1++, item.cat_cd);

			pstmt.setString( idx1++, item.dt);
			pstmt.setString( idx1++, item.kps_id);
			pstmt.setString( idx1++, item.svc_id);
			pstmt.setString( idx1++, item.das01);
			
			pstmt.setString( idx1++, item.das02);
			pstmt.setString( idx1++, item.src_id);
			cnt = pstmt.executeUpdate();
		}
		
	}

	
	
	
	/**
	 * Returns only the trend row count; the count from deleteSources is dropped.
	 */
	protected int delete(String sdate, String edate, String kps_id) throws SQLException, Exception {
		
		int cnt = deleteTrend( sdate, edate, kps_id);
		deleteSources( sdate, edate, kps_id);
		
		return cnt;
		
	}
	
	/**
	 * sdate and edate are compared as given, with no time suffix added as in getSources.
	 */
	protected int deleteTrend( String sdate, String edate, String kps_id) throws Exception {
		
		JPreparedStatement	pstmt = null;
		int 				count = 0;
	
		try {
			String sql = new StringBuilder("delete from ").append( getTrendTable())
		    			.append(" where  dt between ? and ? and kps_id = ?").toString();
			
			pstmt = new JPreparedStatement( con, sql);

			pstmt.setString( 1, sdate);
			pstmt.setString( 2, edate);
			pstmt.setString( 3, kps_id);
			
			count = pstmt.executeUpdate();


		} finally {
			if ( pstmt != null ) pstmt.close();
		}

		return count;
	}	

	protected int deleteSources( String sdate, String edate, String kps_id) throws Exception {
		
		JPreparedStatement	pstmt = null;
		int 				count = 0;
	
		try {
			String sql = new StringBuilder("delete from ").append( getSourceTable())
		    			.append(" where  dt between ? and ? and kps_id = ?").toString();
			
			pstmt = new JPreparedStatement( con, sql);

			pstmt.setString( 1, sdate);
			pstmt.setString( 2, edate);
			pstmt.setString( 3, kps_id);
			
			count = pstmt.executeUpdate();


		} finally {
			if ( pstmt != null ) pstmt.close();
		}

		return count;
	}	
	
	
	
	/**
	 * The delete, insert and update SQL all take their table names from these two methods, so a
	 * subclass override redirects all of them.
	 */
	protected String getSourceTable()
	{
		return "ekp_src_kpietc";
	}
	
	protected String getTrendTable()
	{
		return "ekp_trend_kpietc";	
	}

	
	JPreparedStatement getTrendInsertStatement() throws SQLException, Exception
	{
		if ( trend_ipstmt!= null ) return trend_ipstmt;
		
		
		// cnt is a literal 1 in the values list, so the first save of a key counts once and later
		// updates add 1.
		String sql = new StringBuilder( "insert into ").append( getTrendTable()).append( " (")
						.append("s01, s02, s03, cnt,mon,cat_cd,    dt,  kps_id, svc_id, das01, das02) ")
						.append("\nvalues( ?,?,?,1,?, ?,   ?,?,?,?,?)").toString();
		
		trend_ipstmt = new JPreparedStatement( con, sql, true);
		return trend_ipstmt;
	}
	
	
	JPreparedStatement getTrendUpdateStatement() throws SQLException, Exception
	{
		if ( trend_upstmt != null ) return trend_upstmt;
		
		String sql = new StringBuilder("update ").append( getTrendTable())
						.append(" ")
						.append("\nset s01 = s01 + ?, s02 = s02 + ?, s03 = s03 + ?, cnt = cnt+1, mon = ?,  cat_cd = ? ")
						.append("\nwhere dt =? and kps_id = ? and svc_id = ? and das01 = ? and das02 = ?")
						.toString();	
		
		trend_upstmt = new JPreparedStatement( con, sql, true);
		return trend_upstmt;
	}
	
	
	JPreparedStatement getSourceInsertStatement() throws SQLException, Exception
	{
		if ( src_ipstmt != null ) return src_ipstmt;
		
		String sql = new StringBuilder( "insert into ").append( getSourceTable()).append( " (")
						.append("s01, s02, s03, mon,cat_cd,    dt,  kps_id, svc_id, das01, das02, src_id) ")
						.append("\nvalues(?,?,?,?, ?,   ?, ?,?,?,?,?)").toString();
		
		src_ipstmt = new JPreparedStatement( con, sql, true);
		return src_ipstmt;
	}
	
	
	JPreparedStatement getSourceUpdateStatement() throws SQLException, Exception
	{
		if ( src_upstmt != null ) return src_upstmt;
		
		String sql = new StringBuilder("update ").append( getSourceTable())
						.append(" ")
						.append("\nset s01 = ?, s02 = ?, s03 = ?,  mon = ?,  cat_cd = ?, dt = ?, kps_id =?, svc_id = ?, das01=?, das02 = ? ")
						.append("\nwhere src_id = ? and kps_id = ?")
						.toString();	
		
		src_upstmt = new JPreparedStatement( con, sql, true);
		return src_upstmt;
	}

}
