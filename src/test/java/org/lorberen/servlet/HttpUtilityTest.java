/*
 * Checks HttpUtility's conversion of a servlet request into a Box. getBox handles plain
 * parameters, and getMultipartBox handles multipart bodies, writing uploaded files to a directory
 * and listing them. The multipart helper builds a body with one text field and one file part. The
 * tests vary the file name and size to reach the saved, blocked-extension and too-large cases.
 */
package org.lorberen.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.lorberen.lang.Data;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Request parameters and multipart uploads as a Box.
 */
public class HttpUtilityTest {

	@Test
	public void getBoxKeepsSingleAndMultipleValuesAndCloneKeepsTheClass() {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/x.do");
		req.addParameter("a", "1");
		req.addParameter("m", new String[] { "x", "y" });
		Box box = HttpUtility.getBox(req);
		assertEquals("1", box.get("a"));
		assertEquals(1, box.getInt("a"));
		// get on a multi-valued parameter gives the first value; getArray gives them all.
		assertEquals("x", box.get("m"));
		assertArrayEquals(new String[] { "x", "y" }, box.getArray("m"));
		assertEquals("", box.get("missing"));
		assertFalse(box.valid("missing"));
		// The clone is a Box with its own values, so putting into it leaves the original alone.
		Box copy = (Box)box.clone();
		assertSame(Box.class, copy.getClass());
		copy.put("a", "2");
		assertEquals("1", box.get("a"));
	}

	/**
	 * Builds a multipart POST with a title field "hello" and a Filedata part named fileName
	 * holding size 'z' characters.
	 */
	static MockHttpServletRequest multipart(String fileName, int size) throws Exception {
		String b = "XyZb";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhello\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + new String(new char[size]).replace('\0', 'z') + "\r\n--" + b + "--\r\n";
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/x.do");
		req.setContentType("multipart/form-data; boundary=" + b);
		req.setContent(body.getBytes("UTF-8"));
		return req;
	}

	@Test
	public void multipartSavesFilesAndListsThem() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		// Saves into dir with a limit of 1 and exe blocked; a 5-byte file is accepted.
		Box box = HttpUtility.getMultipartBox(multipart("memo.txt", 5), dir.getPath(), 1, new String[] { "exe" });
		assertEquals("hello", box.get("title"));
		assertEquals("", box.get("exception"));
		assertEquals("memo.txt", box.get("Filedata.org_name"));
		// _files holds one Data per saved file, with its size, path and stored name.
		List files = (List)box.getObject("_files");
		assertEquals(1, files.size());
		Data f = (Data)files.get(0);
		assertEquals("5", f.get("size"));
		assertTrue(new File(f.get("path"), f.get("name")).isFile());
		// The stored name is also put under Filedata.name, beside the original under
		// Filedata.org_name.
		assertEquals(f.get("name"), box.get("Filedata.name"));
	}

	@Test
	public void blockedExtensionAndSizeLimitSaveNothing() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		// The extension check ignores case: run.EXE is blocked and reported as exe.
		Box box = HttpUtility.getMultipartBox(multipart("run.EXE", 5), dir.getPath(), 1, new String[] { "exe", "bat" });
		assertEquals("invalidFileExtention", box.get("exception"));
		assertEquals("exe", box.get("extention.name"));
		assertEquals(0, ((List)box.getObject("_files")).size());

		// 1024 * 1024 + 10 bytes exceeds the limit of 1 and is reported as an exception mentioning
		// length.
		box = HttpUtility.getMultipartBox(multipart("big.txt", 1024 * 1024 + 10), dir.getPath(), 1, null);
		assertTrue(box.get("exception").indexOf("length") > -1);
		assertEquals(0, ((List)box.getObject("_files")).size());
		// Neither rejected upload left a file in the directory.
		assertEquals(0, dir.list().length);
	}
}
