/*
 * Caches the rows of efc_template whose tpl_used is '1', grouped into one Type list per tpl_type,
 * each holding Item entries in tpl_order then tpl_id order. init runs the query and sends each row
 * to its Type through _getType, which creates the group the first time a type is seen.
 * getItemArray turns one group into three parallel string arrays. Each Item keeps its raw
 * tpl_config text and also the JSON parsed from it as a map.
 */
package com.welsarel.efc;

import java.util.HashMap;

import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class Templates extends AList {
	static final long serialVersionUID = -4336023452484974122L;

	private static Templates sets = new Templates();

	private Templates() {
		init();
	}

	public static Templates getInstance() {
		return sets;
	}

	protected void init() {
		String s = new StringBuilder("select * from ")
									.append(GlobalResource.getInstance().getDbOwner())
									.append("efc_template where tpl_used = '1' order by tpl_type, tpl_order, tpl_id").toString();

		DbMgr dbmgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result result = dbmgr.query(s);

		// The list is cleared only after the query succeeds, so a failed reload keeps the previous
		// templates.
		if (result.isError) return;
		clear();
		RecordSet rs = result.getRecordSet();

		Type p;
		String type;
		int i = 0;
		while (rs.next()) {
			// Rows with no valid tpl_type are skipped and never grouped.
			if(rs.valid("tpl_type")) {
				type = rs.get("tpl_type");
				p = _getType(type);
				p.addItem(rs);
			}
			i++;
		}
	}

	public String[][] getItemArray(String type) {
		Type p = (Type)get(type);
		// An unknown type gives three empty rows, the same shape as a found type, so callers can
		// index arr[0..2] either way.
		if(p == null) return new String[3][0];

		int size = p.size();
		// Row 0 holds ids, row 1 names and row 2 raw config, so a type with two items gives
		// arr[1][1] as the second item's name.
		String[][] arr = new String[3][];
		arr[0] = new String[size];
		arr[1] = new String[size];
		arr[2] = new String[size];

		Item item;
		for (int i = 0; i < size; i++) {
			item = (Item)p.get(i);
			arr[0][i] = item.id; arr[1][i] = item.name; arr[2][i] = item.strConfig;
		}

		return arr;
	}

	private Type _getType(String id) {
		Type item = (Type)get(id);
		if(item != null) return item;

		item = new Type(id);
		add(item.id, item);

		return item;
	}

	public class Type extends AList {
		public String id;

		protected Type(String id) {
			this.id = id;
		}

		protected void addItem(IData data) {
			Item item = new Item(data);
			item.parent = this;
			add(item.id, item);
		}
	}

	public class Item {
		public String id, name, type;
		public Type parent;
		public String strConfig;
		public HashMap config;

		public Item(IData data) {
			id = data.get("tpl_id");
			name = data.get("tpl_name");
			type = data.get("tpl_type");

			strConfig = data.get("tpl_config");
			// If parsing or the cast to HashMap fails, config stays null while strConfig keeps the
			// raw text.
			try {
				config = (HashMap)JSONValue.parse(strConfig);
			} catch(Exception ex) {
			}
		}
	}

	public void sync() {
		// init() clears first, so types that no longer have rows disappear.
		init();

		Log.cfg.info(getClass().getName() + " reloaded.");
	}
}
