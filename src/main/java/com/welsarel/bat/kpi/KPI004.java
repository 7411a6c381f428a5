/*
 * Computes a KPI in batch: for each configured service it reads source rows in a date range,
 * judges each row as on time or late against a deadline, and writes the results through the DAO.
 * calc(sdate, edate) opens the connection and DAO, loads the service list with initSvcs, then runs
 * the per-service calc for every service that is not invalid, and closes the connection in its
 * finally block. Each service runs in its own transaction: begin turns off auto-commit, and the
 * per-service calc commits or rolls back. open must run before initSvcs, because initSvcs uses the
 * dao that open creates.
 */
package com.welsarel.bat.kpi;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

public class KPI004 extends Collector {
  boolean batch;

  /**
   * Service configurations appended by initSvcs in the order the lookup returns them; calc walks
   * this list in that order.
   */
  List svcs = new ArrayList();
  KpiEtcDAO dao;

  public KPI004(String id){
    super(id);
  }
  
	/**
	 * Batch entry point used by main: stores the properties, marks the run as batch, starts a
	 * fresh log buffer, then runs the normal calculation.
	 */
	public void calc(String sdate, String edate, HashMap prop) {
		this.prop = prop;
		this.batch = true;
		this.log = new StringBuffer();
		calc(sdate, edate);
	}

  public void calc(String sdate, String edate) {
    info("----------------------------------------------------------------------------------");
    info("KPI[" + id + "] calculating... ["+sdate+" - "+edate+"]");
    info("----------------------------------------------------------------------------------");
    
    StopWatch sw = new StopWatch();
    try{

      open();
      initSvcs();
      
      // The try encloses the whole loop, so an exception from one service ends the loop and
      // services later in the list are not calculated in this run; the catch below only logs it.
      for(int i = 0; i < svcs.size(); i++){
        SvcKpi svc = (SvcKpi)svcs.get(i);
        if(svc.invalid()) continue;
        calc(sdate, edate, svc);
      }

    }catch(Exception e){
      err(getClass()+" collect error.", e);
    }finally{
      long sec = sw.getElapsed() /1000;
      info("KPI[" + id + "] collected. [Elapsed="+sec+"sec.]");
      end();
    }

  }
  
  /**
   * Recomputes one service for the range. Existing results are deleted only after the source query
   * returns rows, so an empty source leaves earlier results in place. Items flagged as exceptions
   * are logged and skipped, the rest are saved, and everything is committed once at the end. Any
   * failure rolls back the whole service and is rethrown to the caller.
   */
  protected void calc(String sdate, String edate, SvcKpi svc) throws Exception{
    StopWatch sw = new StopWatch();
    String svc_id = svc.svc_id;
    int src_cnt = 0;
    int save_cnt = 0;
    boolean err = false;
    RecordSet rs = null;
    try{
      begin();
     
      info("----------------------------------------------------------------------------------");
      info("KPI[" + id + ":"+svc_id+"] calculating...");
      
      // get source

      Result r = dao.getSources(sdate, edate, svc_id, svc.sql);
      if(r.isError) throw r.getException();
      rs = r.getRecordSet();
      if(rs.getRowCount() == 0){
        info("... Source :0");
        return;
      }
      
      //delete calc_table
      
      int cnt = dao.delete(sdate, edate, svc.id);
      info("KPI[" + id + ":"+svc_id+"] deleting.............................." + cnt + " deleted.");
          
      int i = 0;
      while(rs.next()){
        src_cnt++;
        CalcItem item = svc.calc(svc.id, rs);
        
        if(item.isExcept){
          debug(identy() + "["+i+"] : " + item.getExceptMessage());
        }else{
          dao.save(item);
          save_cnt++;
        }
        i++;
      }
      
      commit();
      
    }catch(Exception e){
      rollback();
      err = true;
      throw e;
    }finally{

      try{
        // rs is still null if the source query failed; the empty catch absorbs that, so the
        // summary line below is still logged.
        rs.close();
      }catch(Exception e){}

      long sec = sw.getElapsed() /1000;
      info("KPI[" + id + ":"+svc_id + "] " + (err ? "failed" : "completed") +". Source:[" + src_cnt + "], Save:["+save_cnt+"] [Elapsed="+sec+"sec.]");
    }
  }
  
  /**
   * One service's calculation settings, read from one row of the joined service/KPI lookup.
   */
  class SvcKpi{
    public String svc_id;
    public String kpi_id;
    public String id;
    public String sql;
    public String sdtCol;
    public String edtCol;
    public String ddtCol;
    public String type;
    public int time;
    

