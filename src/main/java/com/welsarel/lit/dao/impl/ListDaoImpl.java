/*
 * Builds a list's rows as JSON for a request: the list id picks a UIList2 from ICE, an optional
 * "dynamic" config may swap it for another list, and the chosen list runs against the request's
 * Box. The swap comes either from matching a request value against "target" pairs or from the
 * tgt_id of an SQL lookup. Any target that is missing or broken falls back to the configured list.
 */
package com.welsarel.lit.dao.impl;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;
import com.welsarel.efc.Texts;
import com.welsarel.efc.UIList2;
import com.welsarel.efc.UILists;
import com.welsarel.lit.dao.ListDao;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.secure.SecureUtil;
import org.lorberen.servlet.Box;
import org.lorberen.util.StringUtil;
import org.springframework.stereotype.Repository;

@Repository
public class ListDaoImpl implements ListDao {

	Texts texts = Texts.getInstance();
	
	@Override
	public JSONArray getListData(String id, Box box) {
		ICE ice = ICE.getInstance();
		UILists lists = ice.lists();
		String charset="kr";
		SecureUtil sutil = SecureUtil.getInstance();
		sutil.getSecure("AES");
		JSONObject resultObj = new JSONObject();
		UIList2 ul = lists.getUIList(id);
		if (ul == null || ul.isError) {
			Log.biz.info("ul is Null");
			resultObj.put("error", "ul is Null");
			return new JSONArray();
		}
		
		UIList2 ul_org = ul;
		if (ul.config != null) {
		
			JSONObject d_o = (JSONObject)ul.config.get("dynamic");
			
			if (d_o != null) {
				boolean flag = false;
				// Each target entry has the form value:listId; with target [A:LIST_A, B:LIST_B]
				// and request value B, LIST_B is used, and entries that do not split into exactly
				// two parts are skipped.
				String[] tarr = d_o.getArrayString("target");
				if (tarr != null && tarr.length > 0) {
					// Here the whole vars string is one parameter name, while the SQL path below
					// splits it on commas.
					String tval = box.get(d_o.getString("vars"));
					if (StringUtil.valid(tval)) {
						for (int i=0; i<tarr.length; i++) {
							String[] tvals = StringUtil.getArray(tarr[i], ':');
							if (tvals.length == 2 && tval.equals(tvals[0])) {
								ul = lists.getUIList(tvals[1]);
								// An unknown or broken target list falls back to the configured list but
								// still counts as a match, so the SQL lookup is skipped.
								if (ul == null || ul.isError) {
									Log.biz.info((ul == null) ? "["+tvals[1]+"] not found." : ul.getThrowable().toString());
									ul = ul_org;
								}
								flag = true;
								break;
							}
						}
					}
					
				}
				
				String sql_id = d_o.getString("sql_id");
				// Runs only when no target matched: each comma-separated name in vars becomes a
				// positional SQL argument read from the Box, and only the first record's tgt_id is
				// used.
				if (!flag && StringUtil.valid(sql_id)) {
					String c_vars[] = StringUtil.getArray(d_o.getString("vars"), ',');
					String c_vals[] = new String[c_vars.length];
					for (int i=0; i<c_vars.length; i++) {
						c_vals[i] = box.get(c_vars[i]);
					}
					Sqls sqls = ice.sqls();
					Result d_r = sqls.getResult(sql_id, c_vals);
					RecordSet d_rs = d_r.getRecordSet();
					if (d_rs.next()) {
						String d_tgt_id = d_rs.get("tgt_id");
						ul = lists.getUIList(d_tgt_id);
						
						if (ul == null || ul.isError) {
							Log.biz.info((ul == null) ? "["+d_tgt_id+"] not found." : ul.getThrowable().toString());
							ul = ul_org;
						}
					}
				}
			}
		}
		
		Result result = ul.getResult(box);

		RecordSet rs = result.getRecordSet();

		resultObj.put("error", "");
		resultObj.put("totalCount", rs.getTotalCount()+"");
		
		String[] cols = rs.getColumnNames();
		JSONArray resultList = new JSONArray();
		// Resets the record set before walking it; each record then becomes an object keyed by
		// lower-cased column names, so USR_ID becomes usr_id.
		rs.reset();
		for (int i=0; rs.next(); i++) {
			boolean isErr = false;
			JSONObject data = new JSONObject();
			for (int j=0; j<cols.length; j++) {
				String s = rs.get(cols[j]);
				
				putValue(data, cols[j].toLowerCase(), s);
			}
			resultList.add(data);
		}
		
		return resultList;
	}
	
	/**
	 * Every value, including the strings true and false, is stored unchanged as a string.
	 */
	private void putValue(JSONObject data, String key, String value) {
		if ("true".equals(value) || "false".equals(value)) {
			data.put(key, value);
		} else {
			data.put(key, value);
		}
	}

}
