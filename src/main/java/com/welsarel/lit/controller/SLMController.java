/*
 * Exposes a contract endpoint that runs the SLM.Pm.Ctr.Detail.List query from the ICE SQL registry
 * with the path id as ctr_id and walks through the rows of the resulting record set.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SLMController {
	
	@RequestMapping(value = "/contract/{id}/all")
	@ResponseBody
	public List getContract(@PathVariable String id) {
		List<HashMap> row_list = new ArrayList<HashMap>();
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		HashMap vars = new HashMap();
		// The path id is bound to the query variable ctr_id; this map is the only input the query
		// receives.
		vars.put("ctr_id", id);
		Result dt_r = sqls.getResult("SLM.Pm.Ctr.Detail.List", vars);
		RecordSet dt_rs = dt_r.getRecordSet();
		
		int i = 0;
		while(dt_rs.next()) {
			i++;
		}
		
		return null;
	}

}
