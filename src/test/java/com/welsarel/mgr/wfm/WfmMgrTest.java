/*
 * Builds and tears down workflow-map data on the seed workflow WOF00001 of entity 101 through
 * WfmMgr. Each step uses the rows the step before created: map WFMT1, act-flow ATFT1, the link
 * between them, activities, activity fields and tasks. The test then deletes them, from the
 * activity back to the map. key holds the entity, workflow and act-flow ids that several reads
 * share.
 */
package com.welsarel.mgr.wfm;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * A map with an act-flow over the seed workflow WOF00001, the flow's activities and tasks,
 * then the parts deleted again.
 */
public class WfmMgrTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	@Test
	public void designsMapsAndActFlows() {
		WfmMgr m = (WfmMgr)home("mgr.wfmap");
		Data key = d("ent_id", "101", "wof_id", "WOF00001", "atf_id", "ATFT1");
		ok(m.modifyWfmap(d("wfm_id", "WFMT1", "wfm_name", "Test", "wfm_used", "1")));
		ok(m.modifyActFlow(d("atf_id", "ATFT1", "atf_ent_id", "101", "atf_wof_id", "WOF00001", "atf_name", "Flow", "atf_item0", "1", "atf_emp_cd", "101001")));
		ok(m.modifyWfmAtfs(d("wfm_id", "WFMT1", "atf_id", new String[] { "ATFT1" }, "wma_order", new String[] { "1" })));
		RecordSet l = m.getWfmapActFlows("WFMT1").getRecordSet();
		assertTrue(l.next());
		assertEquals("Flow", l.get("atf_name"));
		assertEquals(1, m.getWfmaps(d("wfm_id", "WFMT1")).getRecordSet().getRowCount());
		// getActFlows with this key returns two rows.
		assertEquals(2, m.getActFlows(key).getRecordSet().getRowCount());

		// activities: only the rows marked used are kept
		ok(m.modifyAtfActAll(d("ent_id", "101", "wof_id", "WOF00001", "atf_id", "ATFT1", "row_cnt", "2",
				"ata_used0", "1", "ata_act_id0", "ACT00001", "ata_label0", "접수", "ata_item0_auth0", "1", "ata_act_id1", "ACT00002")));
		RecordSet acts = m.getAtfActs(key).getRecordSet();
		acts.find("ACT00001", "act_id");
		assertEquals("ATFT1", acts.get("ata_atf_id"));
		acts.find("ACT00002", "act_id");
		assertEquals("", acts.get("ata_atf_id"));
		// Fields are numbered from 1 up to max_field, here id1 and label1, and are stored as JSON
		// in ata_fields.
		ok(m.modifyAtfActFields(d("ata_ent_id", "101", "ata_wof_id", "WOF00001", "ata_atf_id", "ATFT1", "ata_act_id", "ACT00001",
				"max_field", "1", "id1", "srm_req_title", "label1", "제목")));
		RecordSet act = m.getAtfAct(d("wof_id", "WOF00001", "atf_id", "ATFT1", "act_id", "ACT00001")).getRecordSet();
		assertTrue(act.next());
		assertTrue(act.get("ata_fields").contains("\"label\":\"제목\""));

		// The tas_id array is the selected task set: TAS00002 is then marked is_sel 1 and TAS00001
		// is 0.
		ok(m.modifyAtfTasks(d("ent_id", "101", "wof_id", "WOF00001", "atf_id", "ATFT1", "act_id", "ACT00001", "tas_id", new String[] { "TAS00002" })));
		RecordSet tas = m.getActTasks(d("atf_id", "ATFT1", "act_id", "ACT00001")).getRecordSet();
		tas.find("TAS00002", "tas_id");
		assertEquals("1", tas.get("is_sel"));
		tas.find("TAS00001", "tas_id");
		assertEquals("0", tas.get("is_sel"));
		assertEquals(1, m.getAtfTasks(key).getRecordSet().getRowCount());

		// Deleting the activity also removes its task rows, so none are left for the key.
		ok(m.deleteAtfAct(d("ent_id", "101", "wof_id", "WOF00001", "atf_id", "ATFT1", "ata_act_id", "ACT00001")));
		assertEquals(0, m.getAtfTasks(key).getRecordSet().getRowCount());
		// After the act-flow is deleted, getActFlow finds no row for ATFT1, and deleting the map
		// leaves it with no linked act-flows.
		ok(m.deleteActFlows(key));
		assertEquals(0, m.getActFlow("WOF00001", "ATFT1").getRecordSet().getRowCount());
		ok(m.deleteWfmap(d("wfm_id", "WFMT1")));
		assertEquals(0, m.getWfmapActFlows("WFMT1").getRecordSet().getRowCount());
	}
}
