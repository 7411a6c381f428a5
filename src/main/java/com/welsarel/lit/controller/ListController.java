/*
 * Serves list, relation and explorer definitions and their data as JSON, and syncs a relation's
 * links from a posted row set. Read endpoints look up definitions by path id, either through the
 * injected DAOs or through the UIRels and UIExpls singletons, and pass the request parameters on
 * as a Box. The POST handler reads the relation's current rows through its source explorer and
 * compares them with the posted rows by their key value. It then calls doLink for new rows and
 * doUnlink for vanished ones. Record sets become maps or JSON objects keyed by lowercased column
 * names.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.Row;
import com.welsarel.efc.UIExpl;
import com.welsarel.efc.UIExpls;
import com.welsarel.efc.UIRel;
import com.welsarel.efc.UIRels;
import com.welsarel.lit.dao.EntityDao;
import com.welsarel.lit.dao.ListDao;
import com.welsarel.lit.vo.SaveStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ListController {

    /**
     * Injected by Spring; listDao serves only getListData and entityDao only getList.
     */
    @Autowired
	private ListDao     listDao;
    @Autowired
	private EntityDao entityDao;

	// 엔티티 데이터비스 
	@RequestMapping(value = "/list/{id:.+}")
	@ResponseBody
	public Row getList(@PathVariable String id) {
		// The first argument is a fixed code and the path id picks the row.
		return entityDao.getRow("028", id);
	}


	/**
	 * The {id:.+} pattern keeps dots inside the id, so Spring does not cut the id at the last dot
	 * as if it were a file extension.
	 */
	@RequestMapping(value = "/list/data/{id:.+}")
	@ResponseBody
	public JSONArray getListData(HttpServletRequest req, HttpServletResponse res, @PathVariable String id) {
		Box box = HttpUtility.getBox(req);
		// The id and the whole request parameter Box go to the DAO, which builds the JSON rows.
		return listDao.getListData(id, box);
	}
	

	// relation
	@RequestMapping(value = "/relation/{id:.+}")
	@ResponseBody
	public UIRel getRelation(@PathVariable String id) {
		UIRels rels = UIRels.getInstance();

		// The relation definition comes from the shared UIRels registry.
		UIRel rel = rels.getUIRelation(id);

		return rel;
	}

	/**
	 * Same path as the GET handler; Spring chooses between the two by HTTP method, so the Java
	 * method name can be shared.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/relation/{id:.+}")
	@ResponseBody
	public SaveStatus getRelation(@RequestBody JSONObject reqBody, @PathVariable String id,
			HttpSession session, HttpServletRequest req) {
		
		SaveStatus status = new SaveStatus();

		UIRels rels = UIRels.getInstance();
		UIRel rel = rels.getUIRelation(id);

		// Expected body: urows (list of maps, each with a key entry), entId, relKey and args; a
		// missing urows makes the loops below throw.
		List<Map> ulist = (List)reqBody.get("urows");
		String entId = (String)reqBody.get("entId");
		String relKey = (String)reqBody.get("relKey");
		Map args = (Map)reqBody.get("args");
		
		UIExpl expl = rel.getSrcExplorer();
		
		HashMap map = new HashMap();
		Box box = HttpUtility.getBox(req);

		// relKey is handed to the source explorer's query under mem_wog_id, so the current rows
		// are read for this relation key.
		box.put("mem_wog_id", relKey);
		
		Result result = expl.getResult(box, map);
		RecordSet rs = result.getRecordSet();
		String[] colNames = rs.getColumnNames();
		
		List<Map> olist = new ArrayList<Map>();
		
		// Each current row becomes a map keyed by lowercased column name, so the comparison below
		// needs a column named key in any case.
		while (rs.next()) {
			Map<String, Object> omap = new HashMap<String, Object>();
			for (int i = 0;i < colNames.length ;i++) {
				String name = colNames[i];
				omap.put(name.toLowerCase(), rs.get(name));
			}
			olist.add(omap);
		}

		List<Map> insertList = new ArrayList<Map>();
		List<Map> deleteList = new ArrayList<Map>();
		List<Map> updateList = new ArrayList<Map>();
		
		// Each current row is matched against the posted rows by equals on key. Because equals
		// also compares types, a posted numeric key does not match a string key. A current row
		// with a null key throws.
		for(int i = 0 ; i < olist.size(); i++) {
			boolean isdel = true;
			Map oItem = olist.get(i);
			
			for(int j = 0 ; j < ulist.size(); j++) {
				Map nItem = ulist.get(j);
				if(oItem.get("key").equals(nItem.get("key"))) {
					isdel = false;
					updateList.add(nItem);
					// Tagging the posted map itself lets the second pass tell matched rows from
					// new ones.
					nItem.put("status", "u");
					break;
				}
			}
			if(isdel) {
				deleteList.add(oItem);
			}
		}
		// Posted rows never tagged become inserts; e.g. current keys A,B and posted B,C give
		// update B, delete A, insert C.
		for(int j = 0 ; j < ulist.size(); j++) {
			Map nItem = ulist.get(j);
			if(! "u".equals(nItem.get("status"))) {
				insertList.add(nItem);
			}
		}
		
		Map<String, Object> dolinkMap = new HashMap<String, Object>();
		Map<String, Object> unlinkMap = new HashMap<String, Object>();
		
		// Both maps carry the same rel_key, ent_id and args and differ only in linkList versus
		// unlinkList.
		dolinkMap.put("rel_key", relKey);
		dolinkMap.put("ent_id", entId);
		dolinkMap.put("args", args);
		dolinkMap.put("linkList", insertList);
		
		unlinkMap.put("rel_key", relKey);
		unlinkMap.put("ent_id", entId);
		unlinkMap.put("args", args);
		unlinkMap.put("unlinkList", deleteList);
		

		// When both lists have rows, linking runs before unlinking; when both are empty, neither
		// is called.
		if(insertList.size() > 0 && deleteList.size() > 0) {
			rel.doLink(dolinkMap, session);
			rel.doUnlink(unlinkMap, session);
		} else if (insertList.size() > 0 || deleteList.size() > 0) {
			if(insertList.size() > 0) {
				rel.doLink(dolinkMap, session);
			} else if (deleteList.size() > 0) {
				rel.doUnlink(unlinkMap, session);
			}
		}
		
		return status;
	}
	

	// expl
	@RequestMapping(value = "/explorer/{id:.+}")
	@ResponseBody
	public UIExpl getExplorer(@PathVariable String id) {
		UIExpls expls = UIExpls.getInstance();

		// The explorer definition comes from the shared UIExpls registry.
		UIExpl expl = expls.getUIExpl(id);
		
		return expl;
	}
	
	@RequestMapping(value = "/explorer/data/{id:.+}")
	@ResponseBody
	private JSONArray getExplorerData(HttpServletRequest req, HttpServletResponse res, @PathVariable String id) {
		UIExpls expls = UIExpls.getInstance();

		UIExpl expl = expls.getUIExpl(id);
		
		HashMap map = new HashMap();
		// The explorer query receives checked_key set to the string false along with the request
		// Box.
		map.put("checked_key", "false");
		
		Box box = HttpUtility.getBox(req);
		Result a_r = expl.getResult(box, map);
		
		JSONArray json = convertResultToJSONArray(a_r);
		
		return json;
    }
	
	@SuppressWarnings("unchecked")
	private JSONArray convertResultToJSONArray(Result result){
		// Each record becomes one JSONObject with lowercased column names as keys and the string
		// values from the record set; no rows give an empty array.
		RecordSet rs = result.getRecordSet();
		
		String[] cols = rs.getColumnNames();
		
		JSONArray resultList = new JSONArray();
		
		rs.reset();
		int i = 0;
		while(rs.next()) {
			JSONObject data = new JSONObject();
			for(int j = 0; j < cols.length;j++) {
				String s = rs.get(cols[j]);
				putValue(data, cols[j].toLowerCase(), s);
			}
			resultList.add(data);
			i++;
		}
		return resultList;
	}
	
	@SuppressWarnings("unchecked")
    private void putValue(JSONObject data, String key, String value) {
		if("true".equals(value) || "false".equals(value)) {
			data.put(key, value);
		} else {
			data.put(key, value);
		}
		
	}
}
