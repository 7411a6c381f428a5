/*
 * Computes an on-time KPI for each service configuration through KpiEtcDAO. Each configuration
 * row, keyed by kps_id, supplies a source query, a status code passed to that query, the start and
 * close column names, a calc type and a duration. For every valid configuration the run deletes
 * the results stored under that kps_id for the range. It then scores each source row as closed on
 * time or late against the start plus the duration, saves it and commits. A failure rolls back
 * that configuration and ends the run, and earlier commits are kept.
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

public class KPI003 extends Collector
{
	boolean batch;

	/**
	 * Filled by initSvcs from the configuration query; it is appended to and never cleared.
	 */
	List svcs = new ArrayList();

	KpiEtcDAO dao;

	public KPI003(String id)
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
			// open must run before initSvcs, which needs dao.
			open();

			initSvcs();

			// loop service kpi config.
			for (int i = 0; i < svcs.size(); i++)
			{
				SvcKpi svc = (SvcKpi)svcs.get(i);

				// Configurations with no calc type at either level are skipped.
				if (svc.invalid()) continue;

				calc(sdate, edate, svc);
			}
		} catch (Exception e)
		{
			err(this.getClass() + " collect error.", e);
		} finally
		{
			long sec = sw.getElapsed() / 1000;

			info("KPI[" + id + "] collected. [Elapsed=" + sec + "sec.]");

			end();
		}
	}

	/**
	 * Each configuration gets its own transaction; any exception rolls back its delete and saves
	 * and is rethrown, which ends the outer loop.
	 */
	protected void calc(String sdate, String edate, SvcKpi svc) throws Exception
	{
		StopWatch sw = new StopWatch();

		String svc_id = svc.svc_id;

		int src_cnt = 0;
		int save_cnt = 0;

		boolean err = false;

		RecordSet rs = null;

		try
		{
			begin();
			info("----------------------------------------------------------------------------------");
			info("KPI[" + id + ":" + svc_id + "] calculating...");

			// sta_cd comes from the service row only and has no common fallback.
			Result r = dao.getKpi003Sources(sdate, edate, svc_id, svc.sta_cd, svc.sql);

			if (r.isError)
			{
				throw r.getException();
			}

			rs = r.getRecordSet();

			// An empty source returns before the delete, so the stored results for this
			// configuration are kept.
			if (rs.getRowCount() == 0)
			{
				info("... Source :0");
				return;
			}

			// Deletes by the configuration's kps_id, the same id that calc stamps on each item,
			// not by its service id.
			int cnt = dao.delete(sdate, edate, svc.id);
			info("KPI[" + id + ":" + svc_id + "] deleting.............................." + cnt + " deleted.");

			int i = 0;
			while (rs.next())
			{
				src_cnt ++;

				CalcItem item = svc.calc(svc.id, rs);
				// svc.calc never returns null here, so every source row is either logged as an
				// exception or saved.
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

			commit();
		} catch (Exception e)
		{
			rollback();
			err = true;
			throw e;
		} finally
		{
			try { rs.close(); } catch (Exception e) {}

			long sec = sw.getElapsed() / 1000;

			info("KPI["+id+":"+svc_id+"] "+(err?"failed":"completed")+". Source:["+src_cnt+"], Save:["+save_cnt+"] [Elapsed=" + sec + "sec.]");
		}
	}

	class SvcKpi
	{
		public String svc_id;

		public String kpi_id;
		public String id;

		public String sql;

		public String sdtCol;
		public String edtCol;
		public String ddtCol;

		public String type;
		public String sta_cd;
		public int time;

		boolean invalid;

		public SvcKpi(RecordSet rs)
		{
			// id and kpi_id both hold kps_id; id is the one passed to the DAO and stamped on
			// items.
			this.id = rs.get("kps_id");
			this.kpi_id = rs.get("kps_id");
			this.svc_id = rs.get("kps_svc_id");
			this.sql = rs.get("kps_cfg_sql");

			this.sdtCol = rs.get("kps_calc_sdt");
			this.edtCol = rs.get("kps_calc_edt");
			this.ddtCol = rs.get("kps_calc_ddt");
			this.type = rs.get("kps_calc_type");
			this.time = rs.getInt("kps_calc_time");
			this.sta_cd = rs.get("kps_sta_cd");

			// if null, get KPI Common Setting
			if (!rs.valid("kps_cfg_sql")) this.sql = rs.get("kpi_cfg_sql");
			if (!rs.valid("kps_calc_sdt")) this.sdtCol = rs.get("kpi_calc_sdt");
			if (!rs.valid("kps_calc_edt")) this.edtCol = rs.get("kpi_calc_edt");
			if (!rs.valid("kps_calc_ddt")) this.ddtCol = rs.get("kpi_calc_ddt");
			if (!rs.valid("kps_calc_type")) this.type = rs.get("kpi_calc_type");
			if (!rs.valid("kps_calc_time")) this.time = rs.getInt("kpi_calc_time");

			this.invalid = this.type.equals("");
		}

		protected boolean invalid()
		{
			return this.invalid;
		}

		// judges whether a source row was closed by its due time.
		protected CalcItem calc(String kps_id, RecordSet rs)
		{
			CalcItem item = null;

			item = new CalcItem(rs);
			item.setKpsID(kps_id);

			String sdt = rs.get(this.sdtCol);
			String edt = rs.get(this.edtCol);

			// A missing close time makes the item an exception that is logged, not saved.
			if (edt.equals(""))
			{
				item.setExceptMessage("Close DT is null.");
				return item;
			}

			long etime = 0;
			long dtime = 0;

			{
				Time stm = new Time(sdt);

				// Day calls setLastTimeOfDay on the start and then adds time days; any other type
				// adds time hours, so an unrecognised type is handled like Time. For example, time
				// 3 with a non-Day type and a 10:00 start gives a 13:00 due.
				if (type.equals("Day"))
				{
					stm.setLastTimeOfDay();
					stm.addDay(this.time);
				}
				else
				{
					stm.addHour(this.time);
				}

				Time etm = new Time(edt);
				etime = etm.getTime();
				dtime = stm.getTime();

				debug(item.src_id + "[DX] ==> " + etm.fm_ldttm() +" : " + stm.fm_ldttm() + " -   (" + (etime <= dtime ? "O" : "X") + ") " + this.time + " : S:" + sdt + ",E:" + edt);
			}

			// A close at exactly the due time counts as on time. s01 marks on time, s02 marks
			// late, and s03 is 1 for every scored row.
			if (etime <= dtime)
			{
				item.s01 = 1;
				item.s02 = 0;
				item.s03 = 1;
			}
			else
			{
				item.s01 = 0;
				item.s02 = 1;
				item.s03 = 1;
			}
			return item;
		}
	}

	/**
	 * A query error becomes an unchecked exception, which calc catches and logs before any
	 * configuration runs.
	 */
	public void initSvcs()
	{
		Result r = dao.getSvcKpi();
		if (r.isError) throw new RuntimeException(r.getException());

		RecordSet rs = r.getRecordSet();
		int i = 0;
		while (rs.next())
		{
			SvcKpi o = new SvcKpi(rs);
			svcs.add(o);

			i++;
		}
	}

	/**
	 * Must run before initSvcs and begin, which use dao and con.
	 */
	protected void open() throws Exception
	{
		this.openConnection();

		dao = new KpiEtcDAO(con, id);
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
			System.out.println("Usage : java com.welsarel.bat.kpi.KPI003 S-Date E-Date Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		// don't log SQL statements
		JPreparedStatement.setLogDisabled();

		try
		{
			KPI003 kpi = new KPI003("KPI003");

			// As the usage text shows, options 0, 1 and 2 are the start date, end date and
			// properties file path.
			String [] opts = kpi.getOpts(args);

			HashMap prop = FileUtil.loadProperties(opts[2]);

			kpi.calc(opts[0], opts[1], prop);
		} catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
}
