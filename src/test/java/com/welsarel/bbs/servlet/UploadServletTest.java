/*
 * Posts hand-built multipart bodies to UploadServlet on one board made once per class. It checks
 * the reply text, the last status and the number of files in the upload folder.
 */
package com.welsarel.bbs.servlet;

import static org.junit.Assert.*;

import com.welsarel.bbs.service.BbsServiceTest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The editor's uploader saves one file into the board's folder within the board's size limit
 * (MB) and refuses the extensions of file.ext.disable.
 */
public class UploadServletTest {

	static String info;
	/**
	 * Set by every upload call, so it holds the status of the last one only.
	 */
	static int status;
	static File dir = new File("target/test-upload");

	@BeforeClass
	public static void board() throws Exception {
		BbsServiceTest.env();
		info = BbsServiceTest.board("upload-board", "free");
	}

	/** The reply of an upload of one file of size bytes in field Filedata. */
	static String upload(String name, int size) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary XX matches the one in the content type set below, and the file part is size
		// zero bytes.
		body.write(("--XX\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + name + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(new byte[size]);
		body.write("\r\n--XX--\r\n".getBytes("UTF-8"));
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/bbs/upload");
		req.setContentType("multipart/form-data; boundary=XX");
		req.setContent(body.toByteArray());
		req.addParameter("info_seq", info);
		MockHttpServletResponse res = new MockHttpServletResponse();
		new UploadServlet().service(req, res);
		status = res.getStatus();
		return res.getContentAsString().trim();
	}

	@Test
	public void savesWithinTheLimitAndRefusesBlockedOrLargeFiles() throws Exception {
		// list() is null while the folder does not exist yet, which is counted as zero files.
		int before = dir.list() == null ? 0 : dir.list().length;
		String reply = upload("note.txt", 1000);
		assertTrue(reply, reply.matches("<filename>\\d+\\.txt</filename>"));
		// 10 and 11 are the lengths of "<filename>" and "</filename>", so the substring is the
		// saved name.
		assertTrue(new File(dir, reply.substring(10, reply.length() - 11)).isFile());

		assertEquals("", upload("page.jsp", 10));
		// One byte over the board's 1 MB limit; status then holds this refusal's 500.
		assertEquals("", upload("big.txt", 1024 * 1024 + 1));
		assertEquals(500, status);
		// Only note.txt was written; both refused uploads left the folder unchanged.
		assertEquals(before + 1, dir.list().length);
	}
}
