/*
 * Database access for KPI batch calculations: reads service and KPI configuration and source rows,
 * and writes results into two per-KPI tables named from kpi_id. The trend table sums counts per
 * key, and the source table holds one row per source id. save writes an item to both tables using
 * update-then-insert, and delete clears a range from both before a recalculation. The four upsert
 * statements are prepared lazily on first use and cached for reuse across items, while delete
 * statements are built and closed per call. All work runs on the connection passed in, so
 * transaction control stays with the caller.
 */
package com.welsarel.bat.kpi;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.Result;

public class KpiDAO {
  Connection con;
  /**
   * Used both as the bind value in getSvcKpi and as the suffix of both table names; the
   * one-argument constructor leaves it null.
   */
  String kpi_id;
  
  /**
   * Cached upsert statements, created on first use by the getters below and then reused for every
   * saved item.
   */
  JPreparedStatement trend_upstmt;
  JPreparedStatement trend_ipstmt;
  JPreparedStatement src_upstmt;
  JPreparedStatement src_ipstmt;
  

  protected KpiDAO(Connection con){
    this.con = con;
  }

  protected KpiDAO(Connection con, String kpi_id){
    this(con);
    this.kpi_id = kpi_id;
  }

  /**
   * Returns the active (kps_used = '1') service rows for this KPI, joined with the KPI's own row
   * and ordered by service id, so each row carries both kps_ and kpi_ columns.
   */
  public Result getSvcKpi(){
    Result result = null;
    String sql = new StringBuffer()
      .append("\nselect t.*, t1.* ")
      .append("\n from ekp_kpi_bizsvc t, ekp_kpi t1")
      .append("\n where t.kps_kpi_id = t1.kpi_id")
      .append("\n   and t1.kpi_id = ?    and t.kps_used = '1' ")
      .append("\n order by t.kps_svc_id")
      .toString();

    String[] vals = {this.kpi_id};

    DbMgr db = new DbMgr();
    result = db.query(con, sql, vals);
    return result;
  }

  /**
   * Looks up a single KPI row by the id passed in, not by the kpi_id field.
   */
  public Result getKpi(String kpi_id){
    Result result = null;
    String sql = new StringBuffer()
      .append("\nselect  t1.* ")
      .append("\n from  ekp_kpi t1")
      .append("\n where t1.kpi_id = ?     ")
      .toString();

    String[] vals = {kpi_id};

    DbMgr db = new DbMgr();
    result = db.query(con, sql, vals);
    return result;
  }

  /**
   * Runs the caller's SQL with three values in order: service id, sdate with 000000 appended, and
   * edate with 235959 appended, which widens date-only bounds to the start and end of those days.
   * The SQL has to take exactly those three placeholders in that order.
   */
  public Result getSources(String sdate, String edate, String svc_id, String svc_sql){
    Result result = null;

    String[] vals = {
      svc_id, sdate+"000000", edate+"235959"
    };
    DbMgr db = new DbMgr();
    result = db.query(con, svc_sql, vals);
    return result;
  }

  /**
   * Binds only the raw sdate and edate, with no time suffix, so the SQL takes two placeholders.
   */
  public Result getSources(String sdate, String edate, String svc_sql){
    Result result = null;
 
    String[] vals = {
      sdate, edate
    };
    DbMgr db = new DbMgr();
    result = db.query(con, svc_sql, vals);
    return result;
  }

  /**
   * Trend before source; both use the same connection, so the caller's commit or rollback covers
   * both writes.
   */
  protected void save(CalcItem item) throws Exception{
    saveTrend(item);
    saveSource(item);
  }

  /**
   * Adds the item's s01..s03 to the trend row matching dt, svc_id, das01 and das02 and increments
   * its cnt; if no row matched, it inserts one with cnt 1. Example: two items with the same key
   * and s01 of 1 and 0 leave s01 = 1 and cnt = 2.
   */
  protected void saveTrend(CalcItem item) throws Exception{
    int idx, cnt;
    cnt = 0;

    JPreparedStatement pstmt = getTrendUpdateStatement();
    idx = 1;
    // Bind order follows the statement: three increments, mon and cat_cd in the set clause, then
    // the four key columns of the where clause.
    pstmt.setDouble(idx++, item.s01);
    pstmt.setDouble(idx++, item.s02);
    pstmt.setDouble(idx++, item.s03);
    pstmt.setString(idx++, item.mon);
    pstmt.setString(idx++, item.cat_cd);

    pstmt.setString(idx++, item.dt);
    pstmt.setString(idx++, item.svc_id);
    pstmt.setString(idx++, item.das01);
    pstmt.setString(idx++, item.das02);

    cnt = pstmt.executeUpdate();
    if(cnt == 0){
      JPreparedStatement pstmt1 = getTrendInsertStatement();
      idx = 1;
      pstmt1.setDouble(idx++, item.s01);
      pstmt1.setDouble(idx++, item.s02);
      pstmt1.setDouble(idx++, item.s03);
      pstmt1.setString(idx++, item.mon);
      pstmt1.setString(idx++, item.cat_cd);

      pstmt1.setString(idx++, item.dt);
      pstmt1.setString(idx++, item.svc_id);
      pstmt1.setString(idx++, item.das01);
      pstmt1.setString(idx++, item.das02);

      cnt = pstmt1.executeUpdate();
    }
  }

