/*
 * Summarizes opm totals by reusing TotalDAO's flow with opm and opi as the table and column
 * prefixes. It overrides the contract query and the per-contract monthly summary, while delete,
 * logging and the loop over contracts come from the parent. Unlike the parent, the per-month query
 * uses an inner join, so only indicators with a sum row for that month take part, and every such
 * row counts in the weighted average.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.CalcItem;

import java.sql.Connection;

import org.lorberen.lang.Point;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class TotalOPMDAO extends TotalDAO
{
	public TotalOPMDAO(Connection con)
	{
		super(con);
		// Both constructors set the same three prefixes after super, so the inherited SQL targets
		// esl_opm, esl_opm_ind, edm_sum_opm and edm_total_opm.
		this.eprefix = "opm";
		this.name = "opm";
		this.prefix = "opi";
	}
  public TotalOPMDAO(Connection con, String id, Executor exe)
		throws CalcException
	{
		super(con, id, exe);
		this.eprefix = "opm";
		this.name = "opm";
		this.prefix = "opi";
	}

	/**
	 * Contracts are opm rows of the given year, aliased to the same id, name, calc_type and csmr
	 * columns that the parent reads.
	 */
	protected Result getContracts(String year) {
		Result r = null;
    DbMgr db = new DbMgr();
    String sql = "select opm_id id, opm_name name, opm_calc_type calc_type, opm_consumer csmr, "
       +"t.* from "+GlobalResource.getInstance().getDbOwner()+"esl_opm t"
       +"\n where opm_year = ? ";
    String vals[] = new String[1];
    vals[0] = year;
    r = db.query(con, sql, vals);
		return r;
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
			// Builds the same month list as the parent; e.g. with nextMon stepping one month,
			// 202405 to 202406 gives two entries, and a non-numeric month leaves mons null.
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
      sql = new StringBuffer()
				.append("insert into "+GlobalResource.getInstance().getDbOwner()+"edm_total_"+name+"(mon, das1, sum_score, sum_weight,")
				.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
				.toString()
        +"\n values (?,?,?,?,  ?,?,?,  ?,?,'0',?)";
			// The opm row's Point, read with the opm prefix, converts and grades each month's
			// result.
			Point point = new Point(eprefix, c_rs);
			pstmt = new JPreparedStatement(con, sql, true);
			for(int i=0;i<mons.length;i++) 
			{
				// The inner join drops indicators without a sum row for the month, and rows are
				// matched on consumer and indicator only, with no service column.
				sql1 = new StringBuffer()
					.append("\n select "+prefix+"_point_weight weight, t2.* from (")
					.append("\n   select "+eprefix+"_calc_type calc_type, "+eprefix+"_consumer csmr,  t1.* from "+GlobalResource.getInstance().getDbOwner()+"esl_"+name+" t, "+GlobalResource.getInstance().getDbOwner()+"esl_"+name+"_ind t1  ")
					.append("\n   where "+prefix+"_"+eprefix+"_id = "+eprefix+"_id and "+eprefix+"_id = ?  ")
					.append("\n ) t1   join  ")
					.append("\n (select * from "+GlobalResource.getInstance().getDbOwner()+"edm_sum_"+name+"  where mon = ? )  t2 ")
					.append("\n on csmr = t2.das1  and t1."+prefix+"_ind_id = t2.ind_id")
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
					// Every joined row counts, with no none or valid-score check, so each row's
					// score_cvrt is used as read.
					double weight = rs.getDouble("weight");
					sum += (rs.getDouble("score_cvrt")*weight);
					sum_weight += weight;
					CalcItem item = new CalcItem(rs);
					count += cnt;
					k++;
				}
				double d = 0d;
				// With no positive weight the month's score is -1, which is still converted,
				// graded and inserted; otherwise it is the weighted average, e.g. 70 at weight 1
				// and 100 at weight 3 give 370/4 = 92.5.
				if(sum_weight<=0) 
					d = -1;
				else
					d = sum/sum_weight;
				double c_d = point.convertValue(d);
				String grade = point.getGrade(d);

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
				// count adds each insert's row count and is returned once all months are done.
				cnt = pstmt.executeUpdate();
				count += cnt;
				if(exe!=null) exe.info(" ["+mons[i]+"]:"+d+"/"+c_d+":"+grade);
			}
		}finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}
}
