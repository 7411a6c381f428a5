/*
 * Runs DownloadServlet and TestServlet against mock servlet objects rooted at the test webapp
 * directory, then checks the body, Content-Disposition header and content type each one returns
 * for a single seeded attachment. Every request goes through download(), which initialises the
 * given servlet, adds the name/value parameters and calls service(). The class-level licensed()
 * step runs once before any test.
 */
package com.welsarel.servlet;

import static org.junit.Assert.*;

import java.io.File;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The attachment F0001 of notice N0001 (20-rest.sql, file
 * WEB-INF/files/sample.txt) through the record's file table or directly by table name.
 */
public class DownloadServletTest {

	/**
	 * Puts the shared test environment into licensed mode once, before the first test of the class
	 * runs.
	 */
	@BeforeClass
	public static void licensed() throws Exception {
		TestEnv.licensed();
	}

	/**
	 * The varargs are read as name, value pairs, so the count must be even; an odd count makes
	 * params[i + 1] throw ArrayIndexOutOfBoundsException. For example, ("att_id", "F0001") adds a
	 * single parameter.
	 */
	static MockHttpServletResponse download(HttpServlet servlet, String... params) throws Exception {
		// The servlet is initialised on every call because each test hands in a new instance; the
		// FileSystemResourceLoader resolves the context's resource paths against the webapp folder
		// on disk.
		servlet.init(new MockServletConfig(new MockServletContext("file:" + new File(TestEnv.WEBAPP).getAbsolutePath(), new FileSystemResourceLoader())));
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/download");
		for( int i = 0; i < params.length; i += 2 ) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		return res;
	}

	@Test
	public void downloadsARecordsAttachmentUnderItsOriginalName() throws Exception {
		MockHttpServletResponse res = download(new DownloadServlet(), "ent_id", "090", "src_id", "N0001", "att_id", "F0001");
		assertEquals("Sample attachment file.\n", res.getContentAsString());
		// The stored name's space comes back percent-encoded, and the header ends with a trailing
		// semicolon.
		assertEquals("attachment;filename=read%20me.txt;", res.getHeader("Content-Disposition"));
		assertEquals("application/x-force-download", res.getContentType());

		// Direct mode names the file table itself, so no ent_id or src_id is passed.
		res = download(new DownloadServlet(), "direct", "true", "tab_name", "est_notice_file", "att_id", "F0001");
		assertEquals("Sample attachment file.\n", res.getContentAsString());

		// Another record's id finds no row.
		res = download(new DownloadServlet(), "ent_id", "090", "src_id", "N9999", "att_id", "F0001");
		// Only part of the text is checked, because the not-found response may carry more markup
		// around it.
		assertTrue(res.getContentAsString().contains("File not found."));
	}

	@Test
	public void testServletDownloadsTheSameFile() throws Exception {
		MockHttpServletResponse res = download(new TestServlet(), "direct", "true", "tab_name", "est_notice_file", "att_id", "F0001");
		assertEquals("Sample attachment file.\n", res.getContentAsString());
		assertEquals("attachment;filename=read%20me.txt;", res.getHeader("Content-Disposition"));
	}
}
