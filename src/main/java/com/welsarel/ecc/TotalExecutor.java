/*
 * Runs the total summarizing batch for one id: calculate goes through begin, deletes and rebuilds
 * the totals for the yyyyMM range in one transaction, commits or rolls back, and returns the run's
 * log text. begin picks the DAO by id, and end logs and closes the connection.
 */
package com.welsarel.ecc;

import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StopWatch;

public class TotalExecutor extends Executor
{
	public TotalExecutor(String id)
	{
		super(id);
	}
	/**
	 * Set by begin and used by calculate and end, so begin must run first.
	 */
	TotalDAO dao;

	protected String calculate(String sdate, String edate)
	{
		log = new StringBuffer();
		info("---------------------------------------------------------");
		info("Total["+id+"] summarizing...");
		info("---------------------------------------------------------");
		StopWatch sw = new StopWatch(); 
		RecordSet rs=null;
		boolean err = false;
		try
		{
			begin();
			info("Total["+id+"] deleting...........................");
			int cnt = dao.delete(sdate.substring(0,6),edate.substring(0,6));
			info("Total["+id+"]:"+cnt+" deleted.");
			info("Total["+id+"] summarizing........................");
			cnt = dao.summary(sdate.substring(0,6),edate.substring(0,6));
			info("Total["+id+"]:"+cnt+" summarized.");
			commit();
		}
		catch(Exception e)
		{
			// Rolling back also undoes the delete, so a failed run keeps the previous totals.
			rollback();
			err(getClass()+" summarizing error.", e);
			err = true;
		}
		finally
		{
			try { rs.close(); }catch(Exception e){}
			end();
			long sec = sw.getElapsed()/1000;
			info("Total["+id+"] "+((err)?"failed":"completed")+".[Elapsed="+sec+"sec.]");
		}
		info("---------------------------------------------------------");
		String s = log.toString();
		log = null;
		return s;
	}

	protected void begin() throws CalcException
	{
		openConnection();
		// SLA selects TotalSLADAO; every other id is summarized over the opm tables by
		// TotalOPMDAO.
		if(id.equals("SLA")) 
			dao = new TotalSLADAO(con, id, this);
		else
			dao = new TotalOPMDAO(con, id, this);
		dao.beginLogging();
		try
		{
			// Auto-commit is off, so the delete and the summary are committed or rolled back
			// together.
			con.setAutoCommit(false);
		}catch(Exception sqe){
			throw new CalcException("Connection.setAutoCommit(false) : "+sqe);             
		}
	}  

	protected void end() 
	{
		try
		{
			dao.endLogging();
		}catch(Exception sqe){
		}
		finally
		{
			closeConnection();
		}
	}
}
