/*
 * Runs one summary pass for an indicator over a date range inside a single transaction. begin
 * opens the connection, builds a SummaryDAO on it and turns auto-commit off. calculate then
 * deletes and rebuilds the summaries of every dashboard configured for the indicator, and end
 * closes the connection. Any failure rolls back all deletes and inserts together. Messages collect
 * in the inherited log buffer and are returned as text.
 */
package com.welsarel.ecc;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;

public class SummaryExecutor extends Executor
{
	SummaryDAO dao;
	public SummaryExecutor(String id)
	{
		super(id);
	}
	public SummaryExecutor(String id, String name)
	{
		super(id, name);
	}
	/**
	 * The dashboard rows are walked twice, so all deletes for the range happen before any summary
	 * is written. The log text is returned whether the run failed or not.
	 */
	public String calculate(String sdate, String edate)
	{
		log = new StringBuffer();
		info("---------------------------------------------------------");
		info("Summary[" + this.id + "] summarizing...");
		info("---------------------------------------------------------");
		StopWatch sw = new StopWatch();
		RecordSet rs = null;
		boolean err = false;
		try
		{
			this.begin();
			
			Result r = dao.getDshResult(this.id);
			if (r.isError)
			{
				throw new CalcException("Summary[" + this.id + "] init failed.", r.getException());
			}
			rs = r.getRecordSet();
			
			info("Summary[" + this.id + "] deleting...........................");
			// reset rewinds the record set so that each pass sees every dashboard row.
			rs.reset();
			int i = 0;
			while (rs.next())
			{
				String name = rs.get("dsd_dsh_id");
				
				int cnt = dao.delete(name, sdate, edate);
				
				info("Summary[" + this.id + "/" + name + "]:" + cnt + " deleted."); 
				i++;
			}
			info("Summary[" + this.id + "] summarizing........................");
			rs.reset();
			int i1 = 0;
			while (rs.next())
			{
				String name = rs.get("dsd_dsh_id");
				String das_id = rs.get("dsd_das_id");
				// Only the first ';'-separated id is passed on ("a;b" gives "a"); with none
				// configured, "das1" is used.
				String[] das = StringUtil.getArray(das_id, ';');
				
				if (das.length == 0) das_id = "das1";
				else das_id = das[0];
				
				boolean dsi_used = rs.getBoolean("dsd_dsi_used");
				
				int cnt = dao.summary(sdate, edate, name, das_id, dsi_used);
				
				info("Summary[" + this.id + "/" + name + ":" + das_id + "]:" + cnt + " summarized.");
				i1++;
			}
			
			// Committed once, after every dashboard is done.
			this.commit();
		}
		catch (Exception e)
		{
			this.rollback();
			err(this.getClass() + " summarizing error.", e);
			err = true;
		}
		finally
		{
			// rs is still null if begin or the dashboard lookup failed, so its close is guarded.
			try {rs.close();} catch (Exception e) {}
			this.end();
			// Whole seconds only; 1999 ms shows as 1.
			long sec = sw.getElapsed() / 1000;
			
			info("Summary[" + this.id + "] " + (err ? "failed" : "completed") + ".[Elapsed=" + sec + "sec.]");
		}
		info("---------------------------------------------------------");
		String s = log.toString();
		log = null;
		return s;
	}
	protected void begin() throws CalcException
	{
		this.openConnection();
		
		dao = new SummaryDAO(this.con, this.id);
		
		dao.beginLogging();
		
		try
		{
			this.con.setAutoCommit(false);
		}
		catch (Exception e)
		{
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}
	protected void end()
	{
		try
		{
			dao.endLogging();
		}
		catch (Exception e)
		{}
		finally
		{
			this.closeConnection();
		}
	}
}
