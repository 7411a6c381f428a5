/*
 * Checks DbMgr queries, SqlCfg condition blocks, TrxContext commit and rollback, and TrxMgr
 * deletes against the five-row table t. Each test starts with open, which recreates t so rows
 * inserted or deleted by one test do not reach the next. Query failures come back inside the
 * Result as isError with an exception instead of being thrown.
 */
package org.lorberen.rdb;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;
import org.lorberen.lang.Data;

public class DbMgrTest extends RdbTestBase {

	@Test
	public void errorsComeBackInTheResult() throws Exception {
		// Rebuilds t; the connection itself is not needed.
		open().close();
		Result r = new DbMgr(DB).query("select nope from t");
		assertTrue(r.isError);
		assertNotNull(r.getException());
		// The failed result still gives an empty record set.
		assertEquals(0, r.getRecordSet().getRowCount());
		assertTrue(new DbMgr("no_such_source").query("select 1 from dual").isError);
	}

	@Test
	public void pagingReadsOnePageAndCountsAll() throws Exception {
		open().close();
		DbMgr db = new DbMgr(DB);
		// Flag 1 rows are 1, 3 and 5; page 2 of size 2 holds only row 5, while the total counts
		// all three.
		RecordSet rs = db.query("select id from t where flag = ? order by id", new String[] { "1" }, 2, 2).getRecordSet();
		assertEquals(1, rs.getRowCount());
		assertEquals(3, rs.getTotalCount());
		rs.next();
		assertEquals("5", rs.get("id"));
		// Page 1 of size 2 gives rows 1 and 2, out of a total of 5.
		rs = db.query("select id from t order by id", null, 1, 2).getRecordSet();
		assertEquals(2, rs.getRowCount());
		assertEquals(5, rs.getTotalCount());
		// Page and size 0 still report the full total of 5.
		assertEquals(5, db.query("select id from t", null, 0, 0).getRecordSet().getTotalCount());
	}

	@Test
	public void sqlCfgFillsConditionsFromData() throws Exception {
		open().close();
		// #{c1} is filled with the block's items, each kept only when its argument is present in
		// the data.
		SqlCfg cfg = new SqlCfg("select id from t where 1 = 1 #{c1} order by id",
				"[{\"id\":\"c1\",\"where\":true,\"items\":[{\"sql\":\"flag = ?\",\"args\":\"flag\"},{\"sql\":\"name = ?\",\"args\":\"name\"}]}]");
		Data d = new Data();
		d.put("flag", "0");
		RecordSet rs = new DbMgr(DB).query(cfg, d).getRecordSet();
		// Only flag = '0' applies, giving rows 2 and 4; adding name four leaves row 4.
		assertEquals(2, rs.getRowCount());
		d.put("name", "four");
		assertEquals(1, new DbMgr(DB).query(cfg, d).getRecordSet().getRowCount());
	}

	@Test
	public void trxContextCommitsAndRollsBack() throws Exception {
		open().close();
		TrxContext trx = new TrxContext(DB);
		trx.begin();
		Data d = new Data();
		d.put("id", "6");
		d.put("name", "six");
		assertEquals(1, new TrxMgr().insert(trx.getConnection(), "t", "id, name", d));
		trx.rollback();
		trx.close();
		// The rolled-back insert of row 6 must not be visible to a new query.
		assertEquals(0, new DbMgr(DB).query("select id from t where id = '6'").getRecordSet().getRowCount());

		trx = new TrxContext(DB);
		trx.begin();
		new TrxMgr().insert(trx.getConnection(), "t", "id, name", d);
		trx.commit();
		trx.close();
		// A second close must be tolerated.
		trx.close();
		assertEquals(1, new DbMgr(DB).query("select id from t where id = '6'").getRecordSet().getRowCount());
	}

	@Test
	public void deleteSkipsEmptyConditionsUnlessFit() throws Exception {
		Connection con = open();
		try {
			TrxMgr m = new TrxMgr();
			// The only condition is empty and not forced, so nothing is deleted.
			assertEquals(0, m.delete(con, "t", new String[] { "id" }, new String[] { "" }, false));
			// Forcing the empty id adds id = '' to flag = '0', which matches no row.
			assertEquals(0, m.delete(con, "t", new String[] { "flag", "id" }, new String[] { "0", "" }, new boolean[] { false, true }));
			// With the empty id skipped, flag = '0' deletes rows 2 and 4.
			assertEquals(2, m.delete(con, "t", new String[] { "flag", "id" }, new String[] { "0", "" }, new boolean[] { true, false }));
			// The counts 1 and 2 split the values between the clauses: flag = '1' and id in ('1',
			// '9') leave row 1 as the one match.
			assertEquals(1, m.deleteFlex(con, "t", new String[] { "flag = ?", "id in (?, ?)" }, new String[] { "1", "1", "9" },
					new boolean[] { true, false }, new int[] { 1, 2 }));
		} finally {
			con.close();
		}
	}
}
