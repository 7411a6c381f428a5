package org.lorberen.rdb;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The insert, update and delete statements of an editable grid. Each text is one JSON object or
 * an array of them:
 * <pre>
 * {"sql":"update t set a = ?, b = ? where id = ?", "vnames":"a,b", "key_col":""}
 * </pre>
 * vnames are the Data keys bound in placeholder order (a comma list or a JSON array); key_col
 * names the column that gets a new unique key on insert. Text that is not JSON gives no
 * statement.
 */
public class DmlCfg {

	/** One statement: its SQL, the Data keys it binds, the key column (or ""). */
	public static class Cfg {

		String sql;
		public String[] vnames;
		public String keyCol;

		Cfg(JSONObject o) {
			sql = o.getString("sql");
			vnames = SqlCond.names(o.get("vnames"));
			keyCol = o.getString("key_col");
		}

		public String getSql() {
			return sql;
		}
	}

	List inserts = new ArrayList();
	List updates = new ArrayList();
	List deletes = new ArrayList();

	public DmlCfg() {
	}

	public void setInsert(String cfg) {
		inserts = parse(cfg);
	}

	public void setUpdate(String cfg) {
		updates = parse(cfg);
	}

	public void setDelete(String cfg) {
		deletes = parse(cfg);
	}

	/** No caller runs these statements, so they are not kept. */
	public void setEtc(String cfg) {
	}

	/** The insert statements (Cfg), in order. */
	public List getInserts() {
		return inserts;
	}

	public List getUpdates() {
		return updates;
	}

	public List getDeletes() {
		return deletes;
	}

	static List parse(String cfg) {
		List l = new ArrayList();
		List objs = SqlCond.objects(cfg == null ? null : JSONValue.parse(cfg));
		for( int i = 0; i < objs.size(); i++ ) {
			l.add(new Cfg((JSONObject)objs.get(i)));
		}
		return l;
	}
}
