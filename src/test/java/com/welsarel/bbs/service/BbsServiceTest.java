/*
 * Calls the board services directly, passing Data maps as their input. board() creates a board and
 * finds its info_seq by name, post() writes through the shared bbs, and titles() turns a RecordSet
 * into short text to compare. Each test makes its own board, so its lists hold only its own posts;
 * the full search writes to the shared board "1".
 */
package com.welsarel.bbs.service;

import static com.welsarel.survey.HomeTestEnv.d;
import static com.welsarel.survey.HomeTestEnv.first;
import static org.junit.Assert.*;

import com.welsarel.bbs.ajax.CodeAjax;
import com.welsarel.bbs.ajax.ContentAjax;
import com.welsarel.bbs.common.BbsInfos;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * The board services as the board pages call them, on boards made through the board admin.
 */
public class BbsServiceTest {

	public static BbsService bbs = new BbsService();

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/** A new board of the type with two posts a page; its info_seq. */
	public static String board(String name, String type) throws Exception {
		// article_cnt 2 puts the third post on page 2; max_file_size 1 is the MB limit that the
		// upload test passes by one byte.
		new BbsInfoService().insert(d("bbs_name", name, "bbs_type", type, "article_cnt", "2", "page_cnt", "5", "file_path", "target/test-upload",
				"max_file_size", "1", "user_id", "admin"));
		RecordSet rs = new BbsInfoService().getList(d("bbs_name", name));
		assertTrue(rs.next());
		return rs.get("info_seq");
	}

	/** Writes a post (act 1) or a reply (act 4 with threadid, depth); its bbs_seq. */
	static String post(String info, String title, String... more) throws Exception {
		Data p = d("info_seq", info, "act", "1", "depth", "0", "writer", "w", "title", title, "content", "body " + title, "user_id", "u1", "org_id", "*");
		// more must hold name and value pairs; each pair overrides the default set above it.
		for( int i = 0; i < more.length; i += 2 ) {
			p.put(more[i], more[i + 1]);
		}
		p.put("_files", new ArrayList());
		assertEquals(1, bbs.insert(p));
		// insert writes the new key into p, so it is read back from the same map.
		return p.get("bbs_seq");
	}

