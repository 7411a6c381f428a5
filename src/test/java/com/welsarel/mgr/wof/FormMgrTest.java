/*
 * Builds form FT1 with one UI row, group, set and field, copies it into FT2 through s_frm_id, then
 * deletes a group of FT2 and all of FT1, checking part counts through parts. The calls must run in
 * order: the set names group G1, the field names set S1, and the copy reads FT1's parts.
 */
package com.welsarel.mgr.wof;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * A form with UI settings, a group, a set and a field; a copy of it (MGR_WOF.Copy.*); a group
 * and then the whole form deleted with their parts.
 */
public class FormMgrTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/** Rows of the form's UI, groups, sets and fields, as "u/g/s/f". */
	static String parts(FormMgr m, String frm) {
		// Joins the four row counts, e.g. "1/0/0/0" once the group is deleted: its set and field
		// go with it while the UI row stays.
		return m.getFormUI(frm).getRecordSet().getRowCount() + "/" + m.getFormGroups(frm).getRecordSet().getRowCount() + "/"
				+ m.getFormSets(frm).getRecordSet().getRowCount() + "/" + m.getFormFields(frm).getRecordSet().getRowCount();
	}

	@Test
	public void designsCopiesAndDeletesAForm() {
		FormMgr m = (FormMgr)home("mgr.form");
		ok(m.modifyForm(d("frm_id", "FT1", "frm_name", "Request", "frm_ent_id", "101", "frm_tag", "t")));
		ok(m.modifyUI(d("fru_frm_id", "FT1", "fru_cols", "2")));
		ok(m.modifyGroup(d("frg_id", "G1", "frg_frm_id", "FT1", "frg_label", "기본")));
		ok(m.modifySet(d("frs_id", "S1", "frs_frm_id", "FT1", "frs_frg_id", "G1")));
		ok(m.modifyField(d("frf_id", "F1", "frf_frm_id", "FT1", "frf_frs_id", "S1", "frf_fld_id", "ESO_SRM/SRM_REQ_TITLE")));
		// Each array entry is one query-string row; this moves F1 to frf_x 3, which the copy must
		// carry over.
		ok(m.modifyFieldAll(d("fields", new String[] { "frf_id=F1&frf_frm_id=FT1&frf_frs_id=S1&frf_x=3" })));
		assertEquals("1/1/1/1", parts(m, "FT1"));
		RecordSet f = m.getEntityFields("101", "FT1").getRecordSet();
		f.find("ESO_SRM/SRM_REQ_TITLE", "fld_id");
		assertEquals("1", f.get("on_form"));

		ok(m.modifyForm(d("frm_id", "FT2", "frm_name", "Copy", "frm_ent_id", "101", "s_frm_id", "FT1")));
		assertEquals("1/1/1/1", parts(m, "FT2"));
		RecordSet x = m.getFormFieldInfo("FT2", "F1").getRecordSet();
		assertTrue(x.next());
		assertEquals("3", x.get("frf_x"));
		// The label comes from the field definition ESO_SRM/SRM_REQ_TITLE, not from the form field
		// row.
		assertEquals("Title", x.get("fld_label"));

		ok(m.delete("FormGroup.Delete", "FT2", "G1"));
		assertEquals("1/0/0/0", parts(m, "FT2"));
		ok(m.delete("Form.Delete", "FT1"));
		assertEquals("0/0/0/0", parts(m, "FT1"));
		// An empty form id is reported through the result's exception instead of being thrown.
		assertNotNull(m.delete("Form.Delete", "").getException());
	}
}