  /**
   * Items without a src_id are not written here. Otherwise the row for src_id is overwritten with
   * the item's values, or inserted when none exists; nothing accumulates, so saving the same
   * src_id twice keeps the last values.
   */
  protected void saveSource(CalcItem item) throws Exception{
    if(item.src_id == null || item.src_id.equals("")){
      return;
    }
    int cnt = 0;

    int idx;
    JPreparedStatement pstmt = getSourceUpdateStatement();
    idx = 1;
    // The source table receives the counts through the item's string accessors, while the trend
    // statements bind the s01..s03 fields as doubles.
    pstmt.setString(idx++, item.s01());
    pstmt.setString(idx++, item.s02());
    pstmt.setString(idx++, item.s03());
    pstmt.setString(idx++, item.mon);
    pstmt.setString(idx++, item.cat_cd);

    pstmt.setString(idx++, item.dt);
    pstmt.setString(idx++, item.svc_id);
    pstmt.setString(idx++, item.das01);
    pstmt.setString(idx++, item.das02);
    pstmt.setString(idx++, item.src_id);

    cnt = pstmt.executeUpdate();
    if(cnt == 0){
      JPreparedStatement pstmt1 = getSourceInsertStatement();

      idx = 1;
      pstmt1.setString(idx++, item.s01());
      pstmt1.setString(idx++, item.s02());
      pstmt1.setString(idx++, item.s03());
      pstmt1.setString(idx++, item.mon);

      pstmt1.setString(idx++, item.cat_cd);

      pstmt1.setString(idx++, item.dt);
      pstmt1.setString(idx++, item.svc_id);
      pstmt1.setString(idx++, item.das01);
      pstmt1.setString(idx++, item.das02);
      pstmt1.setString(idx++, item.src_id);

      cnt = pstmt1.executeUpdate();
    }
  }

  /**
   * Returns only the trend deletion count; the source deletion count is discarded.
   */
  protected int delete(String sdate, String edate, String svc_id) throws SQLException, Exception{
    int cnt = deleteTrend(sdate, edate, svc_id);
    deleteSources(sdate, edate, svc_id);

    return cnt;
  }

  protected int delete(String sdate, String edate) throws SQLException, Exception{
    int cnt = deleteTrend(sdate, edate);
    deleteSources(sdate, edate);

    return cnt;
  }

  /**
   * The bounds are bound exactly as given and compared to dt with between, which includes both
   * ends.
   */
  protected int deleteTrend(String sdate, String edate, String svc_id) throws Exception{
    JPreparedStatement pstmt = null;
    int count = 0;
    try{
      String sql = new StringBuilder()
        .append("delete from ")
          .append(getTrendTable())
        .append(" where  dt between ? and ? and svc_id = ?")
        .toString();

      pstmt = new JPreparedStatement(con, sql);
      pstmt.setString(1, sdate);
      pstmt.setString(2, edate);
      pstmt.setString(3, svc_id);

      count = pstmt.executeUpdate();

    }finally{
      if(pstmt != null) pstmt.close();
    }
    return count;
  }

