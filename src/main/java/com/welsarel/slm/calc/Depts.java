/*
 * Fills propagators for department reports from named queries: departments become top rows,
 * indicators are hung under them by pid, then summary or trend sums are loaded and propagate runs.
 * The overloads that take a type pass it to the indicator and sum queries. The two-argument ones
 * use the All queries. Trend forms build a Propagator3 and read the Trend queries.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Depts extends CalcBean{

	public Propagator2 getPropagator(String type){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Propagator2 p = new Propagator2();
		String[] vals= null ;
		Result result = null;
		result = sqls.getResult("Dept.Dept.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		// Departments must be in place before indicators, since addChild attaches each indicator
		// under an existing row by pid.
		p.init(rs);

		vals = new String[1];		
		vals[0] = type;
        // type is passed as the only query parameter.
        result = sqls.getResult("Dept.Indicator.Type",type);
        p.addChild(result.getRecordSet());
	
		return p;
	}

	public Propagator2 getSummary(String type, String sdt, String edt){
		Propagator2 p = getPropagator(type);
		return getSummary(type, p, sdt, edt);
	}

	/**
	 * p must already hold the department and indicator tree, e.g. from getPropagator; sums are
	 * loaded into it and propagated, and the same object is returned.
	 */
	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = null;
		
		String[] vals = new String[3];
	    vals[0] = type;
	    vals[1] = sdt;
	    vals[2] = edt;
	    result = sqls.getResult("Dept.Summary.Type",vals);
	    p.setValue(result.getRecordSet());
	    p.propagate();
	    
		return p;
	}	
	
	public Propagator3 getTrend(String type, String sdt, String edt){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// The tree is built inline rather than through getPropagator because this form needs a
		// Propagator3.
		Propagator3 p = new Propagator3();
		String[] vals= null ;
		Result result = null;
		result = sqls.getResult("Dept.Dept.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);

		vals = new String[1];		
		vals[0] = type;
        result = sqls.getResult("Dept.Indicator.Type",type);
        p.addChild(result.getRecordSet());
		
		// The type queries take their parameters in the order type, start, end.
		vals = new String[3];		
		vals[0] = type;
		vals[1] = sdt;
		vals[2] = edt;
		
		result = sqls.getResult("Dept.Trend.Type",vals);
		p.setValue(result.getRecordSet());
        p.propagate();
	    
		return p;
	}

	/**
	 * Uses the All queries, with only the start and end as parameters for the sums.
	 */
	public Propagator2 getSummary(String sdt, String edt){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Propagator2 p = new Propagator2();
		String[] vals= null ;
		Result result = null;
	
		result = sqls.getResult("Dept.Dept.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);

		result = sqls.getResult("Dept.Indicator.All");
		p.addChild(result.getRecordSet());
		
		vals = new String[2];
		vals[0] = sdt;
		vals[1] = edt;
		result = sqls.getResult("Dept.Summary.All",vals);
		p.setValue(result.getRecordSet());
	    p.propagate();
		return p;
	}


	/**
	 * Same steps as the unfiltered summary, but into a Propagator3 fed by the Trend query.
	 */
	public Propagator3 getTrend(String sdt, String edt){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Propagator3 p = new Propagator3();
		String[] vals= null ;
		Result result = null;
	
		result = sqls.getResult("Dept.Dept.All");
		RecordSet rs = result.getRecordSet();
		p.setPoint("");
		rs.reset();
		p.init(rs);

		result = sqls.getResult("Dept.Indicator.All");
		p.addChild(result.getRecordSet());

		vals = new String[2];		
		vals[0] = sdt;
		vals[1] = edt;

		result = sqls.getResult("Dept.Trend.All",vals);
		p.setValue(result.getRecordSet());
	    p.propagate();
		return p;
	}

}
