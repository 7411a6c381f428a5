/*
 * Rebuilds monthly total rows for every contract of a year. delete clears the edm_total rows in
 * the month range; summary(smon, emon) reads the year's contracts, and for each contract and month
 * it joins the contract's indicators with that month's sum rows, takes a weighted average,
 * converts and grades it with the contract's Point, and inserts one row. The fields eprefix, name
 * and prefix are spliced into every table and column name, which lets a subclass retarget the same
 * flow. exe may be null, in which case progress messages are skipped.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.CalcItem;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Point;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class TotalDAO extends ExeDAO
{
	public TotalDAO(Connection con)
	{
		super(con);
	}
  public TotalDAO(Connection con, String id, Executor exe)
		throws CalcException
	{
		this(con);
    this.id = id;
		this.exe = exe;
	}
  String id;
	/**
	 * These names build the SQL, e.g. esl_ + name, edm_sum_ + name and prefix + _ind_id, so
	 * changing them changes which tables are read and written.
	 */
	String eprefix = "ctr";
	String name = "sla";
	String prefix = "ssi";
	Executor exe;

	protected void setConnection(Connection con)
	{
		this.con = con;
	}

  String empty = "*";
	/**
	 * Contract columns are renamed to id, name, calc_type and csmr, the aliases that summary
	 * reads.
	 */
	protected Result getContracts(String year) {
		Result r = null;
    DbMgr db = new DbMgr();
    String sql = "select ctr_id id, ctr_name name, ctr_calc_type calc_type, ctr_consumer csmr, "
       +"t.* from "+GlobalResource.getInstance().getDbOwner()+"esl_sla t"
       +"\n where ctr_year = ? ";
    String vals[] = new String[1];
    vals[0] = year;
    r = db.query(con, sql, vals);
		return r;
	}

	/**
	 * Returns the number of rows inserted over all contracts.
	 */
	protected int summary(String smon, String emon)
		throws SQLException, Exception
	{
    // Only contracts of smon's year are read, even when emon falls in a later year.
    String year = smon.substring(0,4);
    Result r = null;

		r = getContracts(year);
		RecordSet rs=r.getRecordSet();

    int count = 0;
		int i =0;
		while(rs.next()) {
			if(exe!=null) exe.info(name + " : "+rs.get("id")+":"+rs.get("name"));
			count += summary( smon, emon, rs);
			i++;
		}
		return count;
	}

	protected int summary(String smon, String emon, RecordSet c_rs)
		throws Exception
	{
    int count = 0;
    String year = smon.substring(0,4);
    String ctr_id;
    String csmr;
    Result r = null;
		double sum;
		double sum_weight;
		RecordSet rs;
		String sql;
		long sm=0, em=0, om; 
		String[] mons = null;
		int cnt = 0;

		// one entry per month from smon up to emon (yyyyMM; month 12 is followed by 01 of the next year)
		try{ 
			// Counts how many nextMon steps take smon to emon, then fills mons from the saved
			// start; with nextMon stepping one month, 202401 to 202403 gives cnt 3 and mons
			// 202401, 202402, 202403. When smon is already at or past emon, only smon is listed;
			// parse errors are swallowed and leave mons null.
			sm = Long.parseLong(smon);
			em = Long.parseLong(emon);
			om = sm;
			for (int i=0;;i++) 
			{
				cnt++;
				if (sm>=em) 
				{
					mons = new String[cnt];
					for (int j=0;j<cnt;j++) 
					{
						mons[j] = String.valueOf(om); om = nextMon(om);					
					} 
					break;
				}
				sm = nextMon(sm);
			}; 
		}catch(Exception sm_) {};
		JPreparedStatement pstmt = null;
		String sql1;
		try{ 
			ctr_id = c_rs.get("id");
			csmr = c_rs.get("csmr"); // consumer

			r = null;
      DbMgr db = new DbMgr();
      // sended is always written as '0'; the other ten values are bound for each month.
      sql = new StringBuffer()
				.append("insert into "+GlobalResource.getInstance().getDbOwner()+"edm_total_"+name+"(mon, das1, sum_score, sum_weight,")
				.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
				.toString()
        +"\n values (?,?,?,?,  ?,?,?,  ?,?,'0',?)";
			// The contract's own Point, read from the contract row with the eprefix columns,
			// converts and grades every month's total.
			Point point = new Point(eprefix, c_rs);
			// One prepared insert is reused for all months and closed in the finally block.
			pstmt = new JPreparedStatement(con, sql, true);
			for(int i=0;i<mons.length;i++) 
			{
				// The left outer join keeps every indicator of the contract and matches the
				// month's sum rows on consumer, service and indicator; indicators without a sum
				// row come back with empty t2 columns.
				sql1 = new StringBuffer()
					.append("\n select "+prefix+"_point, "+prefix+"_point_weight weight, t2.* from (")
					.append("\n   select "+eprefix+"_calc_type calc_type, "+eprefix+"_consumer csmr,  t1.* from "+GlobalResource.getInstance().getDbOwner()+"esl_"+name+" t, "+GlobalResource.getInstance().getDbOwner()+"esl_"+name+"_ind t1  ")
					.append("\n   where "+prefix+"_"+eprefix+"_id = "+eprefix+"_id and "+eprefix+"_id = ?  ")
					.append("\n ) t1 left outer join  ")
					.append("\n (select * from "+GlobalResource.getInstance().getDbOwner()+"edm_sum_"+name+"  where mon = ? )  t2 ")
					.append("\n on csmr = t2.das1 and t1."+prefix+"_svc_id = t2.das2 and t1."+prefix+"_ind_id = t2.ind_id")
					.toString();
        String vals[] = new String[2];
        vals[0] = ctr_id;
				vals[1] = mons[i];
				r = db.query(con, sql1, vals);
				rs = r.getRecordSet();
				int k=0;
				cnt=0;
				sum = 0;
				sum_weight = 0;
				while(rs.next())
				{
					Point p = new Point("ssi", rs);
					double d = rs.getDouble("score_cvrt");
					// An indicator whose point is marked none counts as 100; otherwise a row
					// without a valid score is left out of both sums.
					if(p.none) d = 100d;
					else if(!rs.valid("score"))
						continue;
					Log.bat.info(p.getString()+":"+d);
					double weight = rs.getDouble("weight");
					sum += (d*weight);
					sum_weight += weight;
					CalcItem item = new CalcItem(rs);
					count += cnt;
					k++;
				}
				double d = 0d;
				// The month's score is the weighted average of the kept rows, e.g. converted
				// scores 90 and 60 with weights 2 and 1 give 240/3 = 80; with no positive weight
				// the score is -1, which is still converted, graded and inserted.
				if(sum_weight<=0) 
					d = -1;
				else
					d = sum/sum_weight;
				double c_d = point.convertValue(d);
				String grade = point.getGrade(d);

				// warn and violate are stored as 1 or 0 flags, and cfg keeps the point settings
				// that produced the grade.
				String warn = (point.warn(d))?"1":"0";
				String violate = (point.violate(d))?"1":"0";
				String cfg = point.getString();

				int idx = 1;
				pstmt.setString(idx++, mons[i]);
				pstmt.setString(idx++, csmr);
				pstmt.setDouble(idx++, sum);
				pstmt.setDouble(idx++, sum_weight);
				pstmt.setDouble(idx++, d);
				pstmt.setDouble(idx++, c_d);
				pstmt.setString(idx++, grade);
				pstmt.setString(idx++, warn);
				pstmt.setString(idx++, violate);
				pstmt.setString(idx++, cfg);
				cnt = pstmt.executeUpdate();
				count += cnt;
				if(exe!=null) exe.info(" ["+mons[i]+"]:"+d+"/"+c_d+":"+grade);
			}
		}finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}

	/**
	 * Pads a number to two digits, e.g. 7 becomes 07 and 12 stays 12.
	 */
	final String _fix(int i) 
	{
		if (i<10) 
			return "0"+i;  
		return String.valueOf(i);
	}

	protected void beginLogging() 
	{
		if(exe!=null) exe.info("> begin.........................................");
	}

	protected void endLogging()
	{
		if(exe!=null) exe.info("> end.........................................");
	}

	protected int delete(String smon, String emon) throws Exception
	{
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// The between bounds are inclusive on the yyyyMM mon strings, so both edge months are
			// cleared.
			String sql = "delete from "+GlobalResource.getInstance().getDbOwner()+"edm_total_"+name+" where  mon between ? and ? ";
			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, smon);
			pstmt.setString(2, emon);
			count = pstmt.executeUpdate();
		}finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}

	final int MAX_S = 6;
	final int MAX_R = 10;
}