  protected int deleteTrend(String sdate, String edate) throws Exception{
    JPreparedStatement pstmt = null;
    int count = 0;
    try{
      String sql = new StringBuilder()
        .append("delete from ")
          .append(getTrendTable())
        .append(" where  dt between ? and ?")
        .toString();

      pstmt = new JPreparedStatement(con, sql);
      pstmt.setString(1, sdate);
      pstmt.setString(2, edate);

      count = pstmt.executeUpdate();

    }finally{
      if(pstmt != null) pstmt.close();
    }
    return count;
  }
  protected int deleteSources(String sdate, String edate, String svc_id) throws Exception{
    JPreparedStatement pstmt = null;
    int count = 0;
    try{
      String sql = new StringBuilder()
        .append("delete from ")
          .append(getSourceTable())
        .append(" where  dt between ? and ? and svc_id = ?")
        .toString();
      pstmt = new JPreparedStatement(con, sql);
      pstmt.setString(1, sdate);
      pstmt.setString(2, edate);
      pstmt.setString(3, svc_id);
      count = pstmt.executeUpdate();
    }finally{
      if(pstmt != null) pstmt.close();
    }
    return count;
  }

  protected int deleteSources(String sdate, String edate) throws Exception{
    JPreparedStatement pstmt = null;
    int count = 0;
    try{
      String sql = new StringBuilder()
        .append("delete from ")
          .append(getSourceTable())
        .append(" where  dt between ? and ? ")
        .toString();
      pstmt = new JPreparedStatement(con, sql);
      pstmt.setString(1, sdate);
      pstmt.setString(2, edate);
      count = pstmt.executeUpdate();
    }finally{
      if(pstmt != null) pstmt.close();
    }
    return count;
  }

  /**
   * Table names are formed by appending kpi_id, so it must be set for these to name the per-KPI
   * tables.
   */
  protected String getSourceTable(){
    return "ekp_src_"+this.kpi_id;
  }

  protected String getTrendTable(){
    return "ekp_trend_"+this.kpi_id;
  }

  /**
   * The insert supplies cnt as the literal 1, leaving nine placeholders in the same order as the
   * update's binds.
   */
  JPreparedStatement getTrendInsertStatement() throws SQLException, Exception{

    if(trend_ipstmt != null) return trend_ipstmt;
    //트렌드
    //trend - TrendInsertStatement
    String sql = new StringBuilder()
    .append("insert into ").append(getTrendTable()).append(" (")
      .append("s01, s02, s03, ").append("cnt,").append("mon,").append("cat_cd,")
      .append("    dt,  svc_id, das01, das02")
    .append(") ")
    .append("\nvalues(?,?,?,1,?, ?,   ?,?,?,?)")
    .toString();
    
    trend_ipstmt = new JPreparedStatement(con, sql, true);

    return trend_ipstmt;
  }

  /**
   * Each call adds to the stored counts instead of replacing them, which is what lets several
   * items with one key sum into one trend row.
   */
  JPreparedStatement getTrendUpdateStatement() throws SQLException, Exception{

    if(trend_upstmt != null) return trend_upstmt;

    //trend - TrendUpdateStatement
    String sql = new StringBuilder()
    .append("update ").append(getTrendTable()).append(" ")
        .append(
        "\nset s01 = s01 + ?, s02 = s02 + ?, s03 = s03 + ?, " +
        "cnt = cnt+1, mon = ?, " +
        " cat_cd = ? ")
    .append(
    "\nwhere dt =? and svc_id = ? and das01 = ? and das02 = ?")
    .toString();

    trend_upstmt = new JPreparedStatement(con, sql, true);
    return trend_upstmt;
  }
  
	JPreparedStatement getSourceInsertStatement()
			throws SQLException, Exception {

		if (src_ipstmt != null)
			return src_ipstmt;

		// IndividialSource - SourceInsertStatement
		String sql = new StringBuilder().append("insert into ").append(
				getSourceTable()).append(" (").append(
				"s01, s02, s03, mon," + "cat_cd,")
				.append("    dt,  svc_id, das01, das02, src_id").append(") ")
				.append("\nvalues(?,?,?,?, ?,   ?,?,?,?,?)").toString();
		src_ipstmt = new JPreparedStatement(con, sql, true);

		return src_ipstmt;
	}	
	
  /**
   * Keyed only on src_id, and it rewrites the key columns too, so a source row can move to a
   * different dt or service.
   */
  JPreparedStatement getSourceUpdateStatement() throws SQLException, Exception{

    if(src_upstmt != null) return src_upstmt;

    //IndividialSource - SourceUpdateStatement
    String sql = new StringBuilder()
    .append("update ").append(getSourceTable()).append(" ")
        .append(
        "\nset s01 = ?, s02 = ?, s03 = ?,  mon = ?, " +
        "" +
        " cat_cd = ?, dt = ?, svc_id = ?, das01=?, das02 = ? ")
    .append("\nwhere src_id = ?")
    .toString();

    src_upstmt = new JPreparedStatement(con, sql, true);
    return src_upstmt;
  }

}
