/*
 * Drives the engine's page-side facades (forms, grids, stats, lists, relations, texts, helps,
 * contents, pipe test runs and cache resets) through their singletons and checks what they return.
 * The rows helper turns each Result into "a|b" lines, and session hands the admin user to the
 * calls that need one. The licence must be switched on once in licensed before any facade is
 * touched. The grid and relation tests write notes that they never remove. Each one filters on its
 * own department (FX1, FX2 or FX3) so that its counts stay independent of the other tests. Tests
 * that change stored settings reset the cached singleton both before and after, so that later
 * tests load the seed configuration again.
 */
package com.welsarel.efc;

import static com.welsarel.survey.HomeTestEnv.d;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.TestEnv;
import static org.lorberen.slim.config.TestEnv.exec;
import org.lorberen.tool.CSVFileContent;
import org.lorberen.tool.CSVFileDownload;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The engine's facades behind the licence, as the pages under /xefc/jsp/fac call them, on the
 * seed rows of 30-fac.sql and 95-fac.sql. Grid and relation work on notes of the departments FX1
 * and FX2, which no other seed row uses.
 */
public class FacadesTest {

	@BeforeClass
	public static void licensed() throws Exception {
		TestEnv.licensed();
	}

	/** The rows as "a|b" lines. */
	static String rows(Result r) {
		// A failed query would have no usable record set, so the test fails here with the
		// exception text as its message.
		assertFalse(String.valueOf(r.getException()), r.isError);
		RecordSet rs = r.getRecordSet();
		String[] cols = rs.getColumnNames();
		StringBuffer b = new StringBuffer();
		while( rs.next() ) {
			for( int i = 0; i < cols.length; i++ ) {
				// Puts "|" between columns and "\n" before the first column of every row except
				// the first. Two rows of two columns give "a|b\nc|d", and an empty result gives
				// "".
				b.append(i > 0 ? "|" : b.length() > 0 ? "\n" : "").append(rs.get(cols[i]));
			}
		}
		return b.toString();
	}

	static MockHttpSession session() {
		MockHttpSession s = new MockHttpSession();
		// Stores the admin user under "egene.user", the session key that language-dependent
		// lookups and relation calls read the user from.
		s.setAttribute("egene.user", ICE.getInstance().users().getUser("admin"));
		return s;
	}

	@Test
	public void formHasItsGroupSetFieldsAndTaskButton() {
		UIForm2 f = UIForms.getInstance().getUIForm("FAC.Dept");
		assertEquals(1, f.groups.size());
		// groups is keyed by group id, so the only group is fetched as "G1". Its first set holds
		// the name and type fields in their stored order.
		UIForm2.Set s = (UIForm2.Set)((UIForm2.Group)f.groups.get("G1")).getSets().get(0);
		UIForm2.Field name = (UIForm2.Field)s.fields.get(0), type = (UIForm2.Field)s.fields.get(1);
		// Without its own widget a field takes its entity field's default; the type field names one.
		assertEquals("dpt_name", name.fld.name);
		assertEquals("String.Text", name.getUIItem());
		assertEquals("Code.Select", type.getUIItem());
		assertEquals("save", ((UIForm2.Button)f.buttons.get(0)).type);
		assertArrayEquals(new String[] { "basic", "full" }, f.getProp("edition"));
	}

	@Test
	public void gridSavesInsertsUpdatesAndDeletes() throws Exception {
		UIGrid g = UIGrids.getInstance().getGrid("FAC.Note");
		// Key "add": an insert under a new unique key, given back in "key"; any other key: an update.
		Data d = d("key", "add", "dpt_id", "FX1", "not_title", "One", "not_order", "1");
		// The same Data is used for the next step: save replaces "key" with the generated key, and
		// k is read from it.
		assertNull(g.save(d).getException());
		String k = d.get("key");
		assertFalse(k.startsWith("add"));
		// A key other than "add" makes this an update of the row just inserted. It changes only
		// the title and the order.
		g.save(d("key", k, "not_title", "Uno", "not_order", "2"));
		// The result is filtered by dpt_id FX1, so only this test's note is returned.
		assertEquals(k + "|Uno|2", rows(g.getResult(d("dpt_id", "FX1"))));
		// saveAll: rows key/i, updates first; "add.i" keys insert.
		TrxResult r = g.saveAll(d("chg_cnt", "2", "dpt_id", "FX1", "key/0", k, "not_title/0", "First", "not_order/0", "1",
				"key/1", "add.1", "not_title/1", "Second", "not_order/1", "2"));
		assertEquals(2, r.getCount());
		assertEquals("First\nSecond", rows(new DbMgr("egene").query("select not_title from ecf_note where not_dpt_id = 'FX1' order by not_order")));
		// delete: rows key/i, empty keys skipped.
		assertEquals(1, g.delete(d("chg_cnt", "2", "key/0", k, "key/1", "")).getCount());
		assertEquals("Second", rows(new DbMgr("egene").query("select not_title from ecf_note where not_dpt_id = 'FX1'")));
	}

