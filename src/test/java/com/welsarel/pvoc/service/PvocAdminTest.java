/*
 * Drives the survey admin services the way their pages do: request Data built by d always carries
 * the registrant vocadmin, and results are read back through list, count, detail, excel and combo
 * queries. Each test creates its own rows, then checks paging, column search, update and delete.
 * Details hang off a parent through pid, and a question ties a questionnaire to a sub-category and
 * a scale. PvocMailTest imports these helpers statically.
 */
package com.welsarel.pvoc.service;

import static org.junit.Assert.*;

import com.welsarel.pvoc.common.PvocCodes;
import com.welsarel.pvoc.common.PvocInfos;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * The survey admin screens as their pages call them (rows registered by the seeded
 * employee vocadmin, as the lists show only rows of a known registrant).
 */
public class PvocAdminTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/**
	 * Takes key, value pairs in turn. user_id is put first, so a pair can replace it, as the
	 * category test does with "nobody". An odd number of arguments fails on kv[i + 1].
	 */
	static Data d(String... kv) {
		Data d = new Data();
		d.put("user_id", "vocadmin");
		for( int i = 0; i < kv.length; i += 2 ) {
			d.put(kv[i], kv[i + 1]);
		}
		return d;
	}

	/**
	 * delete takes the checked ids as an array under "id", so one id is wrapped.
	 */
	static Data ids(String id) {
		Data d = new Data();
		d.put("id", new String[] { id });
		return d;
	}

	/** The id of the first row. */
	static String id(RecordSet rs) {
		// Advances the set by one row, so a second call on the same set returns the second row's
		// id.
		assertTrue(rs.next());
		return rs.get("id");
	}

	/**
	 * Reads every remaining row, space-separated and trimmed; an empty set gives "".
	 */
	static String col(RecordSet rs, String col) {
		StringBuffer b = new StringBuffer();
		while( rs.next() ) {
			b.append(rs.get(col)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void groupsPageTenAtATimeAndSearchByColumn() throws Exception {
		PvocService s = new PvocService();
		// Eleven groups, so that a page of ten leaves one for page 2; only the eleventh has type
		// "last" and can be found alone.
		for( int i = 1; i <= 11; i++ ) {
			assertEquals(1, s.insert(d("g_name", "pg-group" + i, "g_type", i == 11 ? "last" : "T")));
		}
		Data last = d("search_type", "g_type", "search_keyword", "last");
		String id = id(s.getList(last));
		assertEquals(1, s.getCount(last));
		// The keyword matches all eleven names, yet a page holds ten; page 2 holds only pg-group1,
		// the last in the list order.
		assertEquals(10, s.getList(d("search_type", "g_name", "search_keyword", "pg-group")).getRowCount());
		assertEquals("pg-group1", col(s.getList(d("search_type", "g_name", "search_keyword", "pg-group", "page", "2")), "g_name"));

		// The update is sent with every column, as the edit page sends them.
		s.update(d("id", id, "g_name", "pg-renamed", "g_type", "last", "g_desc", "x"));
		assertEquals("pg-renamed", col(s.getDetail(d("id", id)), "g_name"));
		assertEquals("pg-renamed", col(s.getExcel(last), "g_name"));
		assertEquals(1, s.delete(ids(id)));
		assertEquals(0, s.getCount(last));
	}

	@Test
	public void outsideRespondentsAreCountedByPersonAndImportedOnce() throws Exception {
		PvocOutService s = new PvocOutService();
		s.insert(d("user_nm", "Out Kim", "company", "ACME", "dpt", "Sales", "position", "Mgr", "email", "kim@localhost"));
		// getCount2 matches a respondent by name, company, department and position together.
		assertEquals(1, s.getCount2("Out Kim", "ACME", "Sales", "Mgr"));
		// insert2 takes the columns positionally and returns the number of rows written.
		assertEquals(1, s.insert2("Out Lee", "lee@localhost", "ACME", "Sales", "Mgr", "vocadmin", "1"));
		String id = id(s.getList(d("search_type", "user_nm", "search_keyword", "Out Kim")));
		assertEquals("kim@localhost", col(s.getDetail(d("id", id)), "email"));
		s.update(d("id", id, "user_nm", "Out Kim", "company", "ACME2", "email", "kim@localhost"));
		assertEquals("ACME2", col(s.getExcel(d("search_type", "user_nm", "search_keyword", "Out Kim")), "company"));
		assertEquals(1, s.delete(ids(id)));
	}

	@Test
	public void levelOneSystemsBelongToACompany() throws Exception {
		PvocLevel1Service s = new PvocLevel1Service();
		s.insert(d("sys_nm", "lv-ERP", "company", "VOC"));
		Data key = d("search_type", "sys_nm", "search_keyword", "lv-ERP");
		// The company code VOC is shown as its organisation name, which the count query can also
		// search by.
		assertEquals("VOC 회사", col(s.getList(key), "org_name"));
		assertEquals(1, s.getCount(d("search_type", "org_name", "search_keyword", "VOC 회사")));
		assertTrue(col(s.getCombo(new Data()), "org_id").contains("VOC"));
		String id = id(s.getExcel(key));
		s.update(d("id", id, "sys_nm", "lv-ERP", "company", "VOC"));
		assertEquals(1, s.delete(ids(id)));
		assertEquals(0, s.getList(key).getRowCount());
		assertEquals(1, s.insert2("lv-CRM", "crm@localhost", "VOC", "IT", "lead", "admin"));
		assertEquals("VOC 회사", col(s.getList(d("search_type", "sys_nm", "search_keyword", "lv-CRM")), "org_name"));
	}

	@Test
	public void categoriesScalesAndQuestionnairesNestTheirDetails() throws Exception {
		PvocCateService cate = new PvocCateService();
		cate.insert(d("c_name", "nest-cate", "c_desc", "d"));
		String cateId = id(cate.getList(d("search_type", "c_name", "search_keyword", "nest-cate")));
		assertEquals("d", col(cate.getDetail(d("id", cateId)), "c_desc"));
		// one registered by someone who is not an employee: neither listed nor counted
		cate.insert(d("c_name", "nest-cate-x", "user_id", "nobody"));
		assertEquals(1, cate.getCount(d("search_type", "c_name", "search_keyword", "nest-cate")));
		new PvocCateDeService().insert(d("pid", cateId, "c_name", "nest-sub"));
		assertEquals("nest-sub", col(new PvocCateDeService().getList(d("pid", cateId)), "c_name"));
		assertEquals(1, new PvocCateDeService().getCount(d("pid", cateId)));

		new PvocAnsService().insert(d("a_name", "nest-scale"));
		String ansId = id(new PvocAnsService().getList(d("search_type", "a_name", "search_keyword", "nest-scale")));
		new PvocAnsDeService().insert(d("pid", ansId, "d_name", "nest-good", "scale", "5"));
		assertEquals("5", col(new PvocAnsDeService().getList(d("pid", ansId)), "scale"));
		assertEquals("5", col(new PvocAnsDeService().getDetail(d("id", id(new PvocAnsDeService().getList(d("pid", ansId))))), "scale"));

		PvocCodeService code = new PvocCodeService();
		code.insert(d("c_name", "nest-code", "c_desc", "d", "cate_id", cateId));
		// The search column as the pages send it.
		Data byName = d("search_type", "c_name", "search_keyword", "nest-");
		String codeId = id(code.getList(byName));
		// Count, excel row count and detail are joined into one string to compare them at once.
		assertEquals("1 1 d", code.getCount(byName) + " " + code.getExcel(byName).getRowCount() + " " + col(code.getDetail(d("id", codeId)), "c_desc"));
		assertTrue(col(code.getCombo(new Data()), "c_name").contains("nest-cate"));
		PvocCodeDeService q = new PvocCodeDeService();
		// With cate_id added, the combo lists the sub-categories of cateId; its first row is
		// nest-sub.
		byName.put("cate_id", cateId);
		String subId = id(q.getCombo(byName));
		assertTrue(col(q.getCombo2(byName), "id").contains(ansId));
		q.insert(d("pid", codeId, "cate_deid", subId, "c_name", "nest-q", "ans_id", ansId, "multi", "Y"));
		// With pid added, the list shows the questions of codeId; the search keys already in
		// byName still apply.
		byName.put("pid", codeId);
		String qId = id(q.getList(byName));
		assertEquals(1, q.getExcel(byName).getRowCount());
		assertEquals("nest-q Y", col(q.getDetail(d("id", qId)), "c_name") + " " + col(q.getExcel(d("pid", codeId)), "multi"));
	}

	@Test
	public void boardCopyTestListAndAttachments() throws Exception {
		PvocInfoService s = new PvocInfoService();
		s.insert(d("bbs_name", "pvoc-board", "bbs_type", "pvoc", "article_cnt", "3"));
		String info = col(s.getList(d("bbs_name", "pvoc-board")), "info_seq");
		// The board's article count set at insert is read back through PvocInfos.
		assertEquals(3, PvocInfos.getInstance().getInfo(info).getArticleCnt());
		assertEquals(0, PvocCodes.getInstance().getCodes(null, info).size());
		assertTrue(s.getPvocInfoList(new Data()).size() >= 3);

		assertTrue(new PvocTestService().getList(new Data()).getRowCount() <= 9);
		// The excel export gives the same employees in the same order as the list.
		assertEquals(col(new PvocTestService().getList(new Data()), "emp_id"), col(new PvocTestService().getExcel(new Data()), "emp_id"));
		assertEquals(0, new FileService().getFileList(d("bbs_seq", "0")).getRowCount());
	}
}
