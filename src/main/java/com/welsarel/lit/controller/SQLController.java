/*
 * Runs a named query from the ICE SQL registry with the request parameters and returns its rows as
 * a JSON array. The query id comes from the path, and the parameters are wrapped in a Box that
 * also controls query logging.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SQLController {
	
	/**
	 * The {id:.+} pattern keeps dots in the query id, so dotted statement names reach the registry
	 * whole.
	 */
	@RequestMapping(value = "/sql/{id:.+}")
	@ResponseBody
	public JSONArray getQueryResult(HttpServletRequest request, HttpServletResponse response, 
			@PathVariable String id) {
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Box box = HttpUtility.getBox(request);
		
		// Logging is turned off only when the request sends unlog as true.
		boolean isLog = !box.getBoolean("unlog");
		sqls.setLogEnabled(isLog);
		
		// gubun is forced to false before the query, overriding any value the request sent.
		box.put("gubun", false);
		
		Result r = sqls.getResult(id, box);
		RecordSet rs = r.getRecordSet();
		
		return convertRecordSetToJSONArray(rs);
		
	}
	
	@SuppressWarnings("unchecked")
	JSONArray convertRecordSetToJSONArray(RecordSet rs) {
		
		JSONArray array = new JSONArray();
		
		String[] columnNames = rs.getColumnNames();
		
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			
			for (int i = 0; i < columnNames.length; i++) {
				String name = columnNames[i];
				
				obj.put(name.toLowerCase(), rs.get(name));
			}
			
			array.add(obj);
		}
		
		return array;
	}
}
