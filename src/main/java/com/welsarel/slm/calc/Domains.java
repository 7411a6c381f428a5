/*
 * Builds Propagator templates for the domain hierarchy, with domains at the root, perspectives as
 * the view level and indicators as leaves, and for summaries and trends loads period values and
 * calls propagate. Every builder follows the same order: setPoint(""), init with the domain rows,
 * addChild for perspectives, addChild for indicators, then setValue and propagate. If a query
 * reports an error, the method returns the template as built so far instead of throwing, so
 * callers may get a tree without values. The typed variants limit indicators and values to one
 * type; the untyped ones load all indicators.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Domains extends CalcBean{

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

		//	Root(Domain)
		p.setPoint("");
		result = sqls.getResult("Domain.Domain.All");
		// An error here returns a template that has only its point set.
		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.init(rs);

		//	View(Perspective)
		result = sqls.getResult("Domain.Perspective.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		//	Leaf(Indicator)
		vals = new String[1];
		vals[0] = type;
		// The single bind is the indicator type, so only indicators of that type become leaves.
		result = sqls.getResult("Domain.Indicator.Type", vals);
		if (result.isError) return p;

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
		// Builds a fresh typed template and then fills it, so each call runs the three structure
		// queries again; pass a template to the four-argument overload to reuse one.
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
		Result result = null;

		//	Values
		String[] vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// Binds, in order: type, start date, end date.
		result = sqls.getResult("Domain.Summary.Type", vals);
 		if (result.isError) return p;

		p.setValue(result.getRecordSet());
		// propagate is called only after setValue has loaded the values into the template.
		p.propagate();

		return p;
	}

	/***
	 * 	gradeTemplate을 포함하고,
	 * 	type, 기간별 차수계산결과를 포함한 템플릿 반환
	 */
	@Override
	public Propagator3 getTrend(String type, String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;


		//	Root(Domain)
		p.setPoint("");
		result = sqls.getResult("Domain.Domain.All");
		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.init(rs);

		//	View(Perspective)
		result = sqls.getResult("Domain.Perspective.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		//	Leaf(Indicator)
		vals = new String[1];
		vals[0] = type;
		result = sqls.getResult("Domain.Indicator.Type", vals);
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		//	Values
		vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// The binds match the typed summary, but the Trend query supplies the values for a
		// Propagator3.
		result = sqls.getResult("Domain.Trend.Type", vals);
		if (result.isError) return p;

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}


	/***
	 * 	gradeTemplate을 포함한 template반환
	 */
	@Override
	public Propagator2 getSummary(String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;

		//	Root(Domain)
		p.setPoint("");
		result = sqls.getResult("Domain.Domain.All");
		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.init(rs);

		//	View(Perspective)
		result = sqls.getResult("Domain.Perspective.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		// 모든 Leaf(Indicator)
		result = sqls.getResult("Domain.Indicator.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		// Values
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		// Only the date range is bound here: start, then end.
		result = sqls.getResult("Domain.Summary.All", vals);
		if (result.isError) return p;

		p.setValue(result.getRecordSet());
		p.propagate();

 		return p;
	}

	/***
	 * 	gradeTemplate을 포함한 template반환
	 */
	@Override
	public Propagator3 getTrend(String sdt, String edt)
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;

		// Root(Domain)
		p.setPoint("");
		result = sqls.getResult("Domain.Domain.All");
		if (result.isError) return p;

		RecordSet rs = result.getRecordSet();
		rs.reset();

		p.init(rs);

		// View(Perspective)
		result = sqls.getResult("Domain.Perspective.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		// 모든 Leaf(Indicator)
		result = sqls.getResult("Domain.Indicator.All");
		if (result.isError) return p;

		p.addChild(result.getRecordSet());

		// Values
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		result = sqls.getResult("Domain.Trend.All", vals);
		if (result.isError) return p;

		p.setValue(result.getRecordSet());
		p.propagate();

		return p;
	}
}
