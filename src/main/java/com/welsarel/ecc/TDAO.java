package com.welsarel.ecc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.lorberen.lang.Point;
import org.lorberen.lang.Time;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

/**
 * The monthly score tree of contracts (contract, service group, service, indicator) as TData
 * nodes in c_map, g_map, s_map and i_map, written to edm_total_&lt;name&gt;_sub per month.
 * <p>
 * This default, which TExecutor uses for every id but SOS/SDS, takes the contracts of the id's type
 * and one term (the year of smon when no term is given) as one whole each: sub_id is "*", and the data are the
 * dashboard sums of edm_dash_&lt;name&gt; (SummaryBatch) whose das_id is the contract's consumer.
 * DDAO splits every contract by the consumer's sub orgs (eso_cm_org) and reads
 * edm_dash_&lt;name&gt;_sub instead.
 */
public class TDAO extends DAO {

	/** TData nodes by key: contracts by ctr_sub, groups by ctr_sub_svg, services and indicators by ctr_sub_svc / ctr_sub_ind */
	HashMap c_map = new HashMap();
	HashMap g_map = new HashMap();
	HashMap s_map = new HashMap();
	HashMap i_map = new HashMap();

	public TDAO(Connection con) {
		super(con);
	}

	/** id SLA takes the SLA contracts (C02001), any other id the OLA ones (C02002), as in DDAO. */
	public TDAO(Connection con, String id, TExecutor exe) throws CalcException {
		super(con, id, exe);
		this.id = id.equals("SLA") ? "C02001" : "C02002";
	}

	@Override
	protected int summary(String smon, String emon, String ctr_term) throws SQLException, Exception {
		if( !StringUtil.valid(ctr_term) ) ctr_term = smon.substring(0, 4);
		RecordSet d_rs = getData(smon, emon, ctr_term);
		initCtrs(getContracts(ctr_term));
		initSvgs(getSvgs(ctr_term));
		initSvcs(getSvcs(ctr_term));
		initInds(getInds(ctr_term));

		String[] mons = getMons(smon, emon);
		int count = 0;
		for( int i = 0; i < mons.length; i++ ) {
			d_rs.reset();
			count += setData(mons[i], d_rs);
		}
		return count;
	}

	/** Scores the month's indicators from its rows, rolls them up and inserts the four levels. */
	protected int setData(String mon, RecordSet rs) throws Exception {
		resetMap(i_map);
		resetMap(s_map);
		resetMap(g_map);
		resetMap(c_map);
		while( rs.next() ) {
			if( !mon.equals(rs.get("mon")) ) continue;
			TData ind = (TData)i_map.get(rs.get("ctr_id") + "_" + rs.get("sub_id") + "_" + rs.get("ind_id"));
			if( ind != null ) ind.calc(rs);
		}
		calc(s_map);
		calc(g_map);
		calc(c_map);
		return insert(mon);
	}

