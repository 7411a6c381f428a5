/*
 * Computes an on-time KPI for each service over a date range, where each service's configuration
 * row names a source query and the columns that hold start, close and due times. One connection is
 * opened and every service configuration is loaded. Then, for each valid service, the run deletes
 * stored results for the range, scores every source row as closed on time or late, saves it and
 * commits. A failure rolls back that service and ends the run, while services committed earlier
 * stay committed. main reads the start date, end date and properties file from the command line.
 */
package com.welsarel.bat.kpi;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;
import com.welsarel.util.CalUtil;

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

public class KPI001 extends Collector
{
	/**
	 * Set only by the property-taking entry point.
	 */
	boolean batch;

	/**
	 * Filled by initSvcs with SvcKpi entries in query order; it is appended to and never cleared.
	 */
	List svcs = new ArrayList();

	CalUtil cutil;
	KpiDAO dao;

	public KPI001(String id)
	{
		super(id);
	}

	// parameters are not checked here; the caller is expected to validate them.
	public void calc(String sdate, String edate, HashMap prop)
	{
		// Stores the properties and gives the run a fresh log buffer before delegating.
		this.prop = prop;
		this.batch = true;

		this.log = new StringBuffer();

		{
			calc(sdate, edate);
		}
	}

	/**
	 * Any exception, including one rethrown by a service, is logged through err and not rethrown,
	 * and end() in finally closes the connection.
	 */
	public void calc(String sdate, String edate)
	{
		info("----------------------------------------------------------------------------------");
		info("KPI[" + id + "] calculating... [" + sdate + " - " + edate + "]");
		info("----------------------------------------------------------------------------------");

		StopWatch sw = new StopWatch();

		try
		{
			open();

			// Needs dao from open(); a query error ends the run before anything is calculated.
			initSvcs();

			// Built after open(), because initFreedays reads from con, and before the loop,
			// because SvcKpi.calc uses it for Day-type services.
			cutil = new CalUtil();
			// Work Day Setting
			cutil.initFreedays(con);

			// loop service kpi config.
			for (int i = 0; i < svcs.size(); i++)
			{
				SvcKpi svc = (SvcKpi)svcs.get(i);

				// Services whose calc type is empty even after the common fallback are skipped.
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
	 * Each service runs in its own transaction: begin turns auto-commit off, commit runs only
	 * after every row is processed, and any exception rolls back this service's delete and saves
	 * before it is rethrown to the outer loop.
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

			Result r = dao.getSources(sdate, edate, svc.svc_id, svc.sql);

			if (r.isError)
			{
				throw r.getException();
			}

			rs = r.getRecordSet();

			// An empty source returns before the delete, so results already stored for this
			// service and range are kept, and finally still logs the service as completed.
			if (rs.getRowCount() == 0)
			{
				info("... Source :0");
				return;
			}

			// The service's stored results for the range are removed first, so the saves below
			// replace them.
			int cnt = dao.delete(sdate, edate, svc_id);

			info("KPI[" + id + ":" + svc_id + "] deleting.............................." + cnt + " deleted.");

			int i = 0;
			while (rs.next())
			{
				src_cnt ++;

				CalcItem item = svc.calc(rs);
				// A null item means an unknown calc type; it counts as a source row but is neither
				// logged nor saved.
				if (item != null)
				{
					if (item.isExcept)
					{
						debug( identy() + "["+i+"] : " + item.getExceptMessage() );
					}
					else
					{
						dao.save(item);
						save_cnt ++;
					}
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

	/**
	 * Per-service configuration in which each kps_ column overrides the matching kpi_ common
	 * value; the common value is used when the service's own column is not valid.
	 */
	class SvcKpi
	{
		public String svc_id;
		public String id;
		public String sql;

		public String sdtCol;
		public String edtCol;
		public String ddtCol;

		public String type;
		public int time;

		boolean invalid;

		public SvcKpi(RecordSet rs)
		{
			this.id = rs.get("kps_kpi_id");
			this.svc_id = rs.get("kps_svc_id");
			this.sql = rs.get("kps_cfg_sql");

			this.sdtCol = rs.get("kps_calc_sdt");
			this.edtCol = rs.get("kps_calc_edt");
			this.ddtCol = rs.get("kps_calc_ddt");
			this.type = rs.get("kps_calc_type");
			this.time = rs.getInt("kps_calc_time");

			// if null, get KPI Common Setting
			if (!rs.valid("kps_cfg_sql")) this.sql = rs.get("kpi_cfg_sql");
			if (!rs.valid("kps_calc_sdt")) this.sdtCol = rs.get("kpi_calc_sdt");
			if (!rs.valid("kps_calc_edt")) this.edtCol = rs.get("kpi_calc_edt");
			if (!rs.valid("kps_calc_ddt")) this.ddtCol = rs.get("kpi_calc_ddt");
			if (!rs.valid("kps_calc_type")) this.type = rs.get("kpi_calc_type");
			if (!rs.valid("kps_calc_time")) this.time = rs.getInt("kpi_calc_time");

			// A service is invalid when neither level gives a calc type.
			this.invalid = this.type.equals("");
		}

		protected boolean invalid()
		{
			return this.invalid;
		}

		// judges whether a source row was closed by its due time; null for an unknown calc type.
		protected CalcItem calc(RecordSet rs)
		{
			CalcItem item = null;

			item = new CalcItem(rs);

			String sdt = rs.get(this.sdtCol);
			String edt = rs.get(this.edtCol);
			String ddt = rs.get(this.ddtCol);

			// A missing close time makes the item an exception, so it is logged and not saved.
			if (edt.equals(""))
			{
				item.setExceptMessage("Close DT is null.");
				return item;
			}

			long etime = 0;
			long dtime = 0;

			// A due column shorter than eight characters means there is no per-row due date, so
			// the due time is derived from the start: for Day, it is the date
			// CalUtil.getWorkingDate returns for the start and time; for Time, it is the start
			// plus time hours, so time 4 with a 09:00 start gives 13:00.
			if (ddt.length() < 8) // Use Duration of SVC Level
			{
				Time stm = new Time(sdt);

				if (type.equals("Day"))
				{
					String dt = cutil.getWorkingDate(sdt, this.time);
					stm = new Time(dt);
				}
				else if (type.equals("Time"))
				{
					stm.addHour(this.time);
				}
				else
				{
					return null;
				}

				Time etm = new Time(edt);
				etime = etm.getTime();
				dtime = stm.getTime();

				debug(item.src_id + "[DX] ==> " + etm.fm_ldttm() +" : " + stm.fm_ldttm() + " -   (" + (etime <= dtime ? "O" : "X") + ") " + this.time + " : S:" + sdt + ",E:" + edt);
			}
			else
			{
				// A date-only due value is stretched to the last second of that day: an
				// 8-character value gets 235959 appended, and a value of 9 to 15 characters keeps
				// only its first eight before that.
				if (ddt.length() < 16) ddt = ddt.substring(0, 8) + "235959"; // Add Last Time
				Time etm = new Time(edt);
				Time dtm = new Time(ddt);
				etime = etm.getTime();
				dtime = dtm.getTime();

				debug(item.src_id + "[DO] ==> " + etm.fm_ldttm() +" : " + dtm.fm_ldttm() + " -  (" + (etime <= dtime ? "O" : "X") + ") E:" + edt + ",D:" + ddt);
			}

			// A close equal to the due time counts as on time. On time gives s01=1 and s02=0, late
			// gives s01=0 and s02=1, and s03 is 1 either way, so it counts every scored row.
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
	 * A query error becomes an unchecked exception, which calc(sdate, edate) catches and logs
	 * before any service runs.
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

		dao = new KpiDAO(con, id);
	}
	protected void begin() throws Exception
	{
		// transaction begin
		try
		{
			// Turning auto-commit off starts the per-service transaction that commit or rollback
			// ends; a failure is rethrown as CalcException.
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
			System.out.println("Usage : java com.welsarel.bat.kpi.KPI001 S-Date E-Date Conf-file");
			System.exit(1);
		}

		// Routes the cfg, sql and bat logs to standard output before any work starts.
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		// don't log SQL statements
		JPreparedStatement.setLogDisabled();

		try
		{
			KPI001 kpi = new KPI001("KPI001");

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
