/*
 * Checks RecordSet's cursor and getters on rows of t. The query helper runs a statement on a fresh
 * connection and closes it before returning, so each check reads rows the record set already
 * holds. Getters give "", 0 or false for null values, missing columns, out-of-range indexes and
 * positions off the rows.
 */
package org.lorberen.rdb;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

public class RecordSetTest extends RdbTestBase {

	/**
	 * vals bind first, then cond's values.
	 */
	RecordSet query(String sql, String[] vals, Condition cond) throws Exception {
		Connection con = open();
		try {
			RecordSet rs = new RecordSet(sql);
			rs.executeQuery(con, vals, cond);
			return rs;
		} finally {
			con.close();
		}
	}

	@Test
	public void gettersGiveEmptyForNullAndMissingAndAreCaseInsensitive() throws Exception {
		RecordSet rs = query("select id, name, flag, amt from t where id in (?, ?) order by id", new String[] { "1", "2" }, null);
		assertEquals("", rs.get("name"));			// before the first row
		assertTrue(rs.next());
		assertEquals("one", rs.get("name"));
		assertEquals("one", rs.get("NAME"));
		// Indexes are 1-based, so 2 is name.
		assertEquals("one", rs.get(2));
		assertEquals(1.5, rs.getDouble("amt"), 0);
		// getInt of 1.5 truncates to 1.
		assertEquals(1, rs.getInt("amt"));
		// Flag '1' reads true, and row 2's '0' reads false.
		assertTrue(rs.getBoolean("flag"));
		assertTrue(rs.next());
		assertEquals("", rs.get("name"));
		assertEquals("", rs.get("no_such_col"));
		assertEquals("", rs.get(9));
		// A null value is not valid.
		assertFalse(rs.valid("name"));
		assertEquals(0, rs.getInt("amt"));
		assertFalse(rs.getBoolean("flag"));
		assertFalse(rs.next());
		assertEquals("", rs.get("id"));
		// Row and total counts agree when no paging is used.
		assertEquals(2, rs.getRowCount());
		assertEquals(2, rs.getTotalCount());
		// Column names come back upper-case.
		assertArrayEquals(new String[] { "ID", "NAME", "FLAG", "AMT" }, rs.getColumnNames());
	}

	@Test
	public void cursorResetPreFind() throws Exception {
		RecordSet rs = query("select id from t order by id", null, null);
		while( rs.next() && !rs.get("id").equals("3") ) {
		}
		// The loop stops on row 3; pre steps back one, so next reads 3 again.
		rs.pre();
		assertTrue(rs.next());
		assertEquals("3", rs.get("id"));
		rs.reset();
		assertTrue(rs.next());
		assertEquals("1", rs.get("id"));
		// find moves the cursor to the matching row, and next continues from there.
		rs.find("4", "id");
		assertEquals("4", rs.get("id"));
		assertTrue(rs.next());
		assertEquals("5", rs.get("id"));
		// No match leaves the cursor off any row, so get reads "".
		rs.find("9", "id");
		assertEquals("", rs.get("id"));
	}

	@Test
	public void valsBindBeforeConditionValues() throws Exception {
		Condition cond = new Condition(true);
		cond.add("name", "three");
		// "1" binds flag = ? and the condition's "three" binds name = ?, selecting only row 3.
		RecordSet rs = query("select id from t where flag = ?" + cond.getSQLString(), new String[] { "1" }, cond);
		assertTrue(rs.next());
		assertEquals("3", rs.get("id"));
		assertFalse(rs.next());
	}

	@Test
	public void addedColumnsCanBePut() throws Exception {
		RecordSet rs = query("select id from t where id = ?", new String[] { "1" }, null);
		// The added column follows id, at index 2, and reads "" until a value is put in the
		// current row.
		rs.addColumns(new Column[] { new Column("extra.info") });
		int idx = rs.getColumnIndex("extra.info");
		assertEquals(2, idx);
		rs.next();
		assertEquals("", rs.get("extra.info"));
		rs.put(idx, "x");
		assertEquals("x", rs.get("extra.info"));
		assertEquals(-1, rs.getColumnIndex("nothing"));
	}
}
