/*
 * Computes results for one indicator under one contract. The constructor picks a dataset column
 * from pm_type, looks up the indicator and builds its contract-specific point settings. The query
 * methods then read summary, quarterly, detail, trend and raw-list data through named SQL
 * statements. The constructor calls init before anything else because init sets dsi_id, the
 * contract consumer that most queries bind. Summary results are kept in the total and quarters
 * fields; the detail and trend methods return Calculator2 and Calculator3 trees built in the order
 * root, dataset members, values, propagate.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Indicator;
import com.welsarel.efc.Indicators;
import com.welsarel.efc.Sqls;
import com.welsarel.efc.UIList2;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Point;
import org.lorberen.lang.PointInd;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class IndicatorBean
{
	public String ctr_id;
	public Indicator ind;
	public PointInd pointInd;
	/**
	 * Contract consumer read in init, bound by the total, quarter, detail, dataset and list
	 * queries; it stays unset when the contract point query fails.
	 */
	public String dsi_id;
	public String pm_type;
	/**
	 * Dataset column name chosen from pm_type and substituted into query templates as das_col.
	 */
	public String das_col;
	public CalcItem total;
	/**
	 * Four slots, index 0 for quarter 1 through index 3 for quarter 4, filled by
	 * getQuarterSummary.
	 */
	public CalcItem quarters[];

	public IndicatorBean (String ctr_id, String ind_id, String pm_type)
	{
		ICE ice = ICE.getInstance();
		Indicators inds = ice.inds();

		this.ctr_id = ctr_id;
		this.pm_type = pm_type;

		// OLA and TLA map to das4, UC to das3, and any other value to das1; pm_type must not be
		// null.
		if (pm_type.equals("OLA"))
			this.das_col = "das4";
		else if (pm_type.equals("UC"))
			this.das_col = "das3";
		else if (pm_type.equals("TLA"))
			this.das_col = "das4";
		else this.das_col = "das1";

		this.ind = (Indicator)inds.get(ind_id);
		init(ctr_id, ind);

		quarters = new CalcItem[4];
	}

	/**
	 *	Indicator Object를 복사하고,
	 *	계약별 상이하게 설정되는 Point 정보를 계약정보에서 가져와 셋팅
	 */
	public void init(String ctr_id, Indicator ind)
	{
		try
		{
			// 계약 별 정보를 가져옴.
			ICE ice = ICE.getInstance();
			Sqls sqls = ice.sqls();

			String args[] = new String[2];
			args[0]=ctr_id;
			args[1]=ind.id;
			// Binds the contract id, then the indicator id; only the first returned row is used.
			Result result = sqls.getResult("Indicator.Contract.Point", args);

			String p = "", p_weight="", p_goal="", p_base="", p_min ="";

			if (!result.isError)
			{
				RecordSet rs = result.getRecordSet();
				rs.next();

				p = rs.get("cid_point");
				p_weight = rs.get("cid_point_weight");
				p_goal = rs.get("cid_point_goal");
				p_base = rs.get("cid_point_base");
				p_min = rs.get("cid_point_min");
				this.dsi_id = rs.get("ctr_consumer");
			}

			// Point Json을 Parsing
			JSONObject obj = (JSONObject)JSONValue.parse(p);

			// 각각 설정값 셋팅
			obj.put("p_goal", p_goal);
			obj.put("p_base", p_base);
			obj.put("p_min", p_min);

			// Goal, base and minimum from the contract always overwrite the JSON, while weight and
			// grade are filled only when the JSON lacks them, grade from Point.getGrades().
			if (!obj.containsKey("weight")) obj.put("weight", p_weight);
			if (!obj.containsKey("grade")) obj.put("grade", Point.getGrades());
			// When point is absent it is assembled from the s, a, b and c entries; for example
			// s=95, a=90, b=85, c=80 gives the array [95,90,85,80].
			if (!obj.containsKey("point")) {
				obj.put("point", JSONValue.parse(
						"["+obj.getString("s")+","
						   +obj.getString("a")+","
						   +obj.getString("b")+","
						   +obj.getString("c")+"]"));
			}

			pointInd = new PointInd(obj);

		} catch (Exception e) {
			// A failure while querying, parsing or building falls back to the indicator's own
			// pointInd, so pointInd is set after init either way; the Throwable branch also
			// catches Errors, not only Exceptions.
			pointInd = ind.pointInd;

			Log.cfg.err("Contract Indictor PointInd["+ctr_id+"/"+ind.id+"] init failed : " + e);
		} catch (Throwable e) {
			pointInd = ind.pointInd;

			Log.cfg.err("Contract Indictor PointInd["+ctr_id+"/"+ind.id+"] init failed : " + e);
		}
	}

	/**
	 *	지표에 정의된 계산식에 따라서 전체요약값을 생성
	 */
	public void summarize(String sdt, String edt)
	{
		// Total first, then quarters; both overwrite the fields left by any earlier call.
		getTotalSummary(sdt,edt);
		getQuarterSummary(sdt,edt);
	}

	/**
	 *	지표의 전체사용자에 대한 전체 계산결과 값을 계산
	 */
	public CalcItem getTotalSummary(String sdt, String edt)
	{
		Result r = null;
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		HashMap vars = new HashMap();
		vars.put("das_col", das_col);
		vars.put("ind", ind.id);

		String[] vals = new String[3];
		vals[0] = sdt;
		vals[1] = edt;
		vals[2] = dsi_id;

		r = sqls.getResult("Indicator.Summary.Total", vars, vals);
		// A failed query counts as an empty record set, so the result is an empty CalcItem rather
		// than an error; otherwise only the first row is used.
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();

		if (rs.next()) this.total = new CalcItem(ind.calc_type, rs);
		else this.total = new CalcItem();

		return total;
	}

	/**
	 *	지표의 전체고객에 대한 분기별 계산결과 값을 계산
	 */
	public CalcItem[] getQuarterSummary(String sdt, String edt)
	{
		Result r = null;
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		HashMap vars = new HashMap();
		vars.put("das_col", das_col);
		vars.put("ind", ind.id);

		// Dates are taken as yyyyMMdd and the range is widened to whole years, so 20230415 to
		// 20241110 becomes 20230101 to 20241231; an edt shorter than six characters throws.
		String s_yy = sdt.substring(0, 4);
		String e_yy = edt.substring(0, 4);
		String s_mm = edt.substring(4, 6);

		String[] vals = new String[3];
		vals[0] = s_yy+"0101";
		vals[1] = e_yy+"1231";
		vals[2] = dsi_id;

		r = sqls.getResult("Indicator.Summary.Quarter", vars, vals);
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
		// For each quarter the rows are scanned again from the start and the first row whose qt
		// equals i+1 is used, so over several years only that first match per quarter is kept; a
		// quarter with no row gets an empty CalcItem.
		for(int i=0;i<quarters.length;i++) {
			quarters[i] = null;
			rs.reset();
			while(rs.next()) {
				if (i == (rs.getInt("qt")-1))
				{
					quarters[i] = new CalcItem(ind.calc_type, rs);
					break;
				}
			}
			if (quarters[i]==null) quarters[i]= new CalcItem();
		}

		return quarters;
	}

	/***
	 *	지표의 상세정보를 구성하여 반환
	 */
	public Calculator2 getSummary(String das_id, String sdt, String edt)
 	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Calculator2 p = new Calculator2();
 		String[] vals = null;
 		Result result = null;

		p.setPoint("");

		//	Root(Indicator)
		vals = new String[1];
		vals[0] = ind.id;
		result = sqls.getResult("Indicator.Indicator", vals);

		// Steps run in the order root, dataset members via init, values via setValue, then
		// propagate; each early return leaves the tree at the last step it finished.
		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.initRoot(rs);

		Indicator.Das das = ind.getDas(das_id);
		// A missing dataset for das_id is logged as a configuration error, and the tree is
		// returned with its root only.
		if (das == null) {
			Log.cfg.err(new ConfigError("", "Indicator["+ind.id+":"+das_id+"] DataSet not assigned."));
			return p;
		}

		//	Dataset(Flat Database에서 추출한 데이터셋)
		HashMap vars = new HashMap();
		vars.put("das", das.tname);

		result = getDataset(sqls, vars, das, sdt);
		if (result.isError) {
			return p;
		}

		p.init(result.getRecordSet());

		//	Values
		String tname = ind.id;
		if (das == null) das_id = Indicator.DAS_ID;

		// The values query binds start, end and the contract consumer, with the bean's column and
		// the dataset's own column substituted into the SQL.
		vars.put("das_col", das_col);
		vars.put("dsi_col", das.das_col);
		vars.put("ind", ind.id);

		vals = new String[3];
		vals[0] = sdt;
		vals[1] = edt;
		vals[2] = dsi_id;

		result = sqls.getResult("Indicator.Summary.Detail", vars, vals);
		if (result.isError) {
			return p;
		}
		p.setValue(result.getRecordSet());

		p.propagate();

 		return p;
	}

	/***
	 *	The dataset members, for getSummary and getTrend. The query and binds depend on the dataset
	 *	table: wsys binds sdt, svc binds sdt twice, any other table binds the contract consumer.
	 */
	private Result getDataset(Sqls sqls, HashMap vars, Indicator.Das das, String sdt)
	{
		String tmp_sql_id = "Indicator.Dataset";
		String[] vals = new String[] { dsi_id };
		if (das.tname.equals("wsys")) {
			tmp_sql_id = "Indicator.Dataset.wsys";
			vals = new String[] { sdt };
		} else if (das.tname.equals("svc")) {
			tmp_sql_id = "Indicator.Dataset.svc";
			vals = new String[] { sdt, sdt };
		}
		return sqls.getResult(tmp_sql_id, vars, vals);
	}

	/***
	 *	지표의 상세정보를 구성하여 반환
	 */
	public Calculator3 getTrend(Indicator ind, String das_id, String sdt, String edt)
 	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Calculator3 p = new Calculator3();
 		String[] vals = null;
 		Result result = null;

		p.setPoint("");

		//	Root(Indicator)
		vals = new String[1];
		vals[0] = ind.id;
		// Root, dataset lookup and values use the ind argument rather than the field, while
		// getDataset still binds the bean's dsi_id.
		result = sqls.getResult("Indicator.Indicator", vals);

		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.initRoot(rs);

		Indicator.Das das = ind.getDas(das_id);
		if (das == null) {
			Log.cfg.err(new ConfigError("", "Indicator["+ind.id+":"+das_id+"] DataSet not assigned."));
			return p;
		}

		//	Dataset(Flat Database에서 추출한 데이터셋)
		HashMap vars = new HashMap();
		vars.put("das", das.tname);

		result = getDataset(sqls, vars, das, sdt);
		if (result.isError) return p;

		p.init(result.getRecordSet());

		//	Values
		String tname = ind.id;
		if (das == null) das_id = Indicator.DAS_ID;

		// The values query receives the indicator id as tname and binds start, end and das_id,
		// where the detail query binds the consumer.
		vars.put("tname", tname);

		vals = new String[3];
		vals[0] = sdt;
		vals[1] = edt;
		vals[2] = das_id;

		result = sqls.getResult("Indicator.Trend.All", vars, vals);
		if (result.isError) return p;

		p.setValue(result.getRecordSet());

		p.propagate();

 		return p;
	}

	/**
	 *	Original Data에 대한 목록정보 반환
	 */
	public Result getListAll(UIList2 ul, String atr, String sdt, String edt)
	{
		return getListAll(ul, atr, sdt, edt, -1, -1);
	}

	public Result getListAll(UIList2 ul, String atr, String sdt, String edt, int curpage, int pagesize)
	{
		Result result = null;
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String src = ind.id;

		HashMap vars = new HashMap();
		// The template receives the indicator id as src, the raw table and key from ind.rad, atr
		// and the list's SQL as raw_table; only the date range is bound.
		vars.put("src", src);
		vars.put("raw", ind.rad.table);
		vars.put("raw_pk", ind.rad.pk);
		vars.put("atr", atr);
		vars.put("raw_table", ul.sql);

		String[] vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;

		result = sqls.getResult("Indicator.List.All", vars, vals, curpage, pagesize);

		return result;
	}

	/**
	 *	Original Data에 대한 목록정보 반환
	 */
	public Result getListDAS(UIList2 ul, String das_id, String dsi_id, String atr, String sdt, String edt)
	{
		return getListDAS(ul, das_id, dsi_id, atr, sdt, edt, -1, -1);
	}

	public Result getListDAS(UIList2 ul, String das_id, String dsi_id, String atr, String sdt, String edt, int curpage, int pagesize)
	{
		Indicator.Das das = ind.getDas(das_id);

		// A null, empty or unknown dataset id falls back to the unfiltered list with the same
		// paging.
		if (das_id == null || das_id.equals("") || das == null) {
			return getListAll(ul, atr, sdt, edt, curpage, pagesize);
		}

		Result result = null;
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String src = ind.id;

		HashMap vars = new HashMap();
		vars.put("das", das.tname);
		vars.put("src", src);
		vars.put("raw", ind.rad.table);
		vars.put("raw_pk", ind.rad.pk);
		vars.put("das_col", das_col);
		vars.put("dsi_col", das.das_col);
		vars.put("atr", atr);
		vars.put("raw_table", ul.sql);

		Log.act.info("dsi_id : "+dsi_id);

		String[] vals;
 		// The dsi_id argument, which must not be null, picks the query: empty lists all members,
 		// "other" uses DasOther, and any other value filters to that member, binding the bean's
 		// consumer before and after the dates.
 		if (!dsi_id.equals(""))
 		{
 			if (dsi_id.equals("other"))
 			{
 				vals= new String[3];
	 			vals[0] = sdt;
	 			vals[1] = edt;
	 			vals[2] = this.dsi_id;;

				result = sqls.getResult("Indicator.List.DasOther", vars, vals, curpage, pagesize);
 			}
 			else
 			{
				vals= new String[5];
	 			vals[0] = this.dsi_id;;
	 			vals[1] = dsi_id;;
	 			vals[2] = sdt;
	 			vals[3] = edt;
	 			vals[4] = this.dsi_id;

				result = sqls.getResult("Indicator.List.Das", vars, vals, curpage, pagesize);
 			}
		} else {
			vals= new String[3];
 			vals[0] = sdt;
 			vals[1] = edt;
 			vals[2] = this.dsi_id;;

			result = sqls.getResult("Indicator.List.DasAll", vars, vals, curpage, pagesize);
 		}

		return result;
	}
}
