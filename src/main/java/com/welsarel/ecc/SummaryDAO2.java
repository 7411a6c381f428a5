/*
 * Builds indicator summaries in two database stages for the indicator id given at construction.
 * summary copies trend rows for a date range into edm_sumrd_<name>, summed per month and per
 * chosen grouping columns. summaryFix then reads the SLA or OPM contracts active in the start
 * month and, for each contract, scores the summed rows into edm_sum_<name>, either month by month
 * or cumulatively from the contract start. delete clears both tables for a month range and
 * indicator, so a rerun can insert again. Queries run on the connection held by the base class,
 * and progress goes to the optional Executor.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.CalcItem;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Point;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class SummaryDAO2 extends ExeDAO {
	/**
	 * Indicator key: it is bound as ind_id in the summarising and delete statements, and summary
	 * also uses it in the trend table name edm_trend_<id>.
	 */
	String id;
	/**
	 * Optional progress logger. Every use is checked for null, so a DAO built with the
	 * one-argument constructor logs nothing.
	 */
	Executor exe;
	public SummaryDAO2(Connection con){
		super(con);
	}
	public SummaryDAO2(Connection con, String id, Executor exe) throws CalcException{
		this(con);
		this.id = id; // IND ID
		this.exe = exe;
	}
	/**
	 * Replaces the connection that all later queries and statements use. The old connection is not
	 * closed here.
	 */
	protected void setConnection(Connection con){ this.con = con;}
	
	final int MAX_S = 6, MAX_R = 10;
	/**
	 * Marker written to das1 or das2 when no grouping column applies. summaryMonth and summaryYear
	 * match it through das2 in ('*', ?).
	 */
	String empty = "*";
	
	// 일별 집계
	protected int summary (String sdate, String edate,
			String name, // dsi/dsh
			String das[] // dasi:1  dash:2
			, boolean dsi_used
			) throws SQLException, Exception{
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Builds one INSERT ... SELECT. The inner query sums s00..s05 and cnt from
			// edm_trend_<id> per month and per grouping column, and the outer query fills das2 and
			// adds the id as ind_id. With dsi_used false, das1 and das2 are both '*' and das is
			// never read, so das may be null. With dsi_used true and das = {"a","b"}, rows are
			// grouped by mon, a and b, giving das1=a and das2=b. With a single entry, only das1
			// comes from the data and das2 is '*'.
			String sql = 
					new StringBuffer()
					.append("\n insert into ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sumrd_").append(name)
					.append("(mon, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt) ")
					.toString()
					+ 
					new StringBuffer()
					.append("\n select mon,  das1, ")
					.append(dsi_used && das.length == 2 ?  "das2" : "'"+this.empty+"'")
					.append( " das2, '")
					.append(id).append( "' ind_id, s00, s01, s02, s03, s04, s05, cnt ")
					.toString() +
					new StringBuffer()
					.append("\n from ( ")
					.append("\n   select  mon, ").append(dsi_used ?  das[0] : "'"+this.empty+"'")
					.append( " das1").append( (dsi_used && das.length == 2 ?  ", "+das[1]+" das2" : "" ))
					.append(", sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,  ")
					.toString()+
					new StringBuffer()
					.append("\n           sum(cnt) cnt ")
					.append("\n   from ").append(GlobalResource.getInstance().getDbOwner()).append("edm_trend_").append(id).append(" t1 ") 
					.toString()+		
					new StringBuffer()
					.append("\n   where t1.dt between ? and ? ")
					.append("\n   group by mon,  ").append(dsi_used ? das[0] : "'"+this.empty+"'").append(" ")
					.append( (dsi_used && das.length == 2 ?  ", "+das[1] : "" ))
					.toString()			
					+
					new StringBuffer()
					.append("\n ) t ")
					.toString();
			
			pstmt = new JPreparedStatement(con, sql, true);
			int i = 1;
			// Both placeholders bound t1.dt, and SQL between includes both ends.
			pstmt.setString(i++, sdate);
			pstmt.setString(i++, edate);
			// The count is the number of rows the insert added. Rows already in the range stay
			// where they are; delete is what removes them.
			count += pstmt.executeUpdate();
		} finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}
	// dsh  : 대시보드 설정
	protected Result getDshResult(String id){
		Result result = null;
		DbMgr db = new DbMgr();
		// Reads the dashboard setting rows for the id argument, which shadows the field of the
		// same name.
		String sql = 
				new StringBuffer()
				.append("select t.* from ")
				.append(GlobalResource.getInstance().getDbOwner()).append("ecc_dash_das t where dsd_ind_id = ?")
				.toString();
		String vals[] = new String[1]; vals[0] = id;
		result = db.query(con, sql, vals);
		return result;
	}
	protected Result getSlas(String mon){
		Result r = null; 
		DbMgr db = new DbMgr();
		// Joins each SLA with its indicator-link row and indicator row for this DAO's id, keeping
		// only contracts whose ctr_smon..ctr_emon range contains mon. The aliases calc_type, csmr
		// and das2 give summaryFix and the scoring methods fixed column names.
		String sql = new StringBuilder()
			.append("select ctr_calc_type calc_type, ctr_consumer csmr, ssi_svc_id das2, t.*, t1.*, t2.* from ")
			.append(GlobalResource.getInstance().getDbOwner()).append("esl_sla t, ")
			.append(GlobalResource.getInstance().getDbOwner()).append("esl_sla_ind t1, ")
			.append(GlobalResource.getInstance().getDbOwner()).append("ecf_indicator t2 ")
			.append("\n where ssi_ctr_id = ctr_id and ssi_ind_id = ind_id and ? between ctr_smon and ctr_emon and ssi_ind_id = ? ")
			.toString();
		String vals[] = new String[2];
		vals[0] = mon;  vals[1] = id;
		r = db.query(con, sql, vals);
		return r;
	}
	protected Result getOpms(String mon){
		Result r = null;
		DbMgr db = new DbMgr();
		// Runs the same join for OPMs, aliasing the opm columns to the ctr_ names (ctr_id,
		// ctr_name, ctr_smon) that summaryFix and summaryYear read.
		String sql = new StringBuilder()
			.append("select opm_id ctr_id, opm_name ctr_name, opm_smon ctr_smon, opm_consumer csmr, opm_calc_type calc_type, t.*, t1.*, t2.* from ")
			.append(GlobalResource.getInstance().getDbOwner()).append("esl_opm t, ")
			.append(GlobalResource.getInstance().getDbOwner()).append("esl_opm_ind t1, ")
			.append(GlobalResource.getInstance().getDbOwner()).append("ecf_indicator t2 ")
			.append("\n  where opi_opm_id = opm_id and opi_ind_id = ind_id and ? between opm_smon and opm_emon and opi_ind_id =  ? ")
			.toString();
		String vals[] = new String[2];
		vals[0] = mon;  vals[1] = id;
		r = db.query(con, sql, vals);
		return r;
	}
	
	// 월별 집계
	protected int summaryFix (String smon, String emon,
			String name // sla.opm
			) throws SQLException, Exception{
		String yyyy = smon.substring(0, 4);
		String prefix = "ssi";
		// sla 별 match 정보
		// das 별 match 정보
		Result r = null;
		// Only "SLA" and "OPM" are handled, matched case-sensitively. Any other name returns 0
		// without querying. prefix is passed on to Point with each contract row.
		if(name.equals("SLA")){
			// Contracts are chosen by the start month alone, so a contract active later in the
			// range but not in smon is not summarised.
			r = this.getSlas(smon);
			prefix = "ssi";
		}
		else if(name.equals("OPM")){
			r = this.getOpms(smon);
			prefix = "opi";
		}
		else return 0;
		RecordSet rs = r.getRecordSet();
		int count = 0;
		int i = 0;
		while(rs.next()){
			String calc_type = rs.get("calc_type");
			if(exe != null) exe.info(new StringBuilder().append(id).append("-> ")
					.append(name).append(" : ").append(rs.get("ctr_id")).append(":").append(rs.get("ctr_name"))
					.append(": ").append(calc_type)
					.toString());
			// Contracts of calc type CTR010020 are scored cumulatively per month by summaryYear,
			// and every other type goes to summaryMonth. The insert counts of all calls are added
			// together.
			if(calc_type.equals("CTR010020")) // YEARLY CALC.
					count += this.summaryYear(smon, emon, name, prefix, rs);
			else count += this.summaryMonth(smon, emon, name, prefix, rs);
			i++;
		}
		return count;
	}
	
	
	
	protected int summaryMonth(
			String smon, String emon
			, String name
			, String prefix
			, RecordSet c_rs) throws Exception{
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// ind_calc_type_cd selects how CalcItem turns the summed columns into one value. csmr
			// filters das1 and das2 filters das2 in the query below.
			String calc_type = c_rs.get("ind_calc_type_cd");
			String csmr = c_rs.get("csmr");
			String das2 = c_rs.get("das2");
			Result r = null;
			DbMgr db = new DbMgr();
			// Sums the stage-one rows per month for this indicator. Because das2 is in the group
			// by, one month can yield two rows, one for the '*' marker and one for the contract's
			// das2, and each row is scored and inserted separately.
			String sql = new StringBuffer()
				.append("\n select mon, das1, das2, ind_id, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,   ")
				.append("\n              sum(cnt) cnt  ")
				.append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sumrd_").append(name).append(" t ")
				.append("\n where mon between ? and ? ")
				.append("\n   and ind_id = ? ")
				.append("\n   and das1 = ? ")
				.append("\n   and das2 in ('*', ?) ")
				.append("\n group by mon, das1, das2, ind_id ")
				.toString();
			String vals[] = new String[5];
			vals[0] = smon; vals[1] = emon;
			vals[2] = id; vals[3] = csmr;
			vals[4] = das2;
			r = db.query(con, sql, vals);
			RecordSet rs2 = r.getRecordSet();
			sql = new StringBuffer()
			.append("\n insert into ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sum_").append(name)
			.append("(mon, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt, ")
			.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
			.append("\n values (?,?,?,?,  ?,?,?,?,?,?,?, ?,?,?, ?,?, '0',?)   ")
			.toString(); 
			// Point is built once per contract from the prefix and the contract row, then reused
			// for every row. Its convertValue, getGrade, warn and violate results fill columns 13
			// to 16, and getString fills cfg.
			Point point = new Point(prefix, c_rs);
			pstmt = new JPreparedStatement(con, sql, true);
			double d;
			int i = 0;
			// The same statement is rebound and executed once per aggregated row. sended is always
			// inserted as '0'.
			while(rs2.next()){
				CalcItem item = new CalcItem(calc_type, rs2);
				d = item.calcValue();
				double c_d = point.convertValue(d);
				
				String grade = point.getGrade(d);
				String warn = point.warn(d) ? "1" : "0";
				String violate = point.violate(d) ? "1" : "0";
				String cfg = point.getString();
				// columns 1..11 are copied from the aggregated row
				for(int j = 1 ; j <= 11 ; j++ )
					pstmt.setString(j, rs2.get(j));
				// score keeps the raw value d. grade, warn and violate are also decided on d, not
				// on the converted score_cvrt.
				pstmt.setDouble(12, d);
				pstmt.setDouble(13, c_d);
				pstmt.setString(14, grade);
				pstmt.setString(15, warn);
				pstmt.setString(16, violate);
				pstmt.setString(17, cfg);
				count += pstmt.executeUpdate(); 
				i++;
			}
		} finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}
	protected int summaryYear(
			String smon, String emon // smon, emon is same format 
										// smon < emon
			, String name //sla opm
			, String prefix
			,RecordSet c_rs // sla or opm
			) throws Exception{
		String yyyy = smon.substring(0, 4);
		long sm = 0 , em = 0;
		String[] mons = null;
		try{
			// Lists the months from smon to emon inclusive, stepping with nextMon. cnt counts one
			// entry per step plus the last one, and once sm reaches em the array is filled again
			// from the saved start om. If nextMon turns 202401 into 202402, then 202401 to 202403
			// gives {202401, 202402, 202403}. With smon >= emon the list holds only smon.
			sm = Long.parseLong(smon);
			em = Long.parseLong(emon);
			long om = sm;
			int cnt = 0;
			int i =0;
			while(true){
				cnt++;
				if(sm >= em){
					mons = new String[cnt];
					for(int i2 = 0 ; i2 < cnt ; i2++)
					{
						mons[i2] = String.valueOf(om); om = nextMon(om);
					}
					break;
				}
				sm = nextMon(sm);
				i++;
			}
		}catch(Exception e){
			
		}
		JPreparedStatement pstmt = null;
		int count = 0;
		try{
			String calc_type = c_rs.get("ind_calc_type_cd");
			String csmr = c_rs.get("csmr");
			String das2 = c_rs.get("das2");
			Result r = null;
			DbMgr db = new DbMgr();
			String ctr_smon;
			String sql = new StringBuffer().append("insert into ")
			.append(new StringBuilder().append(GlobalResource.getInstance().getDbOwner()).append("edm_sum_").append(name)
					.append("(mon, das1,das2, ind_id, s00, s01, s02, s03, s04, s05, cnt, ")
					.append("score, score_cvrt, grade, warn, violate, sended,cfg) ")
					.toString())
					.append("\n values (?,?,?,?,  ?,?,?,?,?,?,?,  ?,?,?,  ?,?,'0',?)")
					.toString(); 
			Point point = new Point(prefix, c_rs);
			pstmt = new JPreparedStatement(con, sql, true);
			// For each month m, the query sums from the contract start ctr_smon through m and
			// labels the one grouped row with m. Each month's row is therefore cumulative, not
			// that month alone.
			for(int i = 0 ; i < mons.length ; i++){
				String sql1 = new StringBuffer()
				.append("\n select ? mon,  das1, das2, ind_id, s00, s01, s02, s03, s04, s05, cnt from (")
				.append("\n select  das1, das2, ind_id, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,   ")
				.append("\n              sum(cnt) cnt  ")
				.append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sumrd_").append(name).append(" t ")
				.append("\n where mon between ? and ? ")
				.append("\n   and ind_id = ? ")
				.append("\n   and das1 = ? ")
				.append("\n   and das2 in ('*', ?) ")
				.append("\n group by  das1, das2, ind_id ")
				.append("\n) t")
				.toString();
				
				ctr_smon = c_rs.get("ctr_smon");
				String vals[] = new String[6];
				// Placeholders follow the text order: first the month label in the outer select,
				// then the two between bounds, then ind_id, das1 and das2.
				vals[0] = mons[i];
				// cumulative from the contract start month up to this month
				vals[1] = ctr_smon;
				
				vals[2] = mons[i]; 
				vals[3] = id;
				vals[4] = csmr;
				vals[5] = das2;
				r = db.query(con, sql1, vals);
				RecordSet rs2 = r.getRecordSet();
				int cnt = 0;
				double d;
				int k = 0;
				while(rs2.next()){
					CalcItem item = new CalcItem(calc_type, rs2);
					d = item.calcValue();
					double c_d = point.convertValue(d);
					String grade = point.getGrade(d);
					String warn = point.warn(d) ? "1" : "0";
					String violate = point.violate(d) ? "1" : "0";
					String cfg = point.getString();
					// columns 1..11 are copied from the aggregated row
					for(int j = 1 ; j <= 11 ; j++ )
						pstmt.setString(j, rs2.get(j));
					pstmt.setDouble(12, d);
					pstmt.setDouble(13, c_d);
					pstmt.setString(14, grade);
					pstmt.setString(15, warn);
					pstmt.setString(16, violate);
					pstmt.setString(17, cfg);
					int n = pstmt.executeUpdate();
					cnt += n;
					count += n;
					k++;
				}
				// cnt restarts for each month, while count runs across all months and is the value
				// returned.
				if(exe != null) exe.info(new StringBuilder().append(" [").append(mons[i]).append("]:").append(cnt).append(" inserted.").toString());
			}
		} finally {
			if(pstmt != null) pstmt.close();
		}
		return count;
	}
	/**
	 * Returns a table name with no owner prefix, unlike the names built into the queries above.
	 */
	protected String getTable(String name){
		return "edm_dash_" + name;
	}
	/**
	 * Pads to two digits: 7 gives "07", and 12 stays "12".
	 */
	final String _fix(int i ){ if(i < 10) return "0"+i; return String.valueOf(i);}

	protected void beginLogging(){
		if(exe != null) exe.info( "> begin.........................................");
	}
	protected void endLogging(){
		if(exe != null) exe.info ("> end.........................................");
	}
	protected int delete(String name, String smon, String emon) throws Exception{
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Removes this indicator's rows for mon between smon and emon, first from the
			// stage-one edm_sumrd_ table, then from the scored edm_sum_ table. The returned count
			// is that of the second delete, because its result overwrites the first.
			StringBuilder sb = new StringBuilder();
			
			sb.append("delete from ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sumrd_").append(name)
			.append(" where  mon between ? and ? and ind_id = ? ");
			String sql = sb.toString();
			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, smon);
			pstmt.setString(2, emon);
			pstmt.setString(3, id);
			count = pstmt.executeUpdate(); 
			// The first statement is closed before the variable is reused, ignoring any close
			// error. The finally block closes whichever statement is current.
			try{ pstmt.close();} catch(Exception e){}
			
			sb = new StringBuilder();
			sb.append("delete from ").append(GlobalResource.getInstance().getDbOwner()).append("edm_sum_").append(name)
			.append(" where  mon between ? and ? and ind_id = ? ");
			sql = sb.toString();
			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, smon);
			pstmt.setString(2, emon);
			pstmt.setString(3, id);
			count = pstmt.executeUpdate(); 
			
		} finally{
			if(pstmt != null) pstmt.close();
		}
		return count;
	}
}
