/*
 * Exercises the entity manager that HomeTestEnv.home returns, on the egene database that
 * TestEnv.init prepares. The design test runs one ordered life cycle on entity T91: it creates and
 * renames the entity, checks its sequence, builds the master table, adds a number field, relabels
 * it and drops the table. Each step relies on the ones before it. sql(...) probes the real table,
 * and isError shows whether it or its column exists. The reference test only reads seeded rows.
 */
package com.welsarel.mgr.ent;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.TestEnv;

/**
 * An entity, its sequence, a master table made from the stored DDL, a field added to it and
 * the table dropped again; the reference lists of the engine's code entities.
 */
public class EntMgrTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/**
	 * A plain query on the egene pool; a missing table or column shows up as isError on the Result
	 * rather than as an exception.
	 */
	static Result sql(String s) {
		return new DbMgr("egene").query(s);
	}

	@Test
	public void designsEntityTableAndField() {
		EntMgr m = (EntMgr)home("mgr.entity");
		ok(m.createEntity(d("ent_id", "T91", "ent_name", "Test", "ent_type", "General", "ent_prefix", "tst", "ent_pkg", "x")));
		ok(m.modifyEntity(d("ent_id", "T91", "ent_name", "Renamed", "ent_type", "General", "ent_prefix", "tst", "ent_pkg", "x")));
		RecordSet e = m.getEntities(d("ent_id", "T91")).getRecordSet();
		assertTrue(e.next());
		assertEquals("Renamed", e.get("ent_name"));
		RecordSet seq = sql("select * from efc_sequence where seq_id = 'T91'").getRecordSet();
		assertTrue(seq.next());
		// The sequence prefix is the entity prefix upper-cased: tst becomes TST.
		assertEquals("TST", seq.get("seq_prefix"));

		Data t = d("ent_id", "T91", "ent_type", "General", "ent_prefix", "tst", "tab_id", "tst_master", "tab_name", "시험",
				"tab_prefix", "tst", "tab_type", "1", "tab_ent_id", "T91");
		ok(m.createTable(t));
		// The select succeeds only if the table built from the stored DDL has the prefix-derived
		// columns tst_id and tst_name.
		assertFalse(sql("select tst_id, tst_name from tst_master").isError);
		assertEquals(1, m.getTables(d("ent_id", "T91")).getRecordSet().getRowCount());
		ok(m.modifyTable(d("ent_id", "T91", "tab_id", "tst_master", "tab_name", "바뀐 시험", "tab_prefix", "tst", "tab_type", "1", "tab_ent_id", "T91")));

		ok(m.addField(d("fld_tab_id_new", "tst_master", "fld_name_new", "qty", "fld_typ_id_new", "Number", "fld_label_new", "수량",
				"fld_ent_id_new", "T91", "fld_used_new", "1")));
		// qty + 1 runs only if qty now exists as a numeric column.
		assertFalse(sql("select qty + 1 from tst_master").isError);
		// c_name qt matches qty by part of its name; the field id is TABLE/COLUMN upper-cased,
		// here TST_MASTER/QTY.
		RecordSet f = m.getFields(d("ent_id", "T91", "c_name", "qt")).getRecordSet();
		assertTrue(f.next());
		assertEquals("TST_MASTER/QTY", f.get("fld_id"));
		ok(m.modifyFieldLabel(d("fld_id", "TST_MASTER/QTY", "tab_id", "tst_master", "fld_name", "qty", "fld_label", "개수")));
		assertEquals(1, m.getFields(d("ent_id", "T91", "c_label", "개수")).getRecordSet().getRowCount());

		// Deleting with the same Data t drops tst_master and leaves no table or field rows listed
		// for T91.
		ok(m.deleteTable(t));
		assertTrue(sql("select * from tst_master").isError);
		assertEquals(0, m.getTables(d("ent_id", "T91")).getRecordSet().getRowCount());
		assertEquals(0, m.getFields(d("ent_id", "T91")).getRecordSet().getRowCount());
	}

	@Test
	public void referencesAndFieldTypes() {
		EntMgr m = (EntMgr)home("mgr.entity");
		RecordSet r = m.getEntityRefer("021").getRecordSet();
		// find moves the cursor to the row with ent_id 020: entity 021 refers to 020 through
		// COD_CTY_ID, and the reverse lookup shows the same field.
		r.find("020", "ent_id");
		assertEquals("ECF_CODE/COD_CTY_ID", r.get("fld_id"));
		RecordSet by = m.getEntityReferBy("020").getRecordSet();
		by.find("021", "ent_id");
		assertEquals("ECF_CODE/COD_CTY_ID", by.get("fld_id"));
		RecordSet ft = m.getFieldTypes().getRecordSet();
		ft.find("Number", "fit_id");
		// Field type Number is stored as the column type number(20).
		assertEquals("number(20)", ft.get("fit_coltype"));
	}
}
