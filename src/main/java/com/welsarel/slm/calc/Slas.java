/*
 * Builds the same kind of tree as the service calculations, but rooted at contract rows, with
 * service groups, services and indicators below, filtered by a contract-type code. The constructor
 * maps pm_type "SLA", "OLA" or "UC" to that code. Only getPropagator(String) reads it; the other
 * builders pass the fixed code the constructor gives for "SLA". The order is always init, addChild
 * per level, setValue, then propagate.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.util.HashMap;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Slas extends CalcBean {
	
	public String pm_type;
	public String typ_cd;
	
	/**
	 * Any other pm_type leaves typ_cd null, and that null becomes the query parameter in
	 * getPropagator(String).
	 */
	public Slas(String pm_type) {
		this.pm_type = pm_type;
		if(pm_type.equals("SLA")) {
			typ_cd = "C02001"; // $$ SLA 기준 코드
		} else if(pm_type.equals("OLA")) {
			typ_cd = "C02002";
		} else if(pm_type.equals("UC")) {
			typ_cd = "C02003";
		}
	}
	
	public Propagator2 getPropagator(String type) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;
		
		String[] types = new String[1];
		types[0] = typ_cd;
		
		// 계약사
		result = sqls.getResult("SLA.Contract.ByType", types);
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		
		rs.reset();
		p.init(rs);
		
		// Service Group  
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());
		
		// 서비스 
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());
		
		// 측정지표
		vals = new String[2];
		// The indicator query takes the contract-type code first and the indicator type second.
		vals[0] = types[0];
		vals[1] = type;
		result = sqls.getResult("SLA.Indicator.Type", vals);
		p.addChild(result.getRecordSet());
		
		return p;
	}
	
	public Propagator2 getSummary(String type, String sdt, String edt) {
		
		Propagator2 p = getPropagator(type);
		
		return getSummary(type, p, sdt, edt);
	}

	/**
	 * Besides the positional type, start and end, this query also receives pm_type through a
	 * named-variable map.
	 */
	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt) {
		
				
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		HashMap vars = new HashMap();
		vars.put("pm_type", pm_type);
		Result result = null;
		String[] vals = null;
		
		// 측정값 
		vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;

		result = sqls.getResult("SLA.Summary.Type", vars, vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}
	
	public Propagator2 getPropagator() {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator2 p = new Propagator2();
		String[] vals = null;
		Result result = null;
		
		// 계약사
		result = sqls.getResult("SLA.Contract.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		
		rs.reset();
		p.init(rs);
		
		// Fixed to the code the constructor assigns for "SLA", whatever this instance's pm_type
		// is.
		String[] types = new String[1]; // $$ SLA = C02001
		types[0] = "C02001";

		// Service Group  
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());
		
		// 서비스 
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());
		
		// 측정지표
		result = sqls.getResult("SLA.Indicator.All");
		p.addChild(result.getRecordSet());
		
		return p;
	}
	
	public Propagator2 getSummary(String sdt, String edt) {
		
		Propagator2 p = getPropagator();

		return getSummary(p, sdt, edt);
	}

	public Propagator2 getSummary(Propagator2 p, String sdt, String edt) {
		
		// 측정값
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String[] vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		
		Result result = sqls.getResult("SLA.Summary.All", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}
	
	public Propagator3 getTrend(String type, String sdt, String edt) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;
		
		// 계약사
		result = sqls.getResult("SLA.Contract.SLA");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		
		rs.reset();
		p.init(rs);
		
		String[] types = new String[1];
		types[0] = "C02001"; // $$ SLA = C02001
		
		// Service Group  
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());
		
		// 서비스 
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());
		
		// 측정지표
		vals = new String[2];
		vals[0] = types[0];
		vals[1] = type;
		result = sqls.getResult("SLA.Indicator.Type", vals);
		p.addChild(result.getRecordSet());
		
		// 기간별
		vals = new String[3];
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		// Values are loaded per period so that the Propagator3 holds one value per month index.
		result = sqls.getResult("SLA.Trend.Type", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}
	
	public Propagator2 getSummaryByOrg(String org_id, String sdt, String edt) {
	
		Propagator2 p = getPropagator();
		
		return getSummaryByOrg(p, org_id, sdt, edt);
	}
	
	public Propagator2 getSummaryByOrg(Propagator2 p, String org_id, String sdt, String edt) {
		
		// 측정값 
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String[] vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		
		Result result = sqls.getResult("SLA.Summary.All", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;
	}

	public Propagator3 getTrend(String sdt, String edt) {
	
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Propagator3 p = new Propagator3();
		String[] vals = null;
		Result result = null;
		
		// 계약사
		result = sqls.getResult("SLA.Contract.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		
		rs.reset();
		p.init(rs);
		
		String[] types = new String[1];
		types[0] = "C02001";
		
		// Service Group  
		result = sqls.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());
		
		// 서비스 
		result = sqls.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());
		
		// 측정지표
		result = sqls.getResult("SLA.Indicator.All");
		p.addChild(result.getRecordSet());
		
		// 측정기간 
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		
		// Only start and end are passed, with no type filter.
		result = sqls.getResult("SLA.Trend.All", vals);
		p.setValue(result.getRecordSet());
		
		p.propagate();
		
		return p;

	}
}
