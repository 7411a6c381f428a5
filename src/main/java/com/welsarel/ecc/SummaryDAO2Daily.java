/*
 * Builds the daily tables for one indicator. summary rolls raw trend rows into per-day sums in
 * edm_sumrdday_<name>, and summaryFix reads those sums back per SLA or OPM contract, scores them
 * and writes scored rows to edm_sumday_<name>. For each contract row summaryFix picks
 * summaryMonth, which keeps one row per day, or summaryYear, which sums from the contract's start
 * month up to each day. delete clears both tables for a date range, and summary must run before
 * summaryFix because summaryFix only reads what summary wrote. Every statement runs on the
 * connection given at construction, and committing is left to the caller.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.CalcItem;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Point;
import org.lorberen.lang.Time;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class SummaryDAO2Daily extends ExeDAO
{
	/**
	 * Indicator id, used both in the source table name edm_trend_<id> and as the ind_id value
	 * written and filtered in every query.
	 */
	String id;
	/**
	 * Optional logger; it stays null with the connection-only constructor, and every log call
	 * checks for that.
	 */
	Executor exe;
	public SummaryDAO2Daily(Connection con)
	{
		super(con);
	}
	public SummaryDAO2Daily(Connection con, String id, Executor exe) throws CalcException
	{
		this(con);
		this.id = id;
		this.exe = exe;
	}
	/**
	 * Replaces the inherited connection so that later queries run on it.
	 */
	protected void setConnection(Connection con)
	{
		this.con = con;
	}
	/**
	 * Placeholder written into das1 or das2 when a dimension is not used; summaryMonth and
	 * summaryYear match it through das2 in ('*', ?).
	 */
	String empty = "*";
	/**
	 * Inserts one summed row per day and dimension group. When dsi_used is false both das columns
	 * get the placeholder. When it is true, das[0] names the das1 column, and das[1] names the
	 * das2 column only if das has exactly two entries. Example: das {"colA","colB"} groups by dt,
	 * colA, colB, while {"colA"} groups by dt, colA and writes '*' as das2. Both dates are
	 * inclusive through between. Returns the inserted row count.
	 */
	protected int summary(
		String sdate
		, String edate
		, String name
		, String[] das
		, boolean dsi_used
		) throws SQLException, Exception
	{
		JPreparedStatement pstmt = null;
		int count = 0;
		try
		{
			String sql = new StringBuffer()
			.append("\n insert into " + GlobalResource.getInstance().getDbOwner() + "edm_sumrdday_" + name + "(dt, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt) ")
			.append("\n select dt,  das1, " + (dsi_used && das.length == 2 ? "das2" : "'" + empty + "'") + " das2, '" + id + "' ind_id" 
				+ ", s00, s01, s02, s03, s04, s05, cnt ")
			.append("\n from ( ")
			.append("\n   select  dt, " + (dsi_used ? das[0] : "'" + empty + "'") + " das1" + (dsi_used && das.length == 2 ? ", " + das[1] + " das2" : "")
				+ ", sum(s00) s00, sum(s01) s01" 
				+ ", sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,  ")
			.append("\n           sum(cnt) cnt ")
			.append("\n   from " + GlobalResource.getInstance().getDbOwner() + "edm_trend_" + id + " t1 ")
			.append("\n   where t1.dt between ? and ? ")
			.append("\n   group by dt,  " + (dsi_used ? das[0] : "'" + empty + "'") + " " + (dsi_used && das.length == 2 ? ", " + das[1] : ""))
			.append("\n ) t ")
			.toString();
			
			pstmt = new JPreparedStatement(con, sql, true);
			int idx = 1;
			pstmt.setString(idx++, sdate);
			pstmt.setString(idx++, edate);
			
			count = pstmt.executeUpdate();
		}
		finally
		{
			if (pstmt != null) pstmt.close();
		}
		return count;
	}
	/**
	 * Fetches the dashboard rows configured for the given indicator; the executors read
	 * dsd_dsh_id, dsd_das_id and dsd_dsi_used from it and check isError themselves.
	 */
	protected Result getDshResult(String id)
	{
		Result result = null;
		DbMgr db = new DbMgr();
		String sql = "select t.* from " + GlobalResource.getInstance().getDbOwner() + "ecc_dash_das t where dsd_ind_id = ?";
		String[] vals = new String[1];
		vals[0] = id;
		result = db.query(con, sql, vals);
		return result;
	}
	/**
	 * Lists the SLA contracts of this indicator whose month span ctr_smon..ctr_emon contains mon,
	 * joined with their indicator link and indicator row; summaryFix, summaryMonth and summaryYear
	 * read the aliases calc_type, csmr and das2.
	 */
	protected Result getSlas(String mon)
	{
		Result r = null;
		DbMgr db = new DbMgr();
		String sql = "select " 
				+ "ctr_calc_type calc_type, ctr_consumer csmr, ssi_svc_id das2, t.*, t1.*, t2.* "
		+ "from " + GlobalResource.getInstance().getDbOwner() + "esl_sla t, " + GlobalResource.getInstance().getDbOwner() + "esl_sla_ind t1, " + GlobalResource.getInstance().getDbOwner() + "ecf_indicator t2 "
		+ "\n where ssi_ctr_id = ctr_id and ssi_ind_id = ind_id and ? between ctr_smon and ctr_emon and ssi_ind_id = ? ";
		String[] vals = new String[2];
		vals[0] = mon;
		vals[1] = id;
		r = db.query(con, sql, vals);
		return r;
	}
	/**
	 * Same lookup for OPM contracts; the opm_ columns are renamed to ctr_id, ctr_name, ctr_smon,
	 * csmr and calc_type so either kind is read by the same names.
	 */
	protected Result getOpms(String mon)
	{
		Result r = null;
		DbMgr db = new DbMgr();
		String sql = "select opm_id ctr_id, opm_name ctr_name, opm_smon ctr_smon, opm_consumer csmr"
				+ ", opm_calc_type calc_type, t.*, t1.*, t2.* "
		 + "from " + GlobalResource.getInstance().getDbOwner() + "esl_opm t, " + GlobalResource.getInstance().getDbOwner() + "esl_opm_ind t1, " + GlobalResource.getInstance().getDbOwner() + "ecf_indicator t2 "
		 + "\n  where opi_opm_id = opm_id and opi_ind_id = ind_id and ? between opm_smon and opm_emon and opi_ind_id =  ? ";
		String[] vals = new String[2];
		vals[0] = mon;
		vals[1] = id;
		r = db.query(con, sql, vals);
		return r;
	}
	
	/**
	 * mon is the first six characters of sdt (20050112 gives 200501), so contracts are chosen by
	 * the start month alone. name picks the contract query and the column prefix handed to Point;
	 * any other name returns 0 without a query. Returns the total rows inserted across all
	 * contracts.
	 */
	protected int summaryFix(String sdt, String edt, String name) throws SQLException, Exception
	{
		String mon = sdt.substring(0, 6);
		String prefix = "ssi";
		Result r = null;
		if (name.equals("SLA"))
		{
			r = getSlas(mon);
			prefix = "ssi";
		}
		else if (name.equals("OPM"))
		{
			r = getOpms(mon);
			prefix = "opi";
		}
		else return 0;
		
		RecordSet rs = r.getRecordSet();
		int count = 0;
		int i = 0;
		while (rs.next())
		{
			String calc_type = rs.get("calc_type");
			if (exe != null)
			{
				exe.info(this.id + "-> " + name + " : " + rs.get("ctr_id") + ":" + rs.get("ctr_name") + ": " + calc_type);
			}
			// This calc type sends the contract to the cumulative path; every other value keeps
			// per-day sums.
			if (calc_type.equals("CTR010020")) // 년단위 sla, opm
				count += summaryYear(sdt, edt, name, prefix, rs);
			else
				count += summaryMonth(sdt, edt, name, prefix, rs);
			
			i++;
		}
		return count;
	}
	/**
	 * Writes one scored edm_sumday_ row per day for one contract. The read starts at the first day
	 * of sdt's month, not at sdt: 20050112 reads from 20050101 to edt. das1 must equal the
	 * contract's consumer, and das2 may be the placeholder or the contract's das2.
	 */
	protected int summaryMonth(String sdt, String edt, String name, String prefix, RecordSet c_rs) throws Exception
	{
		JPreparedStatement pstmt = null;
		int count = 0;
		try
		{
			// This is the indicator's ind_calc_type_cd, not the contract-level calc_type that
			// summaryFix routes on.
			String calc_type = c_rs.get("ind_calc_type_cd");
			String csmr = c_rs.get("csmr");
			String das2 = c_rs.get("das2");
			Result r = null;
			DbMgr db = new DbMgr();
			
			String sql = new StringBuffer()
			.append("\n select dt, das1, das2, ind_id, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,   ")
			.append("\n              sum(cnt) cnt  ")
			.append("\n from " + GlobalResource.getInstance().getDbOwner() + "edm_sumrdday_" + name + " t ")
			.append("\n where dt between ? and ? ")
			.append("\n   and ind_id = ? ")
			.append("\n   and das1 = ? ")
			.append("\n   and das2 in ('*', ?) ")
			.append("\n group by dt, das1, das2, ind_id ")
			.toString();
			
			String[] vals = new String[5];
			vals[0] = sdt.substring(0, 6) + "01";
			vals[1] = edt;
			vals[2] = id;
			vals[3] = csmr;
			vals[4] = das2;
			r = db.query(con, sql, vals);
			
			RecordSet rs = r.getRecordSet();
			
			sql = new StringBuffer()
			.append("\n insert into " + GlobalResource.getInstance().getDbOwner() + "edm_sumday_" + name + "(dt, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt, ")
			.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
			.append("\n values (?,?,?,?,  ?,?,?,?,?,?,?, ?,?,?, ?,?, '0',?)   ")
			.toString();
			
			
			// Point is built once from the contract row and the prefix, and gives the converted
			// score, grade, warn and violate flags and config string for every day row.
			Point point = new Point(prefix, c_rs);
			
			// Prepared once and re-executed for each day row; sended is always written as '0'.
			pstmt = new JPreparedStatement(con, sql, true);
			int i = 0;
			while (rs.next())
			{				
				CalcItem item = new CalcItem(calc_type, rs);
				double d = item.calcValue();
				double c_d = point.convertValue(d);
				String grade = point.getGrade(d);
				String warn = point.warn(d) ? "1" : "0";
				String violate = point.violate(d) ? "1" : "0";
				String cfg = point.getString();
				
				// The select lists dt, das1, das2, ind_id, s00..s05 and cnt in the order of the
				// first eleven insert columns, so values are copied by position; changing either
				// list breaks this copy.
				for (int j = 1; j <= 11; j++)
				{
					pstmt.setString(j, rs.get(j));
				}
				pstmt.setDouble(12, d);
				pstmt.setDouble(13, c_d);
				pstmt.setString(14, grade);
				pstmt.setString(15, warn);
				pstmt.setString(16, violate);
				pstmt.setString(17, cfg);
				
				count += pstmt.executeUpdate();
				
				i++;
			}
		}
		finally
		{
			if (pstmt != null) pstmt.close();
		}
		return count;
	}
	/**
	 * Writes one scored row per day from sdt to edt, each holding the sum from the first day of
	 * the contract's start month up to that day. Example: ctr_smon 200501 and day 20050315 sum
	 * 20050101..20050315 into a row dated 20050315.
	 */
	protected int summaryYear(String sdt, String edt, String name, String prefix, RecordSet c_rs) throws Exception
	{
		String mon = sdt.substring(0, 6);
		
		long sm = 0;
		long em = 0;
		
		/**
		 * sdt - edt사이에 존재하는 날자를 구한다.
		 */
		String[] dts = null;
		try
		{
			Time stm = new Time(sdt);
			Time etm = new Time(edt);
			Time otm = new Time(sdt);
			int cnt = 0;
			int i = 0;
			
			// Counts days inclusively: sdt 20050110 and edt 20050112 give cnt 3. If sdt is not
			// before edt, cnt stays 1 and only sdt is processed.
			while (true)
			{
				cnt ++;
				if (stm.time>=etm.time) break;
				
				stm.addDay(1);
				i++;
			}
			dts = new String[cnt];
			// A second Time starting at sdt walks the same days and fills dts with each date
			// string.
			for (int i1 = 0; i1 < cnt; i1++)
			{
				dts[i1] = String.valueOf(otm.dt);
				otm.addDay(1);
			}
		}
		catch (Exception e)
		{
		}
		
		
		JPreparedStatement pstmt = null;
		int count = 0;
		try
		{
			String calc_type = c_rs.get("ind_calc_type_cd");
			String csmr = c_rs.get("csmr");
			String das2 = c_rs.get("das2");
			Result r = null;
			DbMgr db = new DbMgr();
			String sql = new StringBuffer()
			.append("insert into " + GlobalResource.getInstance().getDbOwner() + "edm_sumday_" + name + "(dt, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt, ")
			.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
			.append("\n values (?,?,?,?,  ?,?,?,?,?,?,?,  ?,?,?,  ?,?,'0',?)")
			.toString();
			
			Point point = new Point(prefix, c_rs);
			
			pstmt = new JPreparedStatement(con, sql, true);
			
			for (int i = 0; i < dts.length; i++)
			{
				
				// The inner group by leaves out dt, so the whole range collapses into one row per
				// das pair. The outer select puts the current day in front as dt, so the eleven
				// columns line up with the insert as in summaryMonth.
				String sql1 = new StringBuffer()
				.append("\n select ? dt,  das1, das2, ind_id, s00, s01, s02, s03, s04, s05, cnt from (")
				
				.append("\n select  das1, das2, ind_id, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,   ")
				.append("\n              sum(cnt) cnt  ")
				.append("\n from " + GlobalResource.getInstance().getDbOwner() + "edm_sumrdday_" + name + " t ")
				.append("\n where dt between ? and ? ")
				.append("\n   and ind_id = ? ")
				.append("\n   and das1 = ? ")
				.append("\n   and das2 in ('*', ?) ")
				.append("\n group by  das1, das2, ind_id ")
				.append("\n) t").toString();
				
				
				String ctr_smon = c_rs.get("ctr_smon");
				String[] vals = new String[6];
				// Bound in placeholder order: the dt label, the range start and end, then
				// indicator, consumer and das2.
				vals[0] = dts[i];
				vals[1] = ctr_smon + "01";
				vals[2] = dts[i];
				vals[3] = id;
				vals[4] = csmr;
				vals[5] = das2;
				r = db.query(con, sql1, vals);
				
				RecordSet rs = r.getRecordSet();
				
				int cnt = 0;
				
				int k = 0;
				while (rs.next())
				{
					CalcItem item = new CalcItem(calc_type, rs);
					double d = item.calcValue();
					double c_d = point.convertValue(d);
					String grade = point.getGrade(d);
					String warn = point.warn(d) ? "1" : "0";
					String violate = point.violate(d) ? "1" : "0";
					String cfg = point.getString();
					for (int j = 1; j <= 11; j++)
						pstmt.setString(j, rs.get(j));
					pstmt.setDouble(12, d);
					pstmt.setDouble(13, c_d);
					pstmt. setString(14, grade);
					pstmt. setString(15, warn);
					pstmt. setString(16, violate);
					pstmt. setString(17, cfg);
					int n = pstmt.executeUpdate();
					cnt += n;
					
					count += n;
					
					k++;
				}
				
				// Logs only the rows inserted for this day; count keeps the running total that is
				// returned.
				if (exe != null)
				{
					exe.info(" [" + dts[i] + "]:" + cnt + " inserted.");
				}
			}
		}
		finally
		{
			if (pstmt != null) pstmt.close();
		}
		return count;
	}
	/**
	 * Returns the dashboard table name without the owner prefix that the other queries add.
	 */
	protected String getTable(String name)
	{
		return "edm_dash_" + name;
	}
	/**
	 * Pads values below 10 with one leading zero: 7 gives "07", 12 gives "12".
	 */
	final String _fix(int i)
	{
		if (i < 10) return "0" + i;
		return String.valueOf(i);
	}
	protected void beginLogging()
	{
		if (exe != null)
		{
			exe.info("> begin.........................................");
		}
	}
	protected void endLogging()
	{
		if (exe != null)
		{
			exe.info("> end.........................................");
		}
	}
	/**
	 * Deletes this indicator's rows in the inclusive date range, first from edm_sumrdday_ and then
	 * from edm_sumday_. Only the second table's count is returned, because count is overwritten.
	 */
	protected int delete(String name, String sdt, String edt) throws Exception
	{
		JPreparedStatement pstmt = null;
		int count = 0;
		try
		{
			String sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "edm_sumrdday_" + name 
				+ " where  dt between ? and ? and ind_id = ? ";
			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, sdt);
			pstmt.setString(2, edt);
			pstmt.setString(3, id);
			count = pstmt.executeUpdate();
			
			// Closed here because pstmt is reassigned below and the finally block only closes the
			// second statement.
			try {pstmt.close();} catch (Exception e) {}

			sql = "delete from " +  GlobalResource.getInstance().getDbOwner() + "edm_sumday_" + name 
			+ " where  dt between ? and ? and ind_id = ? ";
			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, sdt);
			pstmt.setString(2, edt);
			pstmt.setString(3, id);
			
			count = pstmt.executeUpdate();
		}
		finally
		{
			if (pstmt != null) pstmt.close();
		}
		
		return count;
	}
	
	final int MAX_S = 6;
	final int MAX_R = 10;
}
