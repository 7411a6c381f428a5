/*
 * Builds Propagator templates for a four-level SLA hierarchy, with contracts at the root, then
 * service groups, services and indicators as leaves, and fills them with period values before
 * calling propagate. Typed builders start from the OLA contract query and limit groups and
 * services by the fixed code C02002, and indicators by that code plus the type. Untyped builders
 * load every contract, group, service and indicator. The overloads that take a Propagator2 let a
 * caller reuse one template across periods, since building one costs four queries.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Olas extends CalcBean{
	/***
	 * 		gradeTemplate을 포함한 템플릿 반환
	 */
	@Override
	public Propagator2 getPropagator(String type)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;

		//	Root
		result = sqls.getResult("SLA.Contract.OLA");
		RecordSet rs = result.getRecordSet();

		// The point is set before init reads the root rows.
		p.setPoint("");
		rs.reset();
		p.init(rs);

		//	View
		String[] types = new String[1];
		types[0] = "C02002";
		// The same one-element array is bound for both the group and the service query.
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());

		//	Leaf
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());

		//	Indicator
		vals = new String[2];
		// Indicator binds: the fixed code first, then the requested type.
		vals[0] = types[0];
		vals[1] = type;
		result = sqls.getResult("SLA.Indicator.Type", vals);
		p.addChild(result.getRecordSet());

		return p;
	}

	/***
	 * 		gradeTemplate을 포함하고,
	 * 	type, 기간별 계산결과를 포함한 템플릿 반환
	 */
	@Override
	public Propagator2 getSummary(String type, String sdt, String edt)
	{
		Propagator2 p = getPropagator(type);
		return getSummary(type, p, sdt, edt);
	}

	/***
	 * 	template을 사용하여 type, 기간별 계산결과를 추가한 템플릿 반환
	 */
	@Override
	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		//	Values
		String[] vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// Binds type, start date and end date; the values go into whatever template was passed in,
		// so it must already hold the structure.
		Result result = sqls.getResult("SLA.Summary.Type", vals);

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}

	/***
	 * 모든 OLA template을 반환
	 */
	public Propagator2 getPropagator()
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;

		//	Root
		result = sqls.getResult("SLA.Contract.All");
		RecordSet rs = result.getRecordSet();

		p.setPoint("");
		rs.reset();
		p.init(rs);

		//	View
		result = sqls.getResult("SLA.SvcGroup.All");
		p.addChild(result.getRecordSet());

		//	Leaf
		result = sqls.getResult("SLA.Service.All");
		p.addChild(result.getRecordSet());

		//	Indicator
		result = sqls.getResult("SLA.Indicator.All");
		p.addChild(result.getRecordSet());

		return p;
	}

	/***
	 * gradeTemplate을 포함한 template반환
	 */
	@Override
	public Propagator2 getSummary(String sdt, String edt)
	{
		// Builds the untyped template of all contracts, not the OLA-only one used by the typed
		// overloads.
		Propagator2 p = getPropagator();
		return getSummary(p, sdt, edt);
	}

	/***
	 * gradeTemplate을 포함한 template반환
	 */
	public Propagator2 getSummary(Propagator2 p, String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		//	Values
		String[] vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		// Only the date range is bound.
		Result result = sqls.getResult("SLA.Summary.All", vals);

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}

	/***
	 *	해당 기간별, type별 결과를 반환
	 */
	@Override
	public Propagator3 getTrend(String type, String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;

		//	Root
		result = sqls.getResult("SLA.Contract.OLA");
		RecordSet rs = result.getRecordSet();

		p.setPoint("");
		rs.reset();
		p.init(rs);

		//	View
		String[] types = new String[1];
		types[0] = "C02002";
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());

		//	Leaf
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());

		//	Indicator
		vals = new String[2];
		vals[0] = types[0];
		vals[1] = type;
		result = sqls.getResult("SLA.Indicator.Type", vals);
		p.addChild(result.getRecordSet());

		//	Values
		vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// Same structure queries as getPropagator(type), with Trend values loaded into a
		// Propagator3.
		result = sqls.getResult("SLA.Trend.Type", vals);

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}

	/***
	 *	기관별 평가결과 목록
	 */
	public Propagator2 getSummaryByOrg(String org_id, String sdt, String edt)
	{
		Propagator2 p = getPropagator();
		return getSummaryByOrg(p, org_id, sdt, edt);
	}

	/***
	 *	기관별 평가결과 목록
	 */
	public Propagator2 getSummaryByOrg(Propagator2 p, String org_id, String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		//	Values
		String[] vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		// Values come from the untyped SLA summary, bound by the start and end dates only.
		Result result = sqls.getResult("SLA.Summary.All", vals);

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}

	/***
	 *	해당 기간별 결과를 반환
	 */
	@Override
	public Propagator3 getTrend(String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;

		//	Root
		result = sqls.getResult("SLA.Contract.All");
		RecordSet rs = result.getRecordSet();

		p.setPoint("");
		rs.reset();
		p.init(rs);

		//	View
		result = sqls.getResult("SLA.SvcGroup.All");
		p.addChild(result.getRecordSet());

		//	Leaf
		result = sqls.getResult("SLA.Service.All");
		p.addChild(result.getRecordSet());

		//	Indicator
		result = sqls.getResult("SLA.Indicator.All");
		p.addChild(result.getRecordSet());

		//	Values
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		// Trend values for the whole range, bound by start then end date, go into the
		// all-contracts Propagator3.
		result = sqls.getResult("SLA.Trend.All", vals);

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}
}
