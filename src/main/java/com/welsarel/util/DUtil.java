/*
 * Runs named SQL statements from the shared Sqls registry against one Data and stores each Result
 * in a DataMap under a caller-chosen id. The id/sql_id pairs can come from a JSON array, from two
 * parallel arrays, or from a comma-separated "id:sql_id" string. toJSON turns a Data into a
 * JSONObject.
 */
package com.welsarel.util;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.lang.DataMap;
import org.lorberen.rdb.Result;
import org.lorberen.util.StringUtil;

public class DUtil {
	public static DataMap queryByJSONArray(JSONArray arr, Data data) {
		DataMap dm = new DataMap();
		Sqls sqls=ICE.getInstance().sqls();
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject o = (JSONObject) arr.get(i);
			String id = o.getString("id");
			String sql_id = o.getString("sql_id");
			String type = o.getString("type");
			// Entries without a usable id or sql_id are skipped.
			if (!StringUtil.valid(id) || !StringUtil.valid(sql_id)) {
				continue;
			}

			Boolean page = o.getBoolean("page");
			int curpage = data.getInt("curpage");
			int pagesize = data.getInt("pagesize");
			
			Result r=null;
			// Paging is read from data, not from the entry, so it applies the same way to every
			// entry. Paging is used only when curpage and pagesize are both positive.
			if (curpage>0&&pagesize>0) {
				r=sqls.getResult(sql_id,data,curpage,pagesize);
			}else{
				r=sqls.getResult(sql_id,data);
			}
			dm.setResult(id, r);
			// Also keeps the entry's JSON object, so callers can read its settings by the same id.
			dm.setConfig(id, o);
		}

		return dm;
	}

	public static DataMap queryByStringArray(String[] ids, String[] sql_ids,
			Data data) {
		DataMap dm = new DataMap();
		Sqls sqls=ICE.getInstance().sqls();
		for (int i = 0; ids != null && i < ids.length; i++) {
			String id = ids[i];
			// sql_ids is read at the same index as ids, so it must be at least as long as ids.
			String sql_id = sql_ids[i];
			Result r=sqls.getResult(sql_id,data);
			dm.setResult(id, r);
		}

		return dm;
	}

	public static DataMap queryByStrings(String sId, Data data) {
		DataMap dm = new DataMap();
		String[] ids = StringUtil.getArray(sId, ',');
		Sqls sqls=ICE.getInstance().sqls();
		for (int i = 0; ids != null && i < ids.length; i++) {
			// For example, "list:q1,count:q2" runs q1 under id list and q2 under id count. Pieces
			// without a colon are skipped.
			String[] arr=StringUtil.getArray(ids[i], ':');
			if(arr.length<2){
				continue;
			}
			String id=arr[0];
			String sql_id=arr[1];
			Result r=sqls.getResult(sql_id,data);
			dm.setResult(id, r);
		}

		return dm;
	}
	
	public static DataMap queryByJSONString(String cfg, Data data) {
		try {
			JSONArray arr = (JSONArray) JSONValue.parse(cfg);
			return queryByJSONArray(arr, data);
		} catch (Exception e) {
			return new DataMap();
		}
	}
	
	public static JSONObject toJSON(Data data){
		JSONObject jo = new JSONObject();
		
		Set set = data.entrySet();
		Iterator it = set.iterator();
		for (int i = 0; it.hasNext(); i++) {
			Map.Entry entry = (Map.Entry) it.next();
			String key= (String) entry.getKey();
			// Skips empty keys, keys that start with an underscore and keys that start with
			// "req.".
			if(key.length()==0||key.charAt(0)=='_'||key.startsWith("req.")){
				continue;
			}

			String[] vals=data.getArray(key);
			// A single value is stored as a plain string. Any other count, including none, is
			// stored as an array.
			if(vals.length==1){
				jo.put(key, vals[0]);
			}else{
				JSONArray arr=new JSONArray();
				for(int j=0;j<vals.length;j++){
					arr.add(vals[j]);
				}
				jo.put(key, arr);
			}
		}
		
		return jo;
	}
}
