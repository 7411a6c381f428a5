/*
 * Keeps Rows in order, with a key index and a movable cursor. Rows that carry a key are also
 * entered in ids so get(String) finds them directly, and the static factories build one Row per
 * record of a RecordSet, reading each column by its 1-based index. The cursor starts at -1, so a
 * while (next()) loop visits every row once from index 0.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.HashMap;

import org.lorberen.rdb.RecordSet;

public class RowSet extends ArrayList {
	HashMap ids;

	int capacity;

	public RowSet() {
	}

	public RowSet(int capacity) {
		super(capacity);
		this.capacity = capacity;
	}

	/**
	 * Only calls whose argument is typed Row reach this overload and update ids; add(Object) goes
	 * straight to ArrayList. A second row with the same key replaces the first in ids while both
	 * stay in the list.
	 */
	public boolean add(Row o) {
		if (o.key != null) {
			if (ids == null) {
				if (capacity == 0)
					ids = new HashMap();
				else
					ids = new HashMap(capacity);
			}

			ids.put(o.key, o);
		}
		return super.add(o);
	}

	public Row get(String key) {
		if (ids == null)
			return null;
		return (Row) ids.get(key);
	}

	public Row getRow(int idx) {
		return (Row) get(idx);
	}

	public Row curRow() {
		// Needs the cursor on a row, set by first, last, next or setCurRow; at -1 the list lookup
		// throws.
		return (Row) get(currow);
	}


	public Object remove(int i) {
		Row o = (Row) super.remove(i);
		if (ids != null)
			ids.remove(o.key);
		return o;
	}

	public boolean remove(Row o) {
		if (ids != null)
			ids.remove(o.key);
		return super.remove(o);
	}

	protected int currow = -1;

	public int getCurRow() {
		return currow;
	}

	public void setCurRow(int row) {
		currow = row;
	}

	public void reset() {
		currow = -1;
	}

	public boolean first() {
		if (size() <= 0)
			return false;

		currow = 0;
		return true;
	}

	public boolean last() {
		if (size() <= 0)
			return false;

		currow = size() - 1;
		return true;
	}

	public boolean next() {
		++currow;
		int size = size();
		if (currow >= 0 && size > 0 && currow < size) {
			return true;
		}
		return false;
	}

	public boolean has() {
		int size = size();
		// Tells whether a row follows the current one without moving the cursor.
		if (currow >= 0 && size > 0 && currow + 1 < size) {
			return true;
		}
		return false;

	}

	public boolean pre() {
		--currow;
		int size = size();
		if (currow >= 0 && size > 0 && currow < size) {
			return true;
		}
		return false;
	}

	public static RowSet createRowSet(RecordSet rs) {
		RowSet rows = new RowSet();
		String cols[] = rs.getColumnNames();

		while (rs.next()) {
			// One Row per record, holding every column. Values are read by 1-based index.
			Row row = new Row();
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], rs.get(i + 1));
			}
			rows.add(row);
		}

		return rows;
	}

	public static RowSet createRowSet(String key_col, RecordSet rs) {
		RowSet rows = new RowSet();
		String cols[] = rs.getColumnNames();

		while (rs.next()) {
			Row row = new Row();
			String key = (String) rs.get(key_col);
			// An empty key leaves the row unkeyed: it is kept in the list but not entered in ids.
			if (!key.equals(""))
				row.setKey(key);
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], rs.get(i + 1));
			}
			rows.add(row);
		}

		return rows;
	}

	public static RowSet createRowSet(RecordSet rs, Entity ent) {
		RowSet rows = new RowSet();
		String cols[] = rs.getColumnNames();

		while (rs.next()) {
			// The key comes from the entity's key column, so every row built here is indexed by
			// it.
			String key = (String) rs.get(ent.col.key);
			Row row = new Row(key, ent);
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], rs.get(i + 1));

			}
			rows.add(row);
		}

		return rows;
	}

	public RowSet getRowSet(String key, String val) {
		RowSet rows = new RowSet();

		for (int i = 0; i < size(); i++) {
			Row row = (Row) get(i);

			if (row.get(key).equals(val))
				rows.add(row);
		}

		return rows;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		try {
			super.finalize();
			try {
				ids.clear();
			} catch (Exception e) {
			}
			ids = null;
		} catch (Throwable e) {
		}
	}
}