    boolean invalid;
    public SvcKpi(RecordSet rs){
      id = rs.get("kps_id");
      kpi_id = rs.get("kps_id");
      svc_id = rs.get("kps_svc_id");
      sql = rs.get("kps_cfg_sql");
      sdtCol = rs.get("kps_calc_sdt");
      edtCol = rs.get("kps_calc_edt");
      ddtCol = rs.get("kps_calc_ddt");
      type = rs.get("kps_calc_type");
      time = rs.getInt("kps_calc_time");

      // Each setting prefers the service-level kps_ column and falls back to the KPI-level kpi_
      // column when the service value is not valid.
      if(!rs.valid("kps_cfg_sql")) sql = rs.get("kpi_cfg_sql");
      if(!rs.valid("kps_calc_sdt")) sdtCol = rs.get("kpi_calc_sdt");
      if(!rs.valid("kps_calc_edt")) edtCol = rs.get("kpi_calc_edt");
      if(!rs.valid("kps_calc_ddt")) ddtCol = rs.get("kpi_calc_ddt");
      if(!rs.valid("kps_calc_type")) type = rs.get("kpi_calc_type");
      if(!rs.valid("kps_calc_time")) time = rs.getInt("kpi_calc_time");
      
      // A service with no calculation type is marked invalid and skipped by calc.
      invalid = type.equals("");
    }
    
    protected boolean invalid(){
      return invalid;
    }

    /**
     * Builds a deadline from the start column: for type Day it moves to the last time of that day
     * and adds time days, otherwise it adds time hours. The row counts as on time when its close
     * time is at or before the deadline. Example: hour type with time 4 and start 10:00 gives a
     * 14:00 deadline, so a close at 13:30 yields s01=1, s02=0, s03=1 and a close at 14:30 yields
     * 0, 1, 1.
     */
    protected CalcItem calc(String kps_id, RecordSet rs){
      CalcItem item = null;

      item = new CalcItem(rs);
      item.setKpsID(kps_id);
      
      //계산식 구현
      String sdt = rs.get(sdtCol);
      String edt = rs.get(edtCol);
      
      // A row with no close time returns early with only an exception message set and no counts.
      if(edt.equals("")){
        item.setExceptMessage( "Close DT is null.");
        return item;
      }

      long dtime = 0, etime = 0;
      Time stm = new Time(sdt);
      if(type.equals("Day")){
        stm.setLastTimeOfDay();
        stm.addDay(time);
      }else{
        stm.addHour(time);
      }
      Time etm = new Time(edt);
     
      etime = etm.getTime();
      dtime = stm.getTime();
      
      debug(item.src_id + "[DX] ==> "+etm.fm_ldttm()+" : " +stm.fm_ldttm() + " -   (" + ((etime <= dtime) ? "O" : "X")+") "+ time + " : S:" + sdt +",E:"+ edt);
      
      // s03 is 1 in both branches, so it counts every judged row, while s01 and s02 split them
      // into on time and late.
      if(etime <= dtime){
        item.s01 = 1;
        item.s02 = 0;
        item.s03 = 1;
      }else{
        item.s01 = 0;
        item.s02 = 1;
        item.s03 = 1;
      }
      return item;

    }
  }
  
  
  /**
   * Builds one SvcKpi per row of the DAO's service lookup; must run after open.
   */
  public void initSvcs(){
    Result r = dao.getSvcKpi();
    // A failed lookup is logged and leaves svcs empty, and the run then does nothing.
    if(r.isError){
      err(getClass()+" service KPI lookup error.", r.getException());
      return;
    }
    RecordSet rs = r.getRecordSet();
    int i = 0;
    while(rs.next()){
      SvcKpi o = new SvcKpi(rs);
      this.svcs.add(o);
      i++;
    }
  }
  
  protected void open() throws Exception{
    openConnection();
    this.dao = new KpiEtcDAO(con, id);
  }
  
  /**
   * Turning off auto-commit makes each service's delete and saves commit or roll back together; a
   * failure here is rethrown as CalcException.
   */
  protected void begin() throws Exception{
    try{
      con.setAutoCommit(false);
    }catch(Exception e){
      throw new CalcException("Connection.setAutoCommit(false) : " + e);
    }
  }
  
  protected void end(){
    closeConnection();
  }


  /**
   * Command-line entry that needs at least three arguments, routes logs to stdout, disables
   * statement logging, then runs the batch overload. Exceptions are printed rather than rethrown.
   */
  public static void main(String[] args) {
    if (args.length < 3) {
      System.out.println("Usage : java com.welsarel.bat.kpi.KPI004 S-Date E-Date Conf-file");
      System.exit(1);
    }

    Log.cfg = new StdoutLogWrapper("cfg");
    Log.sql = new StdoutLogWrapper("sql");
    Log.bat = new StdoutLogWrapper("bat");
    JPreparedStatement.setLogDisabled();

    String sdate = args[0];
    String edate = args[1];
    String conf_file = args[2];

    try {
    	
    	KPI004 kpi = new KPI004("KPI004");
  		String[] opts = kpi.getOpts(args);
  		HashMap prop = FileUtil.loadProperties(opts[2]);
  		kpi.calc(opts[0], opts[1], prop);
  		
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
    }

  }
}
