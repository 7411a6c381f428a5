/*
 * Saves and deletes the settings of service S1 through SvcHome as parallel arrays, one entry per
 * grid row. chk_ids is a comma list of flags, and only rows flagged 1 are acted on. After each
 * save a list call reads the rows back. The matching delete then empties them, so each section
 * starts from none.
 */
package com.welsarel.mgr.svc;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * The e-HR links, task e-HR states, roles and request templates of the seed service S1; only
 * the checked rows ("0" unchecked) are saved and deleted.
 */
public class SvcHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/**
	 * Turns varargs into a String[], so each grid column is passed as one array.
	 */
	static String[] a(String... v) {
		return v;
	}

	@Test
	public void savesServiceSettings() {
		SvcHome h = (SvcHome)home("mgr.service");
		Data s1 = d("bsc_id", "S1");
		// chk_ids 1,0 saves only the first row, so one e-HR link is listed for S1.
		ok(h.insertEhr(d("chk_ids", "1,0", "used", "1,1", "bse_id", a("", ""), "bse_svc_id", a("S1", "S1"), "bse_ehr_req_name", a("계정", "버림"),
				"bse_target", a("t", "t"), "bse_ehr_req_oid", a("o1", "o2"), "bse_ehr_mng_oid", a("m1", "m2"))));
		RecordSet e = h.getEhrList(s1).getRecordSet();
		assertEquals(1, e.getRowCount());
		e.next();
		// bsc_name is the service's own name joined into the list, not the request name that was
		// saved.
		assertEquals("계정 신청", e.get("bsc_name"));
		ok(h.deleteEhrService(d("chk_ids", "1", "bse_id", a(e.get("bse_id")))));
		assertEquals(0, h.getEhrList(s1).getRecordSet().getRowCount());

		ok(h.insertTaskEhr(d("chk_ids", "1", "used", "1", "bst_id", a(""), "bst_svc_id", a("S1"), "bst_ehr_sta", a("A"), "bst_tas_id", a("TAS00001"),
				"bst_clo_cd", a(""), "bst_sta_cd", a("1"))));
		assertEquals("TAS00001", first(h.getTaskEhrList(s1).getRecordSet()).get("bst_tas_id"));

		ok(h.insertRole(d("chk_ids", "1", "used", "1", "bsr_id", a(""), "bsr_svc_id", a("S1"), "bsr_org_id", a("SUR"), "bsr_org1_id", a("*"),
				"bsr_emp_id", a("sur03"), "bsr_type_cd", a("M"))));
		RecordSet r = first(h.getRoleList(d("bsc_id", "S1", "org_id", "SUR")).getRecordSet());
		assertEquals("설문 응답자3", r.get("bsr_emp_name"));
		ok(h.deleteRole(d("chk_ids", "1", "bsr_id", a(r.get("bsr_id")))));
		assertEquals(0, h.getRoleList(s1).getRecordSet().getRowCount());

		// Both rows are flagged, but the second has an empty service id; the first row listed for
		// S1 holds its request fields as JSON in bcc_config.
		ok(h.insertConfig(d("chk_ids", "1,1", "bcc_id", a("C1", "C2"), "bcc_svc_id", a("S1", ""), "req_title", a("제목", "x"),
				"req_content", a("내용", "x"))));
		RecordSet c = first(h.getConfigList(s1).getRecordSet());
		// The config text is the failure message, so a mismatch prints what was stored.
		assertTrue(c.get("bcc_config"), c.get("bcc_config").contains("\"req_title\":\"제목\""));
		ok(h.deleteConfig(d("chk_ids", "1", "bcc_svc_id", a("S1"))));
		assertEquals(0, h.getConfigList(s1).getRecordSet().getRowCount());

		// The first-level groups and the organisations come back as two-dimensional arrays; [0][0]
		// is the first value of the first entry, G1 and * here.
		assertEquals("G1", h.getSvcGroupFirstLevelList(null)[0][0]);
		assertEquals("G11", first(h.getSvcGroupSecondLevelList(d("bsg_pid", "G1")).getRecordSet()).get("bsg_id"));
		// For group G11 the first inner array of the service list has two entries.
		assertEquals(2, h.getServiceList(d("bsc_bsg_id", "G11"))[0].length);
		assertEquals("*", h.getOrgList(null)[0][0]);
		assertEquals("SUR01", first(h.getEmpList(d("emp_id", "sur01")).getRecordSet()).get("emp_dpt_id"));
	}

}
