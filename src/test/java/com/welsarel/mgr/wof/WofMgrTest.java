/*
 * With the licence flag on, saves a workflow for entity 101 whose SQL pieces become a field list
 * and request conditions, and stores field labels as JSON with quotes escaped. It then builds an
 * activity, task and control, each save writing its new key back into the Data passed in so the
 * next can refer to it. Deleting the task removes its control, and deleting the workflow removes
 * its activities. The flag is put back after the class.
 */
package com.welsarel.mgr.wof;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * Made behind the licence (new keys come from the entity sequences of ICE's map): a workflow of
 * the service-request entity 101 with an activity, a task and a control, deleted as a whole.
 */
public class WofMgrTest {

	/**
	 * setLicensed returns the previous flag; it is kept here so restore can put it back.
	 */
	static boolean was;

	@BeforeClass
	public static void env() throws Exception {
		was = TestEnv.setLicensed(true);
	}

	@AfterClass
	public static void restore() throws Exception {
		TestEnv.setLicensed(was);
	}

	@Test
	public void designsAndDeletesAWorkflow() {
		WofMgr m = (WofMgr)home("mgr.workflow");
		Data w = d("wof_name", "Test", "wof_ent_id", "101", "ent_id", "101", "wof_sql_select", "srm_req_title t, srm_tas_id",
				"wof_sql_from", "eso_srm", "wof_sql_where", "");
		ok(m.modifyWorkflow(w));
		// The save writes the new key into the same Data w.
		String wof = w.get("wof_id");
		assertTrue(wof, wof.startsWith("WOF"));
		RecordSet r = first(m.getWorkflow(wof).getRecordSet());
		// Each select item becomes its alias or column, upper-cased: "srm_req_title t, srm_tas_id"
		// gives "T,SRM_TAS_ID".
		assertEquals("T,SRM_TAS_ID", r.get("wof_fields_org"));
		assertEquals("srm_req_emp_id = ?__END__srm_req_dpt_id = ?__END__srm_req_org_id = ?__END__srm_ass_emp_id = ?", r.get("wof_sql_items_req"));
		// A select of "nothing" cannot be used, so the save returns an exception.
		assertNotNull(m.modifyWorkflow(d("wof_id", wof, "wof_sql_select", "nothing", "wof_sql_from", "eso_srm", "wof_sql_where", "")).getException());
		// Field entries are numbered by suffix up to max_field; here label2, id2 and w2 describe
		// field 2.
		ok(m.modifyWorkflowFields(d("wof_id", wof, "max_field", "2", "label2", "제목", "id2", "t", "w2", "200")));
		assertTrue(first(m.getWorkflow(wof).getRecordSet()).get("wof_fields").contains("\"label\":\"제목\""));
		ok(m.modifyWorkflowFields(d("wof_id", wof, "max_field", "2", "label2", "\"제목\"", "id2", "t", "w2", "200")));
		// Quotes in a label are escaped in the stored JSON, so "제목" in quotes is kept as \"제목\".
		assertTrue(first(m.getWorkflow(wof).getRecordSet()).get("wof_fields").contains("\"label\":\"\\\"제목\\\"\""));

		Data a = d("act_wof_id", wof, "act_name", "Step");
		ok(m.modifyActivity(a));
		Data t = d("tas_act_id", a.get("act_id"), "tas_name", "Do");
		ok(m.modifyTask(t));
		Data c = d("ctl_tas_id", t.get("tas_id"), "ctl_name", "go", "ctl_type", "submit");
		ok(m.modifyControl(c));
		assertEquals(1, m.getActivities(wof).getRecordSet().getRowCount());
		// An empty activity id still finds the workflow's one task.
		assertEquals(1, m.getActivityTasks(wof, "").getRecordSet().getRowCount());
		assertEquals("0", first(m.getTask(t.get("tas_id")).getRecordSet()).get("tas_closed"));
		assertEquals(1, m.getActivityControls(wof, a.get("act_id")).getRecordSet().getRowCount());
		assertEquals("go", first(m.getControl(c.get("ctl_id")).getRecordSet()).get("ctl_name"));
		assertTrue(m.getEntityTasks("101").getRecordSet().getRowCount() >= 4);

		ok(m.delete("Task.Delete", wof, t.get("tas_id")));
		// Deleting the task also removed its control, so no control remains in the workflow.
		assertEquals(0, m.getActivityControls(wof, "").getRecordSet().getRowCount());
		ok(m.delete("Workflow.Delete", wof));
		assertEquals(0, m.getActivities(wof).getRecordSet().getRowCount());
		assertEquals(0, m.getWorkflow(wof).getRecordSet().getRowCount());
		assertEquals(1, m.getWorkflows("101").getRecordSet().getRowCount());
	}
}