	@Test
	public void gridPagesByItsStoredPageSetting() throws Exception {
		exec("insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FP1', 'FX3', 'A', 1)");
		exec("insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FP2', 'FX3', 'B', 2)");
		exec("update ecr_grid set grd_page = '{\"pagesize\":1,\"visible\":true}' where grd_id = 'FAC.Note'");
		// Grids are cached, so the new grd_page is only read after reset.
		UIGrids.reset();
		try {
			// With pagesize 1, page 2 holds the second of FX3's two notes, FP2.
			assertEquals("FP2|B|2", rows(UIGrids.getInstance().getGrid("FAC.Note").getResult(d("dpt_id", "FX3", "curpage", "2"))));
		} finally {
			// Clearing the setting and resetting again gives later grid calls the unpaged grid.
			exec("update ecr_grid set grd_page = null where grd_id = 'FAC.Note'");
			UIGrids.reset();
		}
	}

	@Test
	public void statCountsByTheRequestsCondition() {
		// The notes are counted per department name, limited by the org_id condition to
		// departments of ORG1.
		assertEquals("Management|2\nService desk|1", rows(UIStats.getInstance().getStat("FAC.Stat.Note").getResult(d("org_id", "ORG1"))));
	}

	/** Request values of sql_vars are bound at their place among the conditions' values. */
	@Test
	public void sqlVarsOfStatsAndListsAreBound() throws Exception {
		// #{dname} comes before #{c1} here, so the dname value is bound before c1's org_id. In the
		// list below, c1 comes first and org_id is bound first.
		exec("insert into ecr_list (lst_id, lst_kind, lst_name, lst_sql, lst_sql_args, lst_config) values ('FAC.Stat.Var', 'Stat', 'v', "
				+ "'select d.dpt_name, count(n.not_id) cnt from ecf_dept d, ecf_note n where n.not_dpt_id = d.dpt_id and d.dpt_name = #{dname} #{c1} group by d.dpt_name', "
				+ "'[{\"id\":\"c1\",\"where\":true,\"items\":[{\"sql\":\"d.dpt_org_id = ?\",\"args\":\"org_id\"}]}]', '{\"sql_vars\":[\"dname\"]}')");
		exec("insert into ecr_list (lst_id, lst_kind, lst_name, lst_sql, lst_config) values ('FAC.List.Var', 'List', 'v', "
				+ "'select dpt_id from ecf_dept #{c1} and dpt_name = #{dname} order by dpt_id', "
				+ "'{\"conditions\":{\"fields\":[{\"id\":\"org_id\",\"col\":\"dpt_org_id\",\"oper\":\"=\",\"target\":\"c1\"}]},\"grid\":{\"fields\":[]},\"sql_vars\":[\"dname\"]}')");
		// The new rows are only seen after the stat cache is reset and the lists are synced.
		UIStats.reset();
		ICE.getInstance().lists().sync();
		Data d = d("org_id", "ORG1", "dname", "Management");
		assertEquals("Management|2", rows(UIStats.getInstance().getStat("FAC.Stat.Var").getResult(d)));
		assertEquals("D0001", rows(ICE.getInstance().lists().getUIList("FAC.List.Var").getResult(d)));
	}

	@Test
	public void relationAppliesLinksAndUnlinks() throws Exception {
		exec("insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FR1', 'FX2', 'Old', 5)");
		UIRel rel = UIRels.getInstance().getUIRelation("FAC.DeptNote");
		// cnt 1 means one row with the suffix _0. doPre_sql touches the single FR1 note.
		Data d = d("dpt_id", "FX2", "cnt", "1", "key_0", "FR1", "not_id_0", "FR1", "not_title_0", "Renamed");
		assertEquals(1, rel.doPre_sql(d, session()).getCount());
		assertNull(rel.doApply(d, session()).getException());
		// After apply, FR1 carries the new title, and its stored order 5 has become 0.
		assertEquals("FR1|Renamed|0", rows(new DbMgr("egene").query("select not_id, not_title, not_order from ecf_note where not_dpt_id = 'FX2'")));
		d = d("dpt_id", "FX2", "mode_1", "link", "key_1", "n", "not_title_1", "Linked", "mode_2", "unlink", "not_id_2", "FR1");
		// seq lists the row suffixes to process. Each row's mode_n picks link (a new note under
		// key "n") or unlink (FR1 leaves FX2).
		d.put("seq", new String[] { "1", "2" });
		TrxResult u = rel.doUpdate(d, session());
		assertNull(u.getException());
		// one link and one unlink
		assertEquals(2, u.getCount());
		assertEquals("Linked", rows(new DbMgr("egene").query("select not_title from ecf_note where not_dpt_id = 'FX2'")));
	}

