/*
 * Holds one record's column values together with the request context they came from: the user from
 * the session, the task and call ids, and the raw request data. set copies request parameters into
 * the row under lowercase column names, and open wraps the row in an Open copy that keeps the
 * earlier values so changed and oldval can report edits. Rows added through addRefer are grouped
 * per field in refers.
 */
package com.welsarel.efc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.util.StringUtil;

public class Row extends Ent {
	/**
	 * Maps each EField to the RowSet of rows added for it; created on first addRefer, so it is
	 * null until then.
	 */
	public HashMap refers;

	public HashMap referby;

	public String cur_tas_id;

	public String next_tas_id;

	public String ctl_id;

	public String call_id;

	public User user;

	public Data data;

	public Row() {
	}

	public Row(String key, Entity ent) {
		super(key, ent);
	}

	public void setEntity(Entity ent) {
		this.ent = ent;
	}

	public void addRefer(EField f, Row row) {
		if (refers == null)
			refers = new HashMap();

		RowSet rows = (RowSet) refers.get(f);
		if (rows == null) {
			rows = new RowSet();
			refers.put(f, rows);
		}

		rows.add(row);
	}

	public RowSet getRefer(EField f) {
		if (refers == null)
			return null;

		RowSet rows = (RowSet) refers.get(f);
		return rows;
	}

	public boolean hasRefers() {
		if (refers != null && refers.size() > 0)
			return true;

		return false;
	}

	/**
	 * Counts fields, not rows: two rows under one field give 1.
	 */
	public int getReferCount() {
		if (refers != null)
			return refers.size();

		return 0;
	}

	public HashMap getRefers() {
		return refers;
	}

	protected Row open(int act) {
		Row row = new Open(this, act);
		return row;
	}

	public void set(Data data, HttpSession session) {
		this.session = session;
		this.data = data;

		if (session != null)
			user = (User) session.getAttribute("egene.user");

		cur_tas_id = data.get("cur_tas_id");
		next_tas_id = data.get("next_tas_id");
		ctl_id = data.get("ctl_id");
		call_id = data.get("call_id");

		Set set = data.entrySet();
		Iterator it = set.iterator();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry) it.next();

			String key = (String) entry.getKey();
			// "NAME" gives column "name"; "emp/NAME" takes its second part and also gives "name".
			// One-part keys under two characters and keys whose first part is "var" are skipped.
			String keys[] = StringUtil.getArray(key, '/');

			String col = "";

			if (keys.length == 0)
				continue;
			else if (keys.length == 1) {
				col = keys[0].toLowerCase();
				if (col.length() < 2)
					continue;
			} else {
				if (keys[0].equals("var"))
					continue;

				keys[1] = keys[1].toLowerCase();
				col = keys[1];
			}

			get(col);

			String new_val = data.get(key);

			if (!StringUtil.valid(new_val))
				new_val = data.get(col);

			put(col, new_val);
		}

		Data appr = new Data();
		appr.put("apr_id", data.get("apr_id"));

		boolean existAppr = false;
		int apprCount = GlobalConfig.getInstance().getApprovalCount();
		// Each approver whose appr{i}_emp_id is present is copied with its status code, for i from
		// 0 up to the configured approval count minus one.
		for (int i = 0; i < apprCount; i++) {
			String emp_id = "appr" + i + "_emp_id";
			String sta_cd = "appr" + i + "_sta_cd";
			if (data.valid(emp_id)) {
				existAppr = true;
				appr.put(emp_id, data.get(emp_id));
				appr.put(sta_cd, data.get(sta_cd));
			}
		}

		if (!existAppr) return ;
		
		// Added after the loop over data's entries has ended, so the map is not changed while
		// being iterated; with no approver the key is not added at all.
		data.put("_approval", appr);
		
		return ;
	}

	protected class Open extends Row {

		public Row original;
		public int act;

		protected Open(Row row, int act) {
			super(row.key, row.ent);
			this.act = act;
			set(row);
		}

		public void set(Row row) {
			Set set = row.entrySet();
			Iterator it = set.iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();

				key = key.toLowerCase();
				put(key, entry.getValue());
			}

			// changed and oldval compare against this copy; later puts into the Open do not reach
			// it.
			original = (Row) row.clone();
		}

		protected AList changed() {
			AList list = new AList();
			Set set = entrySet();
			Iterator it = set.iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				String key = (String) entry.getKey();
				key = key.toLowerCase();

				String new_val = (String) entry.getValue();
				String org_val = (String) original.get(key);

				// Two nulls count as unchanged, and a non-null value whose key is absent from
				// original counts as changed; values must be Strings for the casts to succeed.
				boolean nochange = new_val == null ? org_val == null : new_val.equals(org_val);

				if (nochange)
					continue;

				list.add(key, key);
			}
			return list;
		}

		public String oldval(String key) {
			if (original == null)
				return "";

			return (String) original.get(key);
		}

		public String toString() {
			return super.toString() + new StringBuilder().append("\n\t>Org :").append(original.toString()).toString();
		}

		public void setSession(HttpSession session) {
			this.session = session;
		}
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	HttpSession session = null;
}
