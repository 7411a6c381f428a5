/*
 * Computes a point-score KPI in one transaction. It reads this KPI's configuration row by id and
 * runs its kpi_cfg_sql as the source query for the date range. It then deletes stored results for
 * the range and saves one item per valid source row, with s01 set to the row's point and s02 set
 * to 1. Any failure rolls back the whole run and is logged, not rethrown, and the connection is
 * closed in finally.
 */
package com.welsarel.bat.kpi;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

public class KPI002 extends Collector
{
	boolean batch;

	KpiDAO dao;

	public KPI002(String id)
	{
		super(id);
	}

	// parameters are not checked here; the caller is expected to validate them.
	public void calc(String sdate, String edate, HashMap prop)
	{
		this.prop = prop;
		this.batch = true;

		this.log = new StringBuffer();

		{
			calc(sdate, edate);
		}
	}

	public void calc(String sdate, String edate)
	{
		info("----------------------------------------------------------------------------------");
		info("KPI[" + id + "] calculating... [" + sdate + " - " + edate + "]");
		info("----------------------------------------------------------------------------------");

		StopWatch sw = new StopWatch();

		try
		{
			open();

			// One transaction covers the delete and every save, so a failure on any row undoes
			// them all.
			begin();

			Result k_r = dao.getKpi(id);
			// Query errors here are thrown, so the run is rolled back and reported.
			if (k_r.isError)
				throw new CalcException("KPI[" + id + "] config query error.");
			if (!k_r.isError)
			{
				RecordSet k_rs = k_r.getRecordSet();
				// Only the first configuration row is used; if there is none, nothing is deleted
				// or saved and the empty transaction is committed.
				if (k_rs.next())
				{
					Result r = dao.getSources(sdate, edate, k_rs.get("kpi_cfg_sql"));
					if (r.isError)
						throw new CalcException("KPI[" + id + "] source query error.");

					if (!r.isError)
					{
						RecordSet rs = r.getRecordSet();

						calc(sdate, edate, rs);
					}
				}
			}

			commit();
		} catch (Exception e)
		{
			rollback();

			err(this.getClass() + " collect error.", e);
		} finally
		{
			long sec = sw.getElapsed() / 1000;

			info("KPI[" + id + "] collected. [Elapsed=" + sec + "sec.]");

			end();
		}
	}

	protected void calc(String sdate, String edate, RecordSet rs) throws Exception
	{
		// An empty source returns before the delete, which keeps the results already stored for
		// the range.
		if (rs.getRowCount() == 0)
		{
			info("... Source :0");
			return;
		}

		int cnt = dao.delete(sdate, edate);
		info("KPI[" + id + "] deleting.............................." + cnt + " deleted.");

		int src_cnt = 0;
		int save_cnt = 0;
		int i = 0;
		while (rs.next())
		{
			src_cnt ++;

			CalcItem item = new CalcItem(rs);

			// The point value is stored as a double score. s02 starts at 0 on each new item, so +=
			// 1 always leaves 1 and counts the row once.
			item.s01 = rs.getLong("point");
			item.s02 += 1;

			System.out.println(""+i+":"+item.s01);

			// Items that the CalcItem constructor marked as exceptions, for a bad date or an empty
			// service id, are logged and skipped.
			if (item.isExcept)
			{
				debug( identy() + "["+i+"] : " + item.getExceptMessage() );
			}
			else
			{
				dao.save(item);
				save_cnt ++;
			}
			i++;
		}
	}

	protected void open() throws Exception
	{
		this.openConnection();

		dao = new KpiDAO(con, id);
	}
	protected void begin() throws Exception
	{
		// transaction begin
		try
		{
			con.setAutoCommit(false);
		} catch (Exception e)
		{
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}
	protected void end()
	{
		this.closeConnection();
	}

	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("Usage : java com.welsarel.bat.kpi.KPI002 S-Date E-Date Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		try
		{
			KPI002 kpi = new KPI002("KPI002");

			String [] opts = kpi.getOpts(args);

			HashMap prop = FileUtil.loadProperties(opts[2]);

			kpi.calc(opts[0], opts[1], prop);
		} catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
}