	static String titles(RecordSet rs) {
		StringBuffer b = new StringBuffer();
		while( rs.next() ) {
			// A reply gets its depth appended, as in "r1@1". The loop leaves the cursor past the
			// last row, so callers reset before reading again.
			b.append(rs.get("title")).append(rs.get("depth").equals("0") ? "" : "@" + rs.get("depth")).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void boardAdminCreatesUpdatesDisablesAndReloadsTheCache() throws Exception {
		String info = board("admin-board", "free");
		assertEquals(2, BbsInfos.getInstance().getInfo(info).getArticleCnt());
		assertEquals("Y", first(new BbsInfoService().getDetail(d("info_seq", info))).get("use_yn"));

		new BbsInfoService().update(d("info_seq", info, "bbs_name", "admin-board", "bbs_type", "free", "article_cnt", "7", "use_yn", "Y"));
		// The value is 7 without any reload call, because the update refreshes the BbsInfos cache
		// entry itself.
		assertEquals(7, BbsInfos.getInstance().getInfo(info).getArticleCnt());
		new BbsInfoService().delete(d("info_seq", info, "use_yn", "N", "user_id", "admin"));
		assertNull(BbsInfos.getInstance().getInfo(info));
	}

	@Test
	public void categoryTreeGivesPathsAndChildCodesAsJson() throws Exception {
		String info = board("code-board", "free");
		CodeService codes = new CodeService();
		codes.insert(d("info_seq", info, "code_id", "A", "code_name", "Alpha"));
		codes.insert(d("info_seq", info, "code_id", "A1", "parent_id", "A", "code_name", "Alpha one"));
		codes.update(d("info_seq", info, "code_id", "A1", "code_name", "Alpha 1", "use_yn", "Y"));
		RecordSet rs = codes.getList(d("info_seq", info));
		assertTrue(rs.next() && rs.next());
		assertEquals("A1 2", rs.get("code_id") + " " + rs.get("lev"));
		// Only the direct children of A are returned, with A1's updated name.
		assertEquals("[{\"code\":\"A1\",\"name\":\"Alpha 1\"}]", new CodeAjax().execute(d("info_seq", info, "parent_id", "A")));

		post(info, "coded", "code_id", "A1");
		post(info, "plain");
		RecordSet list = bbs.getList(d("info_seq", info, "search_code", "A"));
		// Searching code A finds the post coded A1, so a code filter takes in child codes; the
		// uncoded post is left out.
		assertEquals("coded", titles(list));
		list.reset();
		list.next();
		assertEquals("Alpha > Alpha 1", list.get("cd_path_name"));
	}

	@Test
	public void listPagesByThreadAndFiltersByKeywordOrgAndDate() throws Exception {
		String info = board("list-board", "free");
		post(info, "one");
		post(info, "two", "org_id", "ORG1");
		post(info, "three", "org_id", "ORG2");
		assertEquals("three two", titles(bbs.getList(d("info_seq", info))));
		// Newest first, two to a page, so page 2 holds only the oldest post.
		assertEquals("one", titles(bbs.getList(d("info_seq", info, "page", "2"))));
		assertEquals(3, bbs.getCount(d("info_seq", info)));

		assertEquals("two", titles(bbs.getList(d("info_seq", info, "search_type", "title", "search_keyword", "tw"))));
		// The count is 2, not 1: the post with org "*" counts for ORG1 too, while ORG2's post does
		// not.
		assertEquals(2, bbs.getCount(d("info_seq", info, "emp_org_id", "ORG1")));
		assertEquals(0, bbs.getCountDate(d("info_seq", info, "sdate", "20000101", "edate", "20001231")));
		// With only sdate there is no upper bound, so all three posts count.
		assertEquals(3, bbs.getCountDate(d("info_seq", info, "sdate", "20000101")));
	}

	@Test
	public void replyIsPlacedUnderItsParentAndRenumbersTheThread() throws Exception {
		String info = board("thread-board", "free");
		post(info, "first");
		post(info, "second");
		// A reply takes the parent's threadid - 1 and depth + 1, as the write page sends them.
		post(info, "r1", "act", "4", "threadid", "1999", "depth", "1");
		post(info, "r2", "act", "4", "threadid", "1999", "depth", "1");
		post(info, "r1a", "act", "4", "threadid", "1997", "depth", "2");
		RecordSet rs = bbs.getTopList(10, info);
		// Each reply follows its parent; r2, sent with the same threadid as r1, is placed before
		// it.
		assertEquals("second r2@1 r1@1 r1a@2 first", titles(rs));
		rs.reset();
		rs.next();
		rs.next();
		// The second row, r2, holds the threadid it was sent with, 1999.
		assertEquals(1999, rs.getLong("threadid"));
		// a category filter with a sort order
		assertEquals(0, bbs.getTopList(10, info, "X", "", " order by threadid desc").getRowCount());
	}

	@Test
	public void readCountsOtherReadersEditAndDeleteHide() throws Exception {
		String info = board("read-board", "free");
		String seq = post(info, "<b>read</b>");
		bbs.updateHitCount(d("bbs_seq", seq, "user_id", "u1"));
		// u1 wrote the post, so only u2's read counts, giving a hit_cnt of 1.
		bbs.updateHitCount(d("bbs_seq", seq, "user_id", "u2"));
		Data key = d("info_seq", info, "bbs_seq", seq);
		assertEquals("1", first(bbs.getDetail(key)).get("hit_cnt"));
		assertEquals(0, new FileService().getFileList(key).getRowCount());

		Data edit = d("bbs_seq", seq, "title", "edited", "content", "x<script>alert(1)</script>y", "user_id", "u1", "org_id", "*");
		edit.put("_files", new ArrayList());
		assertEquals(1, bbs.update(edit));
		// The script element is dropped from the stored content, leaving "xy".
		assertEquals("[{\"content\":\"xy\"}]", new ContentAjax().execute(key));
		// Files added by two edits, then an edit without a file: all three are counted.
		Data f = d("org_name", "a.txt", "name", "a.txt", "size", "1");
		edit.put("_files", new ArrayList(java.util.Arrays.asList(new Data[] { f, f })));
		bbs.update(edit);
		edit.put("_files", new ArrayList(java.util.Arrays.asList(new Data[] { f })));
		bbs.update(edit);
		edit.put("_files", new ArrayList());
		bbs.update(edit);
		// Two files, then one, then an empty list that removes none: 2 + 1 + 0 = 3.
		assertEquals("3 3", first(bbs.getList(d("info_seq", info))).get("file_cnt") + " " + new FileService().getFileList(key).getRowCount());

		Data del = d("user_id", "u1");
		// bbs_seq goes in as an array, so one call can take several posts.
		del.put("bbs_seq", new String[] { seq });
		assertEquals(1, bbs.delete(del));
		assertEquals(0, bbs.getCount(d("info_seq", info)));
	}

	@Test
	public void noticePopupsAndFullSearchOfBoardsOneToFour() throws Exception {
		String notice = board("notice-board", "notice");
		post(notice, "pop today", "use_popup", "Y", "sdate", "2000/01/01", "edate", "2999/12/31");
		post(notice, "pop past", "use_popup", "Y", "sdate", "2000/01/01", "edate", "2000/12/31");
		String hidden = post(notice, "pop hidden", "use_popup", "Y", "sdate", "2000/01/01", "edate", "2999/12/31");
		assertTrue(titles(bbs.getNoticePopList()).contains("pop today"));
		// Its range ended in 2000, so the popup is not listed even though use_popup is Y.
		assertFalse(titles(bbs.getNoticePopList()).contains("pop past"));
		Data del = d("user_id", "u1");
		del.put("bbs_seq", new String[] { hidden });
		bbs.delete(del);
		assertFalse(titles(bbs.getNoticePopList()).contains("pop hidden"));

		post("1", "fulltext-needle");
		post(notice, "fulltext-needle elsewhere");
		// Only the post on board "1" is found; the same words on the new notice board lie outside
		// the search.
		assertEquals("fulltext-needle", titles(bbs.getFullSearchList(d("search_keyword", "fulltext-needle"))));
		for( int i = 0; i < 12; i++ ) {
			post("1", "renewal-kw " + i, "content", "x");
		}
		assertEquals(12, bbs.getFullSearchCount(d("search_keyword", "renewal-kw")));
		// 12 hits and 2 rows on page 2 means ten results a page.
		assertEquals(2, bbs.getFullSearchList(d("search_keyword", "renewal-kw", "page", "2")).getRowCount());
	}
}
