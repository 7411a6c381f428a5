/*
 * Initialises the Login servlet with a mock config rooted at src/main/webapp, calls doGet once,
 * and then checks two things. GlobalResource must report that directory as its base, and
 * WEB-INF/logs/egene.log must contain the init message and the SQL of a RecordSet query.
 */
package com.welsarel.slm.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.GlobalResource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The Login servlet's init sets the base directory and the logging, SQL logging of row sets
 * included.
 */
public class LoginTest {

	@Test
	public void initSetsBaseDirAndLogsRowSetSql() throws Exception {
		File base = new File("src/main/webapp").getAbsoluteFile();
		Login login = new Login();
		login.init(new MockServletConfig(new MockServletContext("file:" + base.getPath(), new FileSystemResourceLoader())));
		login.doGet(new MockHttpServletRequest(), new MockHttpServletResponse());

		// Backslashes are turned into slashes so the comparison also holds for Windows paths.
		assertEquals(base.getPath().replace('\\', '/'), GlobalResource.getBaseDir());
		File log = new File(base, "WEB-INF/logs/egene.log");
		// The query text embeds the log's current length, so finding "logged-" in the file shows
		// that RecordSet wrote its SQL there; try-with-resources closes the in-memory connection.
		try( Connection con = DriverManager.getConnection("jdbc:h2:mem:login") ) {
			new RecordSet("select 'logged-" + log.length() + "' as v from dual").executeQuery(con);
		}
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("Login Servlet init..."));
		assertTrue(text.contains("logged-"));
	}
}
