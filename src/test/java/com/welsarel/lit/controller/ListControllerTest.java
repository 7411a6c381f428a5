package com.welsarel.lit.controller;

import static com.welsarel.lit.RestEnv.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * List and explorer definitions and rows, and the relation of work group members (source
 * explorer Expl.Wog.Member, picker Expl.Employee).
 */
public class ListControllerTest {

	static String keys(JsonNode rows, String col) {
		StringBuilder s = new StringBuilder();
		for( JsonNode r : rows ) {
			s.append(s.length() > 0 ? "," : "").append(r.get(col).asText());
		}
		return s.toString();
	}

	@Test
	public void listsExplorersAndRelationDefinitions() throws Exception {
		assertEquals("List", get("/list/List.Org").get("lst_kind").asText());
		assertEquals("ORG2", keys(get("/list/data/List.Org?org_name=Branch"), "org_id"));
		// view=dept matches the "dept:List.Org.Dept" target of the dynamic config.
		assertEquals("D0001,D0002", keys(get("/list/data/List.Org?view=dept&org_id=ORG1"), "dpt_id"));

		assertEquals("select emp_id key, emp_name from ecf_employee #{c1} order by emp_id", get("/explorer/Expl.Employee").get("sql").asText());
		assertTrue(keys(get("/explorer/data/Expl.Employee?dpt_id=D0002"), "key").contains("RSE1,RSE2"));
		JsonNode rel = get("/relation/Rel.Wog.Member");
		assertEquals("Expl.Wog.Member", rel.get("srcExplorer").get("id").asText());
		assertEquals("Expl.Employee", rel.get("relExplorer").get("id").asText());
	}

	@Test
	public void relationLinksNewRowsAndUnlinksDroppedOnes() throws Exception {
		assertEquals("E0001,RSE1", keys(get("/explorer/data/Expl.Wog.Member?mem_wog_id=WG1"), "key"));
		String body = "{\"urows\":[{\"key\":\"RSE1\"},{\"key\":\"RSE2\"}],\"entId\":\"090\",\"relKey\":\"WG1\",\"args\":{}}";
		assertEquals("000", post("/relation/Rel.Wog.Member", body).get("errCd").asText());
		assertEquals("RSE1,RSE2", keys(get("/explorer/data/Expl.Wog.Member?mem_wog_id=WG1"), "key"));
		// The kept row stays as it was, the linked one is stamped with the session user.
		assertEquals("M2", one("select mem_id from ecf_wog_member where mem_wog_id = ? and mem_emp_id = ?", "WG1", "RSE1"));
		assertEquals("E0001", one("select mem_reg_emp_id from ecf_wog_member where mem_wog_id = ? and mem_emp_id = ?", "WG1", "RSE2"));

		// The same rows again change nothing.
		post("/relation/Rel.Wog.Member", body);
		assertEquals("2", one("select count(*) from ecf_wog_member where mem_wog_id = ?", "WG1"));
	}
}
