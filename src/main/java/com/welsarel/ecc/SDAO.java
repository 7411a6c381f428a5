/*
 * Data access for the ids "SOS" and "SDS". The constructor picks the two das columns for the id.
 * getIndicators lists the active indicators in display order. getData sums s01 to s05 per month
 * and per grouping columns from the table edm_trend_<ind_id> between two month values. Any other
 * id leaves both columns null and sends an empty SQL string.
 */
package com.welsarel.ecc;

import java.sql.Connection;

import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class SDAO  extends DAO
{
	String item1_col;
	String item2_col;

	public SDAO(Connection con) {
		super(con);
	}

	public SDAO(Connection con, String id, TExecutor exe) throws CalcException {
		super(con, id, exe);
		// Throws NullPointerException if id is null.
		if(id.equals("SOS")) {
			this.item1_col = "das1"; 
			this.item2_col = "das6";
		} else if(id.equals("SDS")) {
			this.item1_col = "das4"; this.item2_col = "das6";
		}
	}

	public RecordSet getIndicators() {
		Result r = null;
		DbMgr db = new DbMgr();
		String sql = "select *"
			+ " from ecf_indicator t"
			+ "\n where ind_used = 1"
			+ " order by ind_order, ind_id";
		// No error handling here, so query failures reach the caller, unlike in getData.
		r = db.query(con, sql);
		return r.getRecordSet();
	}

	protected RecordSet getData(
		String smon,
		String emon,
		String ind_id
	) {
		try {
			String[] vals = new String[2];
			vals[0] = smon; vals[1] = emon;
			Result r = null;
			DbMgr db = new DbMgr();
			// SOS
			String sql = "";
			// The indicator id is concatenated into the table name; only the two months are bound
			// as parameters. The Oracle (+) outer join keeps trend rows that have no matching
			// vw_sys row, with sid null.
			if(id.equals("SOS")) {
				sql = new StringBuffer()
						.append("\n select mon, das1 item1,  ")
						.append("\n          sid item2,  ")
						.append("\n          sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05 ")
						.append("\n from edm_trend_").append(ind_id).append(" t,  ")
						.append("\n    vw_sys t1 ")
						.append("\n where t.das6 = t1.cm_id(+)   ")
						.append("\n    and mon between  ?  and  ?  ")
						.append("\n group by mon, das1, sid ")
						.toString();
			// SDS
			} else if(id.equals("SDS")) {
				// Same sums as SOS, but grouped by product division, system and das4; a second
				// outer join brings in prd_div_id from ecf_pridept.
				sql = new StringBuffer()
						.append("\n select mon, prd_div_id item1,  ")
						.append("\n          sid item2, das4 item3,  ")
						.append("\n          sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05 ")
						.append("\n from edm_trend_").append(ind_id).append(" t,  ")
						.append("\n    vw_sys t1, ")
						.append("\n    ecf_pridept t2 ")
						.append("\n where t.das6 = t1.cm_id(+) ")
						.append("\n    and t.das4 = t2.prd_dpt_id(+) ")
						.append("\n    and mon between  ?  and  ?  ")
						.append("\n group by mon, prd_div_id, sid, das4 ")
						.toString();
			}
			// vals fills the two "?" of the between clause in order: smon, then emon.
			r = db.query(con, sql, vals);
			return r.getRecordSet();
		} catch(Exception e) {
			// Any failure is logged to the SQL log and an empty RecordSet is returned, so callers
			// cannot tell an error from a month range with no data.
			Log.sql.err(ind_id + ":" + smon + "-" + emon + " error", e);
			return new RecordSet();
		}
	}

}
