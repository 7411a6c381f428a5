/*
 * Loads every indicator with "Indicator.Indicator.All", keyed by id, then attaches each
 * "Indicator.Das.All" row to its indicator by ids_ind_id. An error on the first query leaves the
 * list empty; an error on the second leaves indicators without datasets. Rows that name an unknown
 * indicator are logged and skipped.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Indicators extends AList {
	
	protected Indicators(Sqls sqls) {
		init(sqls);
	}
	
	public void init(Sqls sqls) {
		Result result = sqls.getResult("Indicator.Indicator.All");
		if (result.isError) return;
		RecordSet rs = result.getRecordSet();
		while(rs.next()) {
			Indicator ind = new Indicator(rs);
			add(ind.id, ind);
		}
		
		//-- 지표별 DataSet 정보를 가져와서 각 지표 객체에 매핑한다.
		result = sqls.getResult("Indicator.Das.All");
		if (result.isError) return;
		rs = result.getRecordSet();
		while(rs.next()) {
			String id = rs.get("ids_ind_id");
			Indicator ind = (Indicator)get(id);
			if (ind==null) {
				Log.cfg.err("Indicator's DataSet[" + rs.get("ids_id") + "] skipped. Indicator[" + id + "] is null.");
				continue;
			}
			ind.addDas(rs);
		}
	}
	
}
