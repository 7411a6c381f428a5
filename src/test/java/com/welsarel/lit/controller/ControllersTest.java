/*
 * Calls the REST controllers through RestEnv in the shared admin session. It checks the JSON
 * answers against seed data, or reads the database directly with one(...) after a write. Nothing
 * is rolled back: the saved dashboard refresh and board B1 stay in the database. The gc test
 * expects the seeded value 60 before it posts. Rows come back as JSON arrays of objects keyed by
 * column name.
 */
package com.welsarel.lit.controller;

import static com.welsarel.lit.RestEnv.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Codes and foundation rows, settings, stored SQL, dashboards, contracts and the
 * ITSM callback.
 */
public class ControllersTest {

	@Test
	public void codesDepartmentsAndOrganisations() throws Exception {
		JsonNode codes = get("/codes/DPT_TYPE");
		assertEquals(3, codes.size());
		// The third DPT_TYPE code's fullname has its parent's name before a dot, as in
		// Operations.Service desk.
		assertEquals("Operations.Service desk", codes.get(2).get("fullname").asText());
		assertTrue(get("/codes").toString().contains("\"cod_id\":\"T01\""));
		assertTrue(get("/departments").toString().contains("\"dpt_id\":\"D0002\""));
		// 023 is not cached: its ent_sql runs on each call.
		assertTrue(get("/organizations").toString().contains("\"org_name\":\"Branch office\""));
	}

	@Test
	public void globalConfigReadsAndWritesJson() throws Exception {
		// The read before the write expects the seeded 60; after the post of 30 the same read
		// gives 30.
		assertEquals(60, get("/gc/dashboard").get("refresh").asInt());
		// errCd 000 is the success code in the answer of a write.
		assertEquals("000", post("/gc/dashboard", "{\"refresh\":30}").get("errCd").asText());
		assertEquals(30, get("/gc/dashboard").get("refresh").asInt());
		// A key that was never posted reads back as missing, so get returns null rather than a
		// node.
		assertNull(get("/gc/dashboard").get("theme"));
	}

	@Test
	public void sqlRunsStoredStatementWithLowerCasedKeys() throws Exception {
		// The typ parameter narrows Dept.List to the one OPS department; without it the statement
		// returns more than one row.
		JsonNode rows = get("/sql/Dept.List?typ=OPS");
		assertEquals(1, rows.size());
		// The stand-in gives upper-case column names, as Oracle does; the answer has them lower-cased.
		List names = new ArrayList();
		// Field names are collected and sorted so that the check does not depend on the key order
		// of the JSON object.
		rows.get(0).fieldNames().forEachRemaining(names::add);
		Collections.sort(names);
		assertEquals(Arrays.asList("dpt_id", "dpt_name", "dpt_typ_cd"), names);
		assertEquals("D0002", rows.get(0).get("dpt_id").asText());
		assertTrue(get("/sql/Dept.List").size() > 1);
	}

	@Test
	public void ssdBoardSavesBoardWidgetsAndDataMaps() throws Exception {
		// updateType n creates board B1 with components C1 and C2, plus one data map per component
		// binding it to a stored SQL id; the answer's state is success.
		assertEquals("success", post("/ssd/board", "{\"dashboard\":{\"updateType\":\"n\",\"smb_id\":\"B1\",\"smb_name\":\"Desk\",\"smb_layout\":\"2x2\"},"
				+ "\"widgetComponents\":{\"insertList\":[{\"smc_id\":\"C1\",\"smb_id\":\"B1\",\"smc_type\":\"chart\",\"smc_title\":\"Tickets\",\"smc_order\":1},"
				+ "{\"smc_id\":\"C2\",\"smb_id\":\"B1\",\"smc_type\":\"grid\",\"smc_order\":2}],\"updateList\":[],\"deleteList\":[]},"
				+ "\"dataMaps\":{\"insertList\":[{\"smb_id\":\"B1\",\"smc_id\":\"C1\",\"sql_id\":\"Dept.List\"},{\"smb_id\":\"B1\",\"smc_id\":\"C2\",\"sql_id\":\"Entity.File\"}],\"updateList\":[],\"deleteList\":[]}}").get("state").asText());
		// The registering employee is stamped from the session user, E0001 for admin.
		assertEquals("E0001", one("select smb_reg_emp_id from ssd_board where smb_id = ?", "B1"));
		assertEquals("Dept.List", one("select smd_sql_id from ssd_datamap where smd_smc_id = ?", "C1"));

		// The server generates the smd_id values, so they are read back first; the update below
		// can only name the maps by these ids.
		String smd = one("select smd_id from ssd_datamap where smd_smc_id = ?", "C1"), smd2 = one("select smd_id from ssd_datamap where smd_smc_id = ?", "C2");
		// updateType o modifies B1: it renames the board, retitles C1, deletes C2, repoints C1's
		// map to Entity.Files and deletes C2's map.
		post("/ssd/board", "{\"dashboard\":{\"updateType\":\"o\",\"smb_id\":\"B1\",\"smb_name\":\"Desk 2\",\"smb_layout\":\"1x2\"},"
				+ "\"widgetComponents\":{\"insertList\":[],\"updateList\":[{\"smc_id\":\"C1\",\"smc_type\":\"chart\",\"smc_title\":\"Open tickets\",\"smc_order\":1}],"
				+ "\"deleteList\":[{\"smc_id\":\"C2\"}]},\"dataMaps\":{\"insertList\":[],\"updateList\":[{\"smd_id\":\"" + smd + "\",\"smc_id\":\"C1\",\"sql_id\":\"Entity.Files\"}],"
				+ "\"deleteList\":[{\"smd_id\":\"" + smd2 + "\"}]}}");
		assertEquals("Desk 2", one("select smb_name from ssd_board where smb_id = ?", "B1"));
		assertEquals("E0001", one("select smb_mod_emp_id from ssd_board where smb_id = ?", "B1"));
		assertEquals("Open tickets", one("select smc_title from ssd_component where smc_id = ?", "C1"));
		// Only C1 remains once C2 is in the delete list.
		assertEquals("1", one("select count(*) from ssd_component where smc_smb_id = ?", "B1"));
		// listagg over B1's remaining maps yields a single id, showing that C2's map is gone and
		// C1's now points to Entity.Files.
		assertEquals("Entity.Files", one("select listagg(smd_sql_id, ',') from ssd_datamap where smd_smb_id = ?", "B1"));
	}

	@Test
	public void contractStubAnswersNothing() throws Exception {
		// The contract endpoint answers with an empty body.
		assertEquals("", call(MockMvcRequestBuilders.get("/api/contract/C1/all")).getContentAsString());
	}

	@Test
	public void flowAcknowledgesItsmCallbacks() throws Exception {
		// ISID is sent as 17.0 and comes back as the integer 17, RELCODE is echoed, and RESCODE 00
		// acknowledges the callback.
		JsonNode ack = post("/flow", "{\"INTFACEID\":\"ITSM_04\",\"ISID\":17.0,\"RELCODE\":\"R-9\"}");
		assertEquals("00", ack.get("RESCODE").asText());
		assertEquals(17, ack.get("ISID").asInt());
		assertEquals("R-9", ack.get("RELCODE").asText());
		// an integer ISID as well
		assertEquals(101, post("/flow", "{\"INTFACEID\":\"ITSM_02\",\"ISID\":101}").get("ISID").asInt());
	}
}
