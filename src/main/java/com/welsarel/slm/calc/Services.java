/*
 * Builds a tree with service groups as roots, services under them and indicators below, loads
 * measured values for a date range, and propagates them upward. Every method runs its named
 * queries in the same order: init for the roots, addChild for each lower level, setValue for the
 * values and propagate last, since propagate computes from whatever rows are loaded by then.
 * Summary methods use a Propagator2 and either every indicator or those of one type. Trend methods
 * use a Propagator3 so that values are kept per month.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Services extends CalcBean {
	
	public Propagator2 getPropagator(String type) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;
		
		// 서비스그룹
		result = sqls.getResult("Service.SvcGroup.All");
		// When a query fails, the tree built so far is returned without values and without
		// propagation.
		if(result.isError) return p;
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);

		// 서비스명 
		result = sqls.getResult("Service.Service.All");
		if(result.isError) return p;
		p.addChild(result.getRecordSet());
		
		// 측정지표
		vals = new String[1];
		vals[0] = type;
		result = sqls.getResult("Service.Indicator.Type", vals);
		if(result.isError) return p;
		p.addChild(result.getRecordSet());
		
		return p;
	}
	
	public Propagator2 getSummary(String type, String sdt, String edt) {
		
		// Building the tree separately lets a caller pass its own tree to the four-argument
		// overload instead.
		Propagator2 p = getPropagator(type);

		return getSummary(type, p, sdt, edt);
	}

	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = null;
		
		// 측정값 
		String[] vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// Query parameters are positional: type, then start, then end.
		result = sqls.getResult("Service.Summary.Type", vals);
		if(result.isError) return p;
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}
	
	public Propagator3 getTrend(String type, String sdt, String edt) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		// Propagator3 keeps one value per month index instead of a single total.
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;
		
		// 서비스그룹
		result = sqls.getResult("Service.SvcGroup.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);

		// 서비스명 
		result = sqls.getResult("Service.Service.All");
		p.addChild(result.getRecordSet());
		
		// 측정지표
		vals = new String[1];
		vals[0] = type;
		result = sqls.getResult("Service.Indicator.Type", vals);
		p.addChild(result.getRecordSet());
		
		// 기간별
		vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		result = sqls.getResult("Service.Trend.Type", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}
	
	public Propagator2 getSummary(String sdt, String edt) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		
		// Any exception is printed, and the partly built, possibly unpropagated tree is still
		// returned.
		try {
			String[] vals = null;
			Result result = null;
			
			// 서비스그룹
			result = sqls.getResult("Service.SvcGroup.All");
			RecordSet rs = result.getRecordSet();
			p.setPoint("");
			rs.reset();
			p.init(rs);
	
			// 서비스명 
			result = sqls.getResult("Service.Service.All");
			p.addChild(result.getRecordSet());
			
			// 측정지표
			result = sqls.getResult("Service.Indicator.All");
			p.addChild(result.getRecordSet());

			// 측정값 
			vals = new String[2];
			vals[0] = sdt;
			vals[1] = edt;
			result = sqls.getResult("Service.Summary.All", vals);
			p.setValue(result.getRecordSet());
			
			p.propagate();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return p;
	}
	
	public Propagator3 getTrend(String sdt, String edt) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		
		String[] vals = null;
		
		Result result = null;
		
		// 서비스그룹
		result = sqls.getResult("Service.SvcGroup.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);
		
		// 서비스명 
		result = sqls.getResult("Service.Service.All");
		p.addChild(result.getRecordSet());
		
		// 측정지표
		result = sqls.getResult("Service.Indicator.All");
		p.addChild(result.getRecordSet());
		
		// 측정값 
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		result = sqls.getResult("Service.Trend.All", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
	
		return p;
	}
}
