/*
 * Implements entity row access through the ICE singleton. Each method resolves the entity with
 * ice.map().getEntity(entId), then opens, lists or saves rows on it. No state is kept between
 * calls, so each call looks the entity up again.
 */
package com.welsarel.lit.dao.impl;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Row;
import com.welsarel.efc.RowSet;
import com.welsarel.lit.dao.EntityDao;
import com.welsarel.wfm.Control;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.lang.Data;
import org.springframework.stereotype.Repository;

@Repository
public class EntityDaoImpl implements EntityDao {

	@Override
	public Row getRow(String entId, String id) {
		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();
		Entity ent = map.getEntity(entId);
		Row row = ent.open(id);
		String keys[] = row.getKeys();
		for(int i=0; i<keys.length; i++){
			row.get(keys[i]);
		}
		return row;
	}
	
	/**
	 * Flattens the row set into a JSON array with one object per row, each key mapped to its
	 * string value; an empty row set gives an empty array.
	 */
	@Override
	public JSONArray getRows(String entId) {
		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();
		Entity ent = map.getEntity(entId);
		RowSet set = ent.getRows();
		JSONArray ja = new JSONArray();
		for(int i=0; i<set.size(); i++){
			Row row = set.getRow(i);
			String keys[] = row.getKeys();
			JSONObject jo = new JSONObject();
			for(int j=0; j<keys.length; j++){
				String key = keys[j];
				String val = row.get(key);
				jo.put(key, val);
			}
			ja.add(jo);
		}
		return ja;
	}
	
	/**
	 * Opens the row by id, then passes it with the control, data, session and request to
	 * Entity.save, whose exceptions reach the caller.
	 */
	@Override
	public void saveRow(String entId, String id, Control ctl, Data data, HttpServletRequest req) throws Exception {
		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();
		Entity ent = map.getEntity(entId);
		Row row = ent.open(id);
		ent.save(row, ctl, data, req.getSession(), req);
	}


}
