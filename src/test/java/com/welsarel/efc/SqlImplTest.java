/*
 * Registers Sql objects directly in the engine's Sqls registry with put, then runs them through
 * getSql, getResult, execute, executeArray and executeBatch. put replaces any entry with the same
 * id, so rows registers T.Rows again on every call. init creates the scratch table eng_t once and
 * nothing deletes its rows. Each test therefore writes its own grp value and reads back only that
 * group.
 */
package com.welsarel.efc;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.TestEnv;

/**
 * Stored SQL: raw #{} substitution, and the sql_config forms of execute, executeArray and
 * executeBatch, on a scratch table eng_t.
 */
public class SqlImplTest {

	static Sqls sqls;

	@BeforeClass
	public static void init() throws Exception {
		TestEnv.licensed();
		sqls = ICE.getInstance().sqls();
		// "if not exists" keeps a rerun against the same database from failing.
		put("T.Create", "create table if not exists eng_t (id varchar2(30), name varchar2(50), grp varchar2(50))", "");
		sqls.execute("T.Create", new Data());
	}

	static void put(String id, String text, String config) {
		Sql s = new Sql();
		s.id = id;
		s.sql = text;
		s.sql_config = config;
		s.db_name = "egene";
		sqls.put(id, s);
	}

	static RecordSet rows(String grp) {
		put("T.Rows", "select * from eng_t where grp = ? order by id", "");
		return sqls.getResult("T.Rows", grp).getRecordSet();
	}

	@Test
	public void hashBracesAreReplacedRawBeforeBinding() {
		put("T.Sub", "select dpt_name from #{tname} where dpt_id = ? and #{cond}", "");
		HashMap vars = new HashMap();
		vars.put("tname", "ecf_dept");
		vars.put("cond", "1 = 1");
		// The #{} names are replaced as plain text, and the ? is left for binding.
		assertEquals("select dpt_name from ecf_dept where dpt_id = ? and 1 = 1", sqls.getSql("T.Sub", vars));
		RecordSet rs = sqls.getResult("T.Sub", vars, new String[] { "D0002" }).getRecordSet();
		assertTrue(rs.next());
		assertEquals("Service desk", rs.get("dpt_name"));
		// An unknown id comes back as an error Result, not as an exception.
		assertTrue(sqls.getResult("T.Missing").isError);
	}

	@Test
	public void executeBindsColsAndMakesKeys() {
		// cols gives the order in which Data values bind to the ?s. vars fills id from the
		// sequence of entity 024 (keys starting with "D") and grp as "x-" plus name, here "x-a".
		// The generated id is also put back into d as "new.key".
		put("T.Ins", "insert into eng_t (id, name, grp) values (?, ?, ?)",
				"{\"cols\":\"id,name,grp\",\"vars\":\"id=ent_seq.024,grp=x-#{name}\"}");
		Data d = new Data();
		d.put("name", "a");
		TrxResult r = sqls.execute("T.Ins", d);
		assertEquals(1, r.getCount());
		RecordSet rs = rows("x-a");
		assertTrue(rs.next());
		assertEquals(d.get("new.key"), rs.get("id"));
		assertTrue(rs.get("id").startsWith("D"));
	}

	@Test
	public void executeArrayRunsEachStatementWithItsConfig() {
		// The statements are split at __END__, and each one takes the config at its own array
		// position. The update binds name2 and then id, and id holds the key made for the insert,
		// so the update changes that row.
		put("T.Arr", "insert into eng_t (id, name, grp) values (?, ?, 'arr')\n__END__\nupdate eng_t set name = ? where id = ?",
				"[{\"cols\":\"id,name\",\"vars\":\"id=ukey\"},{\"cols\":\"name2,id\"}]");
		Data d = new Data();
		d.put("name", "first");
		d.put("name2", "second");
		assertEquals(2, sqls.executeArray("T.Arr", d).getCount());
		RecordSet rs = rows("arr");
		assertTrue(rs.next());
		assertEquals("second", rs.get("name"));
		assertEquals(d.get("new.key"), rs.get("id"));
	}

	@Test
	public void executeBatchTakesRowValuesSkipsRowsMissingARequiredValue() {
		put("T.Batch", "insert into eng_t (id, name, grp) values (?, ?, ?)",
				"{\"cols\":\"id,name,grp\",\"require\":\"name\",\"cnt_name\":\"cnt\"}");
		Data d = new Data();
		d.put("cnt", "3");
		d.put("grp", "batch");
		d.put("id0", "b0");
		d.put("name0", "zero");
		d.put("id1", "b1");
		d.put("id2", "b2");
		d.put("name2", "two");
		assertEquals(2, sqls.executeBatch("T.Batch", d).getCount());
		RecordSet rs = rows("batch");
		assertTrue(rs.next());
		assertEquals("zero", rs.get("name"));
		assertTrue(rs.next());
		assertEquals("b2", rs.get("id"));
		assertFalse(rs.next());
	}
}
