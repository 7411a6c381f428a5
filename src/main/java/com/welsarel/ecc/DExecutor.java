/*
 * Runs one summarising batch on a single connection with auto-commit off. It deletes and rebuilds
 * the dashboard rows from each indicator's trend table, then deletes and recomputes the total rows
 * with DDAO.summary, and commits. Any exception outside the per-indicator loop rolls back all of
 * that work. Messages are collected in log and returned as text.
 */
package com.welsarel.ecc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.StopWatch;

//------------------------------------------------------------
// Executor
//------------------------------------------------------------

public class DExecutor extends TExecutor {

	public DExecutor(){
		super();
	}
	
	/**
	 * The id is passed on to DDAO, which turns "SLA" into one contract type code and anything else
	 * into the other.
	 */
	public DExecutor(String id) {
		this.id = id;
	}

	public DExecutor(String id, String name) {
		this(id);
		this.name = name;
	}

	/**
	 * Null until begin runs, so every DDAO call in calculate must follow begin.
	 */
	DDAO ddao = null;
	
	@Override	
	protected void begin() throws CalcException {

		openConnection();
		
		ddao = new DDAO(con, id, this);
		dao = new TDAO(con, id, this);
		
		ddao.beginLogging();
		
		try {
			// The deletes and inserts only take effect together at commit().
			con.setAutoCommit(false);
		} catch (Exception e) {
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}		
		
	}

	@Override
	protected String calculate(String sdate, String edate, String ctr_term) {
		
		log = new StringBuffer();		

		info("---------------------------------------------------------");
		info("DExecutor["+id+"] summarizing...");
		info("---------------------------------------------------------");
		
		int cnt = 0;
		StopWatch sw = new StopWatch();

		RecordSet rs = null;
		boolean err = false;
		
		try {
			// 1. begin
			begin();
			// 2. delete dash data
			cnt = ddao.deleteDash(sdate, edate);
			// 3. insert dash data for each indicator
			Sqls sqls = ICE.getInstance().sqls();
			Result r = sqls.getResult("ESL.Ind.All");
		
			rs = r.getRecordSet();
	
			int i = 0;
			while ( rs.next() )
			{	
				String ind_id = rs.get("ind_id");
	
				// A failing indicator is logged and skipped, and the batch goes on; its dashboard
				// rows for the range have already been deleted.
				try {
					cnt = ddao.insertDash(sdate, edate, ind_id);
				} catch ( Exception e ){
					Log.biz.err("DExcutro :"+ind_id+":"+e);
				}
					
				i++;
			}
	
			// 4. insert total data
			cnt = ddao.deleteTotal(sdate, edate);
			// Cuts the dates to month strings, so dates shorter than six characters throw here and
			// the batch is rolled back.
			cnt = ddao.summary(sdate.substring(0,6), edate.substring(0,6), ctr_term);
			
			// 5. final commit
			commit();
			
		} catch (Exception e) {
			rollback();
			err(getClass()+" summarizing error.",e) ;
			err = true;
		} finally {

			// Any exception is swallowed, including when rs was never assigned because begin
			// failed.
			try {rs.close();} catch ( Exception e ) {}
			
			end();

			long sec = sw.getElapsed() / 1000;
			
			info("DExecutor["+id+"] "+(err?"failed":"completed")+".[Elapsed=" + sec + "sec.]");
		}
		info("---------------------------------------------------------");
		 
		// Returns the collected messages and drops the buffer.
		String s = log.toString();		
		log = null;
		return s;
	}
	
	@Override
	protected void end()  {
		// A failure in endLogging is ignored, and the connection is closed in every case.
		try {
			ddao.endLogging();
		} catch ( Exception be ) {
			
		} finally {
			
			closeConnection();
		}
	}
	
	
}
