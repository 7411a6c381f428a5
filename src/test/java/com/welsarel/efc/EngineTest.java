package com.welsarel.efc;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.ConfigError;
import org.lorberen.slim.config.TestEnv;
import static org.lorberen.slim.config.TestEnv.exec;
import org.lorberen.util.SHA;
import org.springframework.mock.web.MockHttpSession;

/**
 * What ICE loads behind the licence from the seed rows of 10-engine.sql: entity metadata, keys and
 * document numbers, users, codes and texts.
 */
public class EngineTest {

	@BeforeClass
	public static void licensed() throws Exception {
		TestEnv.licensed();
	}

	@Test
	public void entityMetadataTablesFieldsTypesAndReferences() {
		EntityMap map = ICE.getInstance().map();
		Entity dept = map.getEntity("024");
		assertEquals("ecf_dept", dept.masterTable.id);
		assertEquals("dpt_id", dept.masterTable.pk_col);
		assertEquals("dpt_name", dept.getNameField().name);
		assertEquals("dpt_req_org_id", dept.col_mtn);
		// Memo is not a cached field type: it stays out of the cache query but not out of open().
		EField descr = dept.getFieldByName("dpt_descr");
		assertTrue(descr.isString);
		assertFalse(descr.isCacheUsed());
		assertTrue(dept.getListSql().contains("t1.dpt_name"));
		assertFalse(dept.getListSql().contains("dpt_descr"));
		// A code field is opened with the code's name beside it.
		Row row = dept.open("D0001");
		assertEquals("Management", row.get("dpt_name"));
		assertEquals("Headquarters", row.get("dpt_typ_cd.text"));
		// References: 021.cod_cty_id points at 020, which then knows who refers to it.
		assertSame(map.getEntity("020"), map.getEntity("021").getFieldByName("cod_cty_id").refEntity);
		assertTrue(map.getEntity("020").hasReferby());
	}

	@Test
	public void keysAndDocumentNumbersFollowTheirSequenceRows() throws Exception {
		Entity dept = ICE.getInstance().map().getEntity("024");
		exec("update efc_sequence set seq_no = 7 where seq_id = '024'");
		assertEquals("D0008", dept.getKey());
		// Without flush only the counter in memory moves until saveKey writes it.
		assertEquals("D0009", dept.getKey(false));
		dept.saveKey();
		assertEquals("D0010", dept.getKey());

		// The date part (seq_middle 3 = yyyymmdd) restarts the counter when the stored day differs.
		exec("update efc_doc_sequence set seq_no = 5, seq_midno = 20000101 where seq_id = '024'");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("DOC" + today + "-0001", dept.getDocNumber());
		assertEquals("DOC" + today + "-0002", dept.getDocNumber());
	}

	@Test
	public void usersCodesAndTextsLoad() throws Exception {
		ICE ice = ICE.getInstance();
		User admin = ice.users().getUser("admin");
		assertEquals("E0001", admin.emp_id);
		assertEquals("Management", admin.dpt_name);
		assertEquals("ORG1", admin.get("emp_org_id"));
		assertEquals("admin", ice.users().login("admin", SHA.encrypt("admin")).id);
		try {
			ice.users().login("admin", SHA.encrypt("wrong"));
			fail();
		} catch( ConfigError e ) {
			assertTrue(e.getMessage().contains("LOGIN-002"));
		}
		assertNull(ice.users().getUser("nobody"));
		assertEquals("admin", ice.users().getUserByEmpID("E0001").id);

		// Codes come parents first, so children hang under their parent.
		Codes codes = ice.codes();
		assertEquals("Operations.Service desk", codes.getCodeFullname("DPT_TYPE", "OPS1"));
		assertEquals(2, codes.getCodes("DPT_TYPE", new String[] { "OPS" }).size());
		assertEquals("Manager", codes.getCodeName("TITLE", "T01"));

		// Texts: the user's charset picks the column, a missing translation or text falls back.
		Texts texts = Texts.getInstance();
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("egene.user", admin);
		assertEquals("Saved.", texts.getText("저장되었습니다.", session));
		assertEquals("저장되었습니다.", texts.getText("저장되었습니다.", "jp"));
		assertEquals("The file is too large.", texts.getText("파일사이즈의 제한이 있습니다.", "en"));
		assertEquals("no such text", texts.getText("no such text"));
	}
}