	protected int insert(String mon) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			pstmt = new JPreparedStatement(con, "insert into edm_total_" + name + "_sub("
					+ "mon, typ_cd, ctr_id, org_id, sub_id, svg_id, svc_id, ind_id, "
					+ "score, score_cvrt, score_weight, grade, p_weight, p_goal, p_base, p_min, p_direct, "
					+ "s01, s02, s03, s04, s05, g_s, g_a, g_b, g_c, c_s, c_a, c_b, c_c, c_d, warn, violate, reg_dttm) "
					+ "values (?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?)", true);
			pstmt.setLogging(false);
			count += insert(pstmt, mon, c_map);
			count += insert(pstmt, mon, g_map);
			count += insert(pstmt, mon, s_map);
			count += insert(pstmt, mon, i_map);
		} finally {
			if( pstmt != null ) pstmt.close();
		}
		return count;
	}

	/** One row per node of map, bound in the column order of insert(mon). */
	int insert(JPreparedStatement pstmt, String mon, HashMap map) throws Exception {
		int count = 0;
		String cur_dttm = Time.cur_dttm();
		for( Iterator it = map.values().iterator(); it.hasNext(); ) {
			TData d = (TData)it.next();
			Point p = d.point;
			String[] ids = { mon, d.typ_cd, d.ctr_id, d.org_id, d.sub_id, nvl(d.svg_id), nvl(d.svc_id), nvl(d.ind_id) };
			int idx = 1;
			for( int i = 0; i < ids.length; i++ ) pstmt.setString(idx++, ids[i]);
			pstmt.setDouble(idx++, d.score);
			pstmt.setDouble(idx++, d.score_cvrt);
			pstmt.setDouble(idx++, d.score_weight);
			pstmt.setString(idx++, d.grade);
			pstmt.setDouble(idx++, p.weight);
			pstmt.setDouble(idx++, p.goal.goal);
			pstmt.setDouble(idx++, p.goal.base);
			pstmt.setDouble(idx++, p.goal.min);
			pstmt.setInt(idx++, p.direct);
			double[] s = { d.s01, d.s02, d.s03, d.s04, d.s05,
					p.getGradeValue("s"), p.getGradeValue("a"), p.getGradeValue("b"), p.getGradeValue("c") };
			for( int i = 0; i < s.length; i++ ) pstmt.setDouble(idx++, s[i]);
			for( int i = 0; i < 5; i++ ) pstmt.setDouble(idx++, p.cvrt == null ? 0d : p.cvrt.value(i));
			pstmt.setString(idx++, "0");
			pstmt.setString(idx++, "0");
			pstmt.setString(idx++, cur_dttm);
			count += pstmt.executeUpdate();
		}
		return count;
	}

	/** Removes this DAO's rows (sub_id "*") of the months; DDAO's per-sub rows stay. */
	@Override
	protected int delete(String smon, String emon) throws Exception {
		JPreparedStatement pstmt = null;
		try {
			pstmt = new JPreparedStatement(con, "delete from edm_total_" + name + "_sub where mon between ? and ? and sub_id = ?");
			pstmt.setString(1, smon);
			pstmt.setString(2, emon);
			pstmt.setString(3, empty);
			return pstmt.executeUpdate();
		} finally {
			if( pstmt != null ) pstmt.close();
		}
	}

	//------------------------------------------------------------------
	// rows of the tree and data (every row has sub_id and csmr)
	//------------------------------------------------------------------
	protected RecordSet getContracts(String ctr_term) {
		return query("select ctr_id id, ctr_name name, ctr_consumer csmr, '" + empty + "' sub_id, t.* from ecf_contract t"
				+ " where ctr_typ_cd = ? and ctr_term = ? order by ctr_id", new String[] { id, ctr_term });
	}

	protected RecordSet getSvgs(String ctr_term) {
		return query("select '" + empty + "' sub_id, t1.*, t2.ctr_consumer csmr from ecf_ctr_svg t1, ecf_contract t2"
				+ " where csg_ctr_id = ctr_id and t2.ctr_typ_cd = ? and t2.ctr_term = ? order by ctr_id, csg_svg_id", new String[] { id, ctr_term });
	}

	protected RecordSet getSvcs(String ctr_term) {
		return query("select '" + empty + "' sub_id, t2.ctr_consumer csmr, t1.* from ecf_ctr_svc t1, ecf_contract t2"
				+ " where csc_ctr_id = ctr_id and t2.ctr_typ_cd = ? and t2.ctr_term = ? order by ctr_id, csc_svg_id, csc_svc_id", new String[] { id, ctr_term });
	}

	protected RecordSet getInds(String ctr_term) {
		return query("select '" + empty + "' sub_id, t.*, t2.ctr_consumer csmr, t1.ind_calc_type_cd calc_type"
				+ " from ecf_ctr_ind t, ecf_indicator t1, ecf_contract t2"
				+ " where t.cid_ind_id = t1.ind_id and cid_ctr_id = ctr_id and ind_used = '1' and t2.ctr_typ_cd = ? and t2.ctr_term = ?"
				+ " order by ctr_id, cid_svg_id, cid_svc_id, cid_ind_id", new String[] { id, ctr_term });
	}

	/** s01..s05 per month, contract and indicator, summed over the days of edm_dash_&lt;name&gt;. */
	protected RecordSet getData(String smon, String emon, String ctr_term) {
		return query("select mon, ctr_id, das_id, '" + empty + "' sub_id, t1.ind_id,"
				+ " sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05"
				+ " from edm_dash_" + name + " t1, ecf_contract t2"
				+ " where t1.das_id = t2.ctr_consumer and mon between ? and ? and t2.ctr_term = ?"
				+ " group by mon, ctr_id, das_id, t1.ind_id", new String[] { smon, emon, ctr_term });
	}

	RecordSet query(String sql, String[] vals) {
		return new DbMgr().query(con, sql, vals).getRecordSet();
	}

	//------------------------------------------------------------------
	// TData nodes: each level finds its parent in the map filled before
	//------------------------------------------------------------------
	void initCtrs(RecordSet rs) {
		rs.reset();
		while( rs.next() ) {
			TData d = node("CTR", "ctr", rs, rs.get("ctr_id"), "", "", "");
			d.id = d.ctr_id;
			c_map.put(d.id + "_" + d.sub_id, d);
		}
	}

	void initSvgs(RecordSet rs) {
		rs.reset();
		while( rs.next() ) {
			TData d = node("SVG", "csg", rs, rs.get("csg_ctr_id"), rs.get("csg_svg_id"), "", "");
			d.id = d.ctr_id + "_" + d.sub_id + "_" + d.svg_id;
			link(d, d.ctr_id + "_" + d.sub_id, c_map, g_map);
		}
	}

	void initSvcs(RecordSet rs) {
		rs.reset();
		while( rs.next() ) {
			TData d = node("SVC", "csc", rs, rs.get("csc_ctr_id"), rs.get("csc_svg_id"), rs.get("csc_svc_id"), "");
			d.id = d.ctr_id + "_" + d.sub_id + "_" + d.svc_id;
			link(d, d.ctr_id + "_" + d.sub_id + "_" + d.svg_id, g_map, s_map);
		}
	}

	void initInds(RecordSet rs) {
		rs.reset();
		while( rs.next() ) {
			TData d = node("IND", "cid", rs, rs.get("cid_ctr_id"), rs.get("cid_svg_id"), rs.get("cid_svc_id"), rs.get("cid_ind_id"));
			d.calc_type = rs.get("calc_type");
			d.id = d.ctr_id + "_" + d.sub_id + "_" + d.ind_id;
			link(d, d.ctr_id + "_" + d.sub_id + "_" + d.svc_id, s_map, i_map);
		}
	}

	TData node(String typ_cd, String prefix, RecordSet rs, String ctr_id, String svg_id, String svc_id, String ind_id) {
		TData d = new TData();
		d.typ_cd = typ_cd;
		d.ctr_id = ctr_id;
		d.org_id = rs.get("csmr");
		d.sub_id = rs.get("sub_id");
		d.svg_id = svg_id;
		d.svc_id = svc_id;
		d.ind_id = ind_id;
		d.point = new Point(prefix, rs);
		d.init();
		return d;
	}

	/** Adds d to its parent (pid) in parents, when there is one, and to map by its id. */
	void link(TData d, String pid, HashMap parents, HashMap map) {
		d.pid = pid;
		TData parent = (TData)parents.get(pid);
		if( parent != null ) parent.add(d);
		map.put(d.id, d);
	}

	//------------------------------------------------------------------
	// helpers
	//------------------------------------------------------------------
	/** The months yyyyMM from smon to emon, both included; across a year end 202312 is followed by 202401. */
	String[] getMons(String smon, String emon) {
		List l = new ArrayList();
		for( long m = Long.parseLong(smon), e = Long.parseLong(emon); m <= e; m = ExeDAO.nextMon(m) ) {
			l.add(String.valueOf(m));
		}
		return (String[])l.toArray(new String[l.size()]);
	}

	/** "*" for a missing id (the upper levels have no svg, svc or indicator). */
	String nvl(String s) {
		return StringUtil.valid(s) ? s : empty;
	}

	void resetMap(HashMap map) {
		for( Iterator it = map.values().iterator(); it.hasNext(); ) ((TData)it.next()).reset();
	}

	void calc(HashMap map) {
		for( Iterator it = map.values().iterator(); it.hasNext(); ) ((TData)it.next()).calc();
	}
}
