package com.welsarel.mgr.wof;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.TestEnv;

/**
 * MGR3: a form with UI settings, a group, a set and a field; a copy of it (MGR_WOF.Copy.*); a group
 * and then the whole form deleted with their parts.
 */
public class FormMgrTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	static void ok(TrxResult r) {
		assertNull(r.getException());
	}

	static Data data(Object... kv) {
		Data d = new Data();
		for( int i = 0; i < kv.length; i += 2 ) d.put((String)kv[i], kv[i + 1]);
		return d;
	}

	/** Rows of the form in each of ecr_frm_ui, _group, _set and _field, as "u/g/s/f". */
	static String parts(String frm) {
		StringBuffer b = new StringBuffer();
		String[] t = { "ui:fru", "group:frg", "set:frs", "field:frf" };
		for( int i = 0; i < t.length; i++ ) {
			String[] p = t[i].split(":");
			RecordSet rs = new DbMgr("egene").query("select count(*) n from ecr_frm_" + p[0] + " where " + p[1] + "_frm_id = ?",
					new String[] { frm }).getRecordSet();
			rs.next();
			b.append(i > 0 ? "/" : "").append(rs.get("n"));
		}
		return b.toString();
	}

	@Test
	public void designsCopiesAndDeletesAForm() {
		FormMgr m = new FormMgr();
		ok(m.modifyForm(data("frm_id", "FT1", "frm_name", "Request", "frm_ent_id", "101", "frm_tag", "t")));
		ok(m.modifyUI(data("fru_frm_id", "FT1", "fru_cols", "2")));
		ok(m.modifyGroup(data("frg_id", "G1", "frg_frm_id", "FT1", "frg_label", "기본")));
		ok(m.modifySet(data("frs_id", "S1", "frs_frm_id", "FT1", "frs_frg_id", "G1")));
		ok(m.modifyField(data("frf_id", "F1", "frf_frm_id", "FT1", "frf_frs_id", "S1", "frf_fld_id", "ESO_SRM/SRM_TITLE")));
		ok(m.modifyFieldAll(data("fields", new String[] { "frf_id=F1&frf_frm_id=FT1&frf_frs_id=S1&frf_x=3" })));
		assertEquals("1/1/1/1", parts("FT1"));
		RecordSet f = m.getEntityFields("101", "FT1").getRecordSet();
		f.find("ESO_SRM/SRM_TITLE", "fld_id");
		assertEquals("1", f.get("on_form"));

		ok(m.modifyForm(data("frm_id", "FT2", "frm_name", "Copy", "frm_ent_id", "101", "s_frm_id", "FT1")));
		assertEquals("1/1/1/1", parts("FT2"));
		RecordSet x = new DbMgr("egene").query("select frf_x from ecr_frm_field where frf_frm_id = 'FT2'").getRecordSet();
		x.next();
		assertEquals("3", x.get("frf_x"));

		ok(m.delete("FormGroup.Delete", "FT2", "G1"));
		assertEquals("1/0/0/0", parts("FT2"));
		ok(m.delete("Form.Delete", "FT1"));
		assertEquals("0/0/0/0", parts("FT1"));
		assertNotNull(m.delete("Form.Delete", "").getException());
	}
}
