/*
 * Builds a Propagator4 tree of one year's SLA items and fills it with scores. getPropagator loads
 * the top level, then attaches the SVG, SVC and IND rows under items that already exist.
 * getSummary binds one date's scores and rolls them up; it relies on the tree getPropagator built.
 */
package com.welsarel.esl;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class SLA 
{ 
	public Propagator4 getPropagator(String year) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();

		Propagator4 p = new Propagator4();

		String[] vals = null;
		Result result = null;

		result = sqls.getResult("ESL.SLA.All",year);
		RecordSet rs = result.getRecordSet();
		rs.reset();
		p.init(rs);

		vals = new String[1];
		vals[0] = year;

		// Each addChild call can only attach rows whose pid resolves to an item added by an
		// earlier load; rows that don't resolve are dropped.
		result = sqls.getResult("ESL.SLA.SVG.All",year);
		p.addChild(result.getRecordSet());

		result = sqls.getResult("ESL.SLA.SVC.All",year);
		p.addChild(result.getRecordSet());

		result = sqls.getResult("ESL.SLA.IND.All",year);
		p.addChild(result.getRecordSet());

		return p;
	}

	public Propagator4 getSummary(String type, String sdt) {
		// sdt's first four characters are taken as the year, so a shorter sdt throws.
		String year = sdt.substring(0,4);

		Propagator4 p = getPropagator(year);
		return getSummary(p, type, year, sdt);
	}

	public Propagator4 getSummary(Propagator4 p, String type, String year, String sdt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();

		String[] vals = new String[2];
		vals[0] = year;
		vals[1] = sdt;

		String sql_id = "ESL.SLA.Summary.Detail";
		// Any type other than exactly "D" uses Summary.Detail. Both statements are bound with
		// year, then sdt.
		if(type.equals("D")) sql_id = "ESL.SLA.Summary.Detail.Day";
		Result result = sqls.getResult(sql_id,vals);
		p.setValue(result.getRecordSet());
		// propagate runs after setValue so that non-leaf items average the scores just loaded.
		p.propagate();

		return p;
	}
}
