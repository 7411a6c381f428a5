/*
 * Builds a board with one post whose attachment is a real file under target/test-upload. It then
 * calls DownloadServlet through Spring's mock request and response three times: as a reader, as
 * the writer u1, and with file_seq 0. The counters read back afterwards show that only the first
 * call was counted.
 */
package com.welsarel.bbs.servlet;

import static org.junit.Assert.*;

import com.welsarel.bbs.service.BbsServiceTest;
import com.welsarel.bbs.service.FileService;
import com.welsarel.survey.HomeTestEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A download link streams the attachment from the board's folder and counts it on the file
 * and on the post (bbs_id), except for the writer; a file that does not exist is not counted.
 */
public class DownloadServletTest {

	@Test
	public void streamsTheFileAndCountsOtherReaders() throws Exception {
		// Called directly because this class has no set-up method of its own.
		BbsServiceTest.env();
		String info = BbsServiceTest.board("download-board", "free");
		File f = new File("target/test-upload/dl-test.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "attached".getBytes("UTF-8"));
		Data file = new Data();
		file.put("org_name", "report.txt");
		file.put("name", f.getName());
		file.put("size", "8");
		// dir and name locate the file just written, whose bytes the reader's download must
		// return.
		file.put("dir", f.getParent());
		ArrayList files = new ArrayList();
		files.add(file);
		Data post = HomeTestEnv.d("info_seq", info, "act", "1", "title", "with file", "user_id", "u1", "org_id", "*");
		post.put("_files", files);
		BbsServiceTest.bbs.insert(post);
		String seq = post.get("bbs_seq");
		RecordSet rs = new FileService().getFileList(HomeTestEnv.d("bbs_seq", seq));
		assertTrue(rs.next());

		MockHttpServletResponse res = get(info, rs.get("file_seq"), seq, "reader");
		assertEquals("attached", res.getContentAsString());
		get(info, rs.get("file_seq"), seq, "u1");
		// A file_seq with no file behind it gives a body holding "alert" instead of the content.
		assertTrue(get(info, "0", seq, "reader").getContentAsString().contains("alert"));
		rs = new FileService().getFileList(HomeTestEnv.d("bbs_seq", seq));
		rs.next();
		// The count is 1, not 3, because the writer's download and the missing file added nothing.
		assertEquals("1", rs.get("download_cnt"));
		// The post's own download total matches the file's count.
		assertEquals("1", HomeTestEnv.first(BbsServiceTest.bbs.getTopList(1, info)).get("down_cnt"));
	}

	/**
	 * emp_id is the downloader that the servlet compares with the post's writer when deciding
	 * whether to count.
	 */
	static MockHttpServletResponse get(String info, String fileSeq, String bbsSeq, String emp) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/bbs/download");
		req.addParameter("info_seq", info);
		req.addParameter("file_seq", fileSeq);
		req.addParameter("bbs_id", bbsSeq);
		req.addParameter("emp_id", emp);
		MockHttpServletResponse res = new MockHttpServletResponse();
		new DownloadServlet().service(req, res);
		return res;
	}
}
