/*
 * Rebuilds both the monthly and the daily summaries of one indicator for a date range in one
 * transaction. begin opens a connection and builds a SummaryDAO2 and a SummaryDAO2Daily on it,
 * both logging through this executor, then turns auto-commit off. calculate first deletes the rows
 * of every configured dashboard, monthly by yyyyMM and daily by full date, then rebuilds each
 * dashboard in turn. Commit comes only after all dashboards, and any exception rolls everything
 * back.
 */
package com.welsarel.ecc;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;

public class SummaryExecutor2 extends Executor
{
	SummaryDAO2 dao;
	SummaryDAO2Daily ddao;
	public SummaryExecutor2(String id)
	{
		super(id);
	}
	public SummaryExecutor2(String id, String name)
	{
		super(id, name);
	}
	public String calculate(String sdate, String edate)
	{
		log = new StringBuffer();
		info("---------------------------------------------------------");
		info("Summary2[" + this.id + "] summarizing...");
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
			
			info("Summary2[" + this.id + "] deleting...........................");
			rs.reset();
			int i = 0;
			while (rs.next())
			{
				String name = rs.get("dsd_dsh_id");
				// 기간단위는 월이다.
				int cnt = dao.delete(name, sdate.substring(0, 6), edate.substring(0, 6));
				info("Summary2[" + this.id + "/" + name + "]:" + cnt + " deleted."); 
				
				// The daily tables are cleared with the full dates, such as 20050112..20050120,
				// instead of the month prefixes.
				cnt = ddao.delete(name, sdate, edate);
				info("Summary2Daily[" + this.id + "/" + name + "]:" + cnt + " deleted."); 
				i++;
			}
			info("Summary2[" + this.id + "] summarizing........................");
			rs.reset();
			int i1 = 0;
			while (rs.next())
			{
				String name = rs.get("dsd_dsh_id");
				String das_id = rs.get("dsd_das_id");
				String[] das = StringUtil.getArray(das_id, ';');
				// With no das configured, a two-slot array is used with only das[0] set to "das1";
				// das_id keeps its original text for the log lines.
				if (das.length == 0) { das = new String[2]; das[0] = "das1"; }
				
				boolean dsi_used = rs.getBoolean("dsd_dsi_used");
				
				/**
				 sdate가 아니라 월단위로 시작한다.
				 20050101 - 20050112로 들어왔을 때
				 200501**가 월별 요처리 대산이다.
				 **/
				int cnt = dao.summary(sdate.substring(0, 6) + "01", edate, name, das, dsi_used);
				info("Summary2[" + this.id + "/" + name + ":" + das_id + "]:" + cnt + " summarized.");
				
				// summarizeFix
				cnt = dao.summaryFix(sdate.substring(0, 6), edate.substring(0, 6), name);
				info("Summary2[" + this.id + "/" + name + "]:" + cnt + " summarized.");
				
				// The daily steps follow the monthly ones. ddao.summary must precede
				// ddao.summaryFix, which reads the edm_sumrdday_ rows just inserted in this same
				// transaction.
				cnt = ddao.summary(sdate, edate, name, das, dsi_used);
				info("Summary2Daily[" + this.id + "/" + name + ":" + das_id + "]:" + cnt + " summarized.");
				
				// Receives the full dates and takes the contract month from sdate itself.
				cnt = ddao.summaryFix(sdate, edate, name);
				info("Summary2Daily[" + this.id + "/" + name + "]:" + cnt + " summarized.");
				i1++;
			}
			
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
			// Guarded because rs stays null when begin or the lookup failed.
			try {rs.close();} catch (Exception e) {}
			this.end();
			long sec = sw.getElapsed() / 1000;
			
			info("Summary2[" + this.id + "] " + (err ? "failed" : "completed") + ".[Elapsed=" + sec + "sec.]");
		}
		info("---------------------------------------------------------");
		String s = log.toString();
		log = null;
		return s;
	}
	protected void begin() throws CalcException
	{
		this.openConnection();
		
		// Passing this as the executor sends the DAO messages into this run's log.
		dao = new SummaryDAO2(this.con, this.id, this);
		ddao = new SummaryDAO2Daily(this.con, this.id, this);
		
		dao.beginLogging();
		ddao.beginLogging();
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
			ddao.endLogging();
		}
		catch (Exception e)
		{}
		finally
		{
			this.closeConnection();
		}
	}
}