	@Test
	public void listDownloadsAsTabSeparatedFile() throws Exception {
		Result r = ICE.getInstance().lists().getUIList("FAC.List.Note").getResult(d("dpt_id", "D0001"), true);
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The "xls" extension only sets the file name: the body is quoted values separated by
		// tabs.
		new CSVFileDownload(new CSVFileContent(r.getRecordSet(), "notes", "xls"), new MockHttpServletRequest(), res).send();
		assertEquals("attachment;filename=notes.xls;", res.getHeader("Content-Disposition"));
		// Lines may end in CRLF or LF. split drops the trailing empty string, so the length counts
		// only the real lines.
		String[] lines = res.getContentAsString().split("\r?\n");
		// The header is upper-cased so that the check does not depend on how the database cases
		// column names.
		assertEquals("\"NOT_ID\"\t\"NOT_DPT_ID\"\t\"NOT_TITLE\"\t\"NOT_ORDER\"", lines[0].toUpperCase());
		assertEquals("\"FN01\"\t\"D0001\"\t\"Budget review\"\t\"1\"", lines[1]);
		// The header plus the two notes of D0001.
		assertEquals(3, lines.length);
	}

	@Test
	public void textsFollowTheSessionUsersLanguage() {
		MockHttpSession s = session();
		// The session's admin user picks the English column.
		assertEquals("Note", Texts.getInstance().getText("메모", s));
		assertEquals("Edit the rows and save.", Helps.getInstance().getText("FAC.Grid", s));
		// An explicit "kr" charset gives the Korean help text.
		assertEquals("행을 고치고 저장하십시오.", Helps.getInstance().getText("FAC.Grid", "kr"));
		assertEquals("Sample title", Contents.getInstance().getTitle("Sample", s));
	}

	@Test
	public void pipeTestRunReportsAndRollsBack() {
		String cfg = "{\"src\":{\"dsr_id\":\"BDS1\",\"table\":\"ecf_org\",\"sql_info\":{\"sql\":[\"select org_id, 'X' lbl from ecf_org where org_id = 'ORG1'\"]}},"
				+ "\"dest\":{\"dsr_id\":\"BDS1\",\"table\":\"ecf_org\",\"mapping\":[{\"from\":\"org_id\",\"to\":\"org_id\",\"is_key\":true},"
				+ "{\"from\":\"lbl\",\"to\":\"org_label\",\"is_update\":true}]}}";
		String log = Dips.getDip("Db2Db", cfg).simulate();
		// simulate runs the copy and reports one row written.
		assertTrue(log, log.contains("Result Count : 1 [S:1,E:0]"));
		// The label is still the seed value, so the test run was rolled back.
		assertEquals("Head office", rows(new DbMgr("egene").query("select org_label from ecf_org where org_id = 'ORG1'")));
	}

	@Test
	public void resetsReloadCodesAndForms() throws Exception {
		ICE ice = ICE.getInstance();
		exec("insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_cty_id) values ('RC9', 'Network', 1, 9, 'REQ_CAT')");
		try {
			// Codes are cached, so the new row has no name until resetCodes runs. An unknown code
			// gives "".
			assertEquals("", ice.codes().getCodeName("REQ_CAT", "RC9"));
			ice.resetCodes();
			assertEquals("Network", ice.codes().getCodeName("REQ_CAT", "RC9"));
		} finally {
			exec("delete from ecf_code where cod_id = 'RC9'");
			// Reset again after the delete so that RC9 does not stay in the cache for later tests.
			ice.resetCodes();
		}
		UIForm2 f = UIForms.getInstance().getUIForm("FAC.Dept");
		// getUIForm returns the cached instance until reset, and after reset a new one is built.
		assertSame(f, UIForms.getInstance().getUIForm("FAC.Dept"));
		UIForms.getInstance().reset();
		assertNotSame(f, UIForms.getInstance().getUIForm("FAC.Dept"));
	}
}
