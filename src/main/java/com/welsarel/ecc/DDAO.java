/*
 * Computes monthly total rows for one contract type and term from dashboard sums, and rebuilds
 * those dashboard sums from per-indicator trend tables. summary loads contracts, service groups,
 * services and indicators into four hash maps. Each child is attached to its parent through a pid
 * key that must match the parent's map key, so the maps have to be filled from contracts downward.
 * For each month the aggregated data rows are fed to indicator nodes, the upper levels are rolled
 * up, and every node of all four levels is written to edm_total_<name>_sub. deleteDash and
 * deleteTotal clear whole months before a rebuild.
 */
package com.welsarel.ecc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.lorberen.lang.Point;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class DDAO extends TDAO {
	
	/**
	 * Spliced unquoted into insertDash's SQL as the second grouping column, so it must name a
	 * column of the edm_trend tables.
	 */
	String das_sub = "das2";
	
	public DDAO(Connection con){
		super(con);
	}

	/**
	 * The caller's id is replaced by a contract type code: "SLA" gives "C02001" and any other id
	 * gives "C02002". The get queries bind that code as ctr_typ_cd.
	 */
	public DDAO(Connection con, String id, TExecutor exe) throws CalcException {
		super(con, id, exe);
		
		if ( id.equals("SLA") ) {
			this.id = "C02001";
		} 
		else {
			this.id = "C02002";
		}
	}
	
	@Override
	protected int summary(String smon, String emon, String ctr_term) throws SQLException, Exception {
		int count = 0;
		
		RecordSet c_rs = getContracts(ctr_term);
		RecordSet g_rs = getSvgs(ctr_term);
		RecordSet s_rs = getSvcs(ctr_term);
		RecordSet i_rs = getInds(ctr_term);
		RecordSet d_rs = getData(smon, emon, ctr_term);
		
		// get month array
		String[] mons = getMons(smon, emon);
		
		// build hash maps
		initCtrs(c_rs);
		// initSvgs, initSvcs and initInds each look up their parent in the map filled by the call
		// before, so reordering these calls leaves nodes without parents.
		initSvgs(g_rs);
		initSvcs(s_rs);
		initInds(i_rs);
		
		// calculate indicators for each month
		for ( int i = 0 ; i < mons.length ; i++ ) {
			// rewind the record set
			d_rs.reset();
			
			// calculation
			count += setData(mons[i], d_rs);
		}
		
		return count;
	}

	
	//------------------------------------------------------------------
	// monthly calculation
	//------------------------------------------------------------------
	@Override
	protected int setData(String mon, RecordSet rs) throws Exception  {

		// Every level is passed to resetMap before this month's rows are applied, because the same
		// TData objects are reused for every month.
		resetMap(i_map);
		resetMap(s_map);
		resetMap(g_map);
		resetMap(c_map);
		
		int i=0;
		while(rs.next()){
			// d_rs holds all months, so each pass scans every row and skips rows of other months.
			if ( mon.equals(rs.get("mon")) ) {
				String ctr_id = rs.get("ctr_id");
				String sub_id = rs.get("sub_id");
				String ind_id = rs.get("ind_id");
				
				// Matches the i_map key from initInds (contract_sub_indicator), which leaves out
				// service group and service, so one indicator id is looked up per contract and
				// sub.
				String id = ctr_id+"_"+sub_id+"_"+ind_id;
			
				TData ind  = (TData) i_map.get(id);
				
				if ( ind != null) {
					// set value
					ind.calc(rs);
				}
				else {					
					// Data rows with no configured indicator are logged and dropped.
					Log.bat.info("ind null!");
				}
			}
			
			i++;
		}

		// Rolled up from the leaves upward (services, then groups, then contracts), following the
		// parent links built during initialisation.
		calc(s_map);
		calc(g_map);
		calc(c_map);
		
		return insert(mon);
	}
	
	@Override
	protected int insert(String mon) throws Exception  {

		JPreparedStatement pstmt = null;
		int count = 0;
		
		try {
			StringBuffer sb = new StringBuffer();

			// The 34 column names and the 34 placeholders below must stay in the same order as the
			// bindings in insert(pstmt, mon, map).
			sb.append("\ninsert into edm_total_"+name+"_sub(");
			sb.append("\nmon, typ_cd, ctr_id, org_id, sub_id,  svg_id, svc_id, ind_id, ");
			sb.append("\nscore, score_cvrt, score_weight, grade, ");
			sb.append("\np_weight, p_goal, p_base, p_min, p_direct, ");
			sb.append("\ns01, s02, s03, s04, s05, ");
			sb.append("\ng_s, g_a, g_b, g_c, ");
			sb.append("\nc_s, c_a, c_b, c_c, c_d, warn, violate, reg_dttm");
			sb.append("\n)");
			sb.append("\nvalues ( ");
			sb.append("\n?,?,?,?,?, ?, ?,?,");
			sb.append("\n?,?,?,?,");
			sb.append("\n?,?,?,?,?,");
			sb.append("\n?,?,?,?,?,");
			sb.append("\n?,?,?,?,");
			sb.append("\n?,?,?,?,?,  ?,?,? )");

			// A single statement is reused for all four maps and closed in finally, even when an
			// insert fails.
			pstmt = new JPreparedStatement(con, sb.toString(), true);
			pstmt.setLogging(false);
		
			count += insert(pstmt, mon, c_map);
			count += insert(pstmt, mon, g_map);
			count += insert(pstmt, mon, s_map);
			count += insert(pstmt, mon, i_map);
			
		} finally {
			if ( pstmt != null ) {
				pstmt.close();
			}
		}
		
		return count ;

	}

	
	@Override
	int insert(JPreparedStatement pstmt, String mon, HashMap map) throws Exception {
		int count = 0;
		
		Set set = map.entrySet();
		Iterator it = set.iterator();
		
		// Taken once per map, so every row written from one map shares the same reg_dttm.
		String cur_dttm = Time.cur_dttm();
		
		while ( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			TData item = (TData) entry.getValue();
			
			// These stay 0.0 when the point has no cvrt.
			double pc_s = 0.0;
			double pc_a = 0.0;
			double pc_b = 0.0;
			double pc_c = 0.0;
			double pc_d = 0.0;
			
			Point point = item.point;
			if ( point.cvrt != null ){
				pc_s = point.cvrt.value(0);
				pc_a = point.cvrt.value(1);
				pc_b = point.cvrt.value(2);
				pc_c = point.cvrt.value(3);
				pc_d = point.cvrt.value(4);
			}
			
			int idx = 1;
			pstmt.setString(idx++, mon);
			pstmt.setString(idx++, item.typ_cd);
			pstmt.setString(idx++, item.ctr_id);
			pstmt.setString(idx++, item.org_id);
			pstmt.setString(idx++, item.sub_id);
			// Group, service and indicator ids are unset on higher levels (a contract node has
			// none of them), so they go through nvl.
			pstmt.setString(idx++, nvl(item.svg_id));
			pstmt.setString(idx++, nvl(item.svc_id));
			pstmt.setString(idx++, nvl(item.ind_id));
			
			pstmt.setDouble(idx++, item.score);
			pstmt.setDouble(idx++, item.score_cvrt);
			pstmt.setDouble(idx++, item.score_weight);
			pstmt.setString(idx++, item.grade);
			
			pstmt.setDouble(idx++, point.weight);
			pstmt.setDouble(idx++, point.goal.goal);
			pstmt.setDouble(idx++, point.goal.base);
			pstmt.setDouble(idx++, point.goal.min);
			pstmt.setInt(idx++, point.direct);
			
			pstmt.setDouble(idx++, item.s01);
			pstmt.setDouble(idx++, item.s02);
			pstmt.setDouble(idx++, item.s03);
			pstmt.setDouble(idx++, item.s04);
			pstmt.setDouble(idx++, item.s05);
			
			pstmt.setDouble(idx++, point.getGradeValue("s"));
			pstmt.setDouble(idx++, point.getGradeValue("a"));
			pstmt.setDouble(idx++, point.getGradeValue("b"));
			pstmt.setDouble(idx++, point.getGradeValue("c"));
			
			pstmt.setDouble(idx++, pc_s);
			pstmt.setDouble(idx++, pc_a);
			pstmt.setDouble(idx++, pc_b);
			pstmt.setDouble(idx++, pc_c);
			pstmt.setDouble(idx++, pc_d);
			
			// warn and violate are always written as "0".
			pstmt.setString(idx++, "0");
			pstmt.setString(idx++, "0");
			pstmt.setString(idx++, cur_dttm);
			
			count += pstmt.executeUpdate();
		}
		
		return count;
	}

	//==================================================================
	// getting sql data
	//==================================================================	
	@Override
	protected RecordSet getContracts(String ctr_term)  {
		Result r = null;
		DbMgr db = new DbMgr();

		// A contract joins one org row for each org mapped to its consumer, so one contract can
		// yield several rows with different sub_id values. Binds the type code from the
		// constructor and ctr_term.
		String sql = 
			"select ctr_id id, ctr_name name, ctr_consumer csmr, t1.cmo_org_id sub_id, t.* from ecf_contract t, eso_cm_org t1 \n"
			+ " where ctr_consumer = t1.cmo_cm_id and ctr_typ_cd = ? and ctr_term = ? order by ctr_id" ;

		String[] vals = new String[2];
		vals[0] = id;
		vals[1] = ctr_term;

		r = db.query(con, sql, vals);
		return r.getRecordSet() ;
	}
	
	@Override
	protected RecordSet getSvgs(String ctr_term) {
		Result r = null;
		DbMgr db = new DbMgr();

		
		// Sorted by contract and then service group.
		String sql = 
			"select t0.cmo_org_id sub_id,t1.*, t2.ctr_consumer csmr from ecf_ctr_svg t1, ecf_contract t2 , eso_cm_org t0 \n" + 
			" where ctr_consumer = t0.cmo_cm_id and csg_ctr_id = ctr_id and csg_ctr_id in ( select ctr_id from ecf_contract where ctr_typ_cd = ?) and t2.ctr_term = ? \n" +
			" order by ctr_id,csg_svg_id";
		
		String[] vals = new String[2];
		vals[0] = id;
		vals[1] = ctr_term;
		
		r = db.query(con, sql, vals);
		return r.getRecordSet() ;
	}
	
	@Override
	protected RecordSet getSvcs(String ctr_term) {
		Result r = null;
		DbMgr db = new DbMgr();

		// Sorted by contract, service group and service.
		String sql = 
			"select t0.cmo_org_id sub_id, t2.ctr_consumer csmr, t1.* from ecf_ctr_svc t1, ecf_contract t2, eso_cm_org t0 \n" + 
			" where ctr_consumer = t0.cmo_cm_id and csc_ctr_id = ctr_id and csc_ctr_id in ( select ctr_id from ecf_contract where ctr_typ_cd = ? and t2.ctr_term = ? ) \n" +
			" order by ctr_id,csc_svg_id,csc_svc_id";

		String[] vals = new String[2];
		vals[0] = id;
		vals[1] = ctr_term;
		
		r = db.query(con, sql, vals);
		return r.getRecordSet() ;
	}
	
	@Override
	protected RecordSet getInds(String ctr_term) {
		Result r = null;
		DbMgr db = new DbMgr();

		// Keeps only indicators whose master row has ind_used = '1', and takes calc_type from that
		// master row.
		String sql = 
			"select t0.cmo_org_id sub_id,t.*, t2.ctr_consumer csmr, t1.ind_calc_type_cd calc_type\n"  
			+"  from ecf_ctr_ind t, ecf_indicator t1, ecf_contract t2, eso_cm_org t0\n"  
			+" where ctr_consumer = t0.cmo_cm_id and t.cid_ind_id = t1.ind_id\n"  
			+"   and cid_ctr_id = ctr_id\n"
			+"   and cid_ctr_id in\n"
			+"       (select ctr_id from ecf_contract where ctr_typ_cd = ?)\n"
			+"   and ind_used = '1'\n"
			+"   and t2.ctr_term = ?\n"
			+" order by ctr_id, cid_svg_id, cid_svc_id, cid_ind_id";

		String[] vals = new String[2];
		vals[0] = id;
		vals[1] = ctr_term;
		
		r = db.query(con, sql, vals);
		return r.getRecordSet() ;
	}
	
	@Override
	protected RecordSet getData(String smon, String emon, String ctr_term) {

		Result r = null;
		DbMgr db = new DbMgr();

		// Sums s01 to s05 per month, contract, das, sub and indicator. Dashboard rows are linked
		// to a contract when das_id equals the contract consumer and sub_id is one of that
		// consumer's orgs.
		String sql = new StringBuilder(
				"select mon,\n       ctr_id,das_id,sub_id,\n       t1.ind_id,\n       sum(s01) s01,\n       sum(s02) s02,\n       sum(s03) s03,\n       sum(s04) s04,\n       sum(s05) s05\n  from edm_dash_").append(name).append("_sub t1, ecf_contract t2, eso_cm_org t0 \n")
  		    .append(" where ctr_consumer = t0.cmo_cm_id and cmo_org_id = sub_id and t1.das_id = t2.ctr_consumer\n")
  		    .append("   and mon between ? and ?\n")
  		    .append("   and t2.ctr_term = ?\n")
  		    .append(" group by mon, ctr_id, das_id, sub_id, t1.ind_id")
  		    .toString();

		String[] vals = new String[3];
		vals[0] = smon;
		vals[1] = emon;
		vals[2] = ctr_term;
		
		r = db.query(con, sql, vals);
		return r.getRecordSet() ;
	}
	
	//==================================================================
	// TData Initialize
	//==================================================================	
	@Override	
	void initCtrs(RecordSet rs) {
		
		// Rewinds the set so that it is read from its first row.
		rs.reset();
		int i=0;
		while(rs.next()){
			TData d = new TData();
	
			d.typ_cd = "CTR";
			d.ctr_id = rs.get("ctr_id");
			d.org_id = rs.get("csmr");
			d.sub_id = rs.get("sub_id");
			d.point = new Point("ctr", rs);
			d.id = d.ctr_id;
			
			d.init();
			
			// The key contract_sub is what service groups use as their pid.
			String id  = d.id+"_"+d.sub_id;
			c_map.put(id, d);

			i++;
		}
	}

	@Override
	void initSvgs(RecordSet rs) {
		
		rs.reset();
		int i=0;
		while(rs.next()){
			TData d = new TData();
	
			d.typ_cd = "SVG";
			d.ctr_id = rs.get("csg_ctr_id");
			d.org_id = rs.get("csmr");
			d.sub_id = rs.get("sub_id");
			d.svg_id = rs.get("csg_svg_id");
			d.point = new Point("csg", rs);
			// Key contract_sub_group, which services use as their pid.
			d.id  = d.ctr_id+"_"+d.sub_id+"_"+d.svg_id;
			d.pid = d.ctr_id+"_"+d.sub_id;
			
			d.init();
			
			// add to the parent contract as child
			TData parent = (TData) c_map.get(d.pid);
			if ( parent != null ){
				parent.add(d);
			}
			
			// save on hash map
			g_map.put(d.id, d);
			
			i++;
		}
	}

	@Override
	void initSvcs(RecordSet rs) {
		
		rs.reset();
		int i=0;
		while(rs.next()){
			TData d = new TData();
	
			d.typ_cd = "SVC";
			d.ctr_id = rs.get("csc_ctr_id");
			d.org_id = rs.get("csmr");
			d.sub_id = rs.get("sub_id");
			d.svg_id = rs.get("csc_svg_id");
			d.svc_id = rs.get("csc_svc_id");
			d.point = new Point("csc", rs);
			// The service key leaves out the group, while the pid includes it to find the group
			// node.
			d.id  = d.ctr_id+"_"+d.sub_id+"_"+d.svc_id;
			d.pid = d.ctr_id+"_"+d.sub_id+"_"+d.svg_id;
			
			d.init();
	
			// add to the parent svg as child
			TData parent = (TData) g_map.get(d.pid);
			if ( parent != null ){
				parent.add(d);
			}
			
			// save on hash map
			s_map.put(d.id, d);
			
			i++;
		}

	}

	@Override
	void initInds(RecordSet rs) {
		
		rs.reset();
		int i=0;
		while(rs.next()){
			TData d = new TData();
	
			d.typ_cd = "IND";
			d.ctr_id = rs.get("cid_ctr_id");
			d.org_id = rs.get("csmr");
			d.sub_id = rs.get("sub_id");
			d.svg_id = rs.get("cid_svg_id");
			d.svc_id = rs.get("cid_svc_id");
			d.ind_id = rs.get("cid_ind_id");
			d.calc_type = rs.get("calc_type");
			
			d.point = new Point("cid", rs);
			d.id  = d.ctr_id+"_"+d.sub_id+"_"+d.ind_id;
			// The pid contract_sub_service matches s_map keys. At this level the node is attached
			// to its parent before init, while the other levels call init first.
			d.pid = d.ctr_id+"_"+d.sub_id+"_"+d.svc_id;
			
			// add to the parent svc as child
			TData parent = (TData) s_map.get(d.pid);
			if ( parent != null ){
				parent.add(d);
			}

			d.init();

			// save on hash map
			i_map.put(d.id, d);			

			i++;
		}
	}
	
	//------------------------------------------------------------------
	// dash update
	//------------------------------------------------------------------

	protected int insertDash(String sdate, String edate, String ind_id) throws Exception  {

		JPreparedStatement pstmt = null;
		int count = 0;
		
		try {
			StringBuffer sb = new StringBuffer();
			
			sb.append("\ninsert into edm_dash_"+name+"_sub");
			sb.append("\n(mon,  das_id, sub_id, ind_id, s00, s01, s02, s03, s04, s05, cnt) ");
			sb.append("\n select mon, das, sub,  '"+ind_id+"' ind_id, s00, s01, s02, s03, s04, s05, cnt  ");
			sb.append("\n    from (  ");
			sb.append("\n      select  mon,  DAS1 das, "+das_sub+" sub,sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05,   ");
			sb.append("\n              sum(cnt) cnt  ");
			sb.append("\n      from edm_trend_"+ind_id+" t1  ");
			sb.append("\n      where t1.dt between ? and ?  ");
			sb.append("\n      group by mon, DAS1,  "+das_sub);
			sb.append("\n    ) t ");

			pstmt = new JPreparedStatement(con, sb.toString(), true);
			pstmt.setLogging(false);

			int idx = 1;
			pstmt.setString(idx++, sdate);
			pstmt.setString(idx++, edate);
			
			count += pstmt.executeUpdate();
			
		} finally {
			if ( pstmt != null ) pstmt.close();
		}
		
		return count ;

	}
	
	/**
	 * Removes whole months: only the first six characters of each date are compared. For example,
	 * "20230115" and "20230320" delete months 202301 to 202303.
	 */
	protected int deleteDash(String sdate, String edate) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;

		try {
			
			String sql = new StringBuilder(
					"delete from edm_dash_").append(name).append("_sub where  mon between substr(?,1,6) and substr(?,1,6) ")
					.toString();

			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, sdate);
			pstmt.setString(2, edate);

			// execute sql
			count += pstmt.executeUpdate();

			return count;

		} finally {
			if ( pstmt != null ) pstmt.close();
		}
	}

	/**
	 * Clears the same month range from the total table before summary writes it again.
	 */
	protected int deleteTotal(String sdate, String edate) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;

		try {
			
			String sql = new StringBuilder(
					"delete from edm_total_").append(name).append("_sub where  mon between substr(?,1,6) and substr(?,1,6) ")
					.toString();

			pstmt = new JPreparedStatement(con, sql);
			pstmt.setString(1, sdate);
			pstmt.setString(2, edate);

			// execute sql
			count += pstmt.executeUpdate();

			return count;

		} finally {
			if ( pstmt != null ) pstmt.close();
		}
	}

}
