package com.welsarel.lit;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The REST API as web.xml builds it, behind the licence: the root context of
 * WEB-INF/spring-security.xml, the dispatcher context of WEB-INF/dispatcher-servlet.xml mapped to
 * /api, and springSecurityFilterChain in front. Requests carry the session of a form login of
 * admin.
 */
public class RestEnv {

	static MockMvc mvc;
	static MockHttpSession session;

	public static synchronized MockMvc mvc() throws Exception {
		if( mvc == null ) {
			TestEnv.licensed();
			MockServletContext sc = new MockServletContext("file:" + new File(TestEnv.WEBAPP).getAbsolutePath(), new FileSystemResourceLoader());
			XmlWebApplicationContext root = context(sc, "/WEB-INF/spring-security.xml");
			root.refresh();
			sc.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
			XmlWebApplicationContext web = context(sc, "/WEB-INF/dispatcher-servlet.xml");
			web.setParent(root);
			web.refresh();
			mvc = MockMvcBuilders.webAppContextSetup(web).addFilters(root.getBean("springSecurityFilterChain", Filter.class)).build();
		}
		return mvc;
	}

	static XmlWebApplicationContext context(MockServletContext sc, String location) {
		XmlWebApplicationContext c = new XmlWebApplicationContext();
		c.setServletContext(sc);
		c.setConfigLocation(location);
		return c;
	}

	/** POST /login of the login page. */
	public static MockHttpServletResponse login(MockHttpSession s, String user, String passwd) throws Exception {
		return mvc().perform(MockMvcRequestBuilders.post("/login").session(s).param("username", user).param("password", passwd)).andReturn().getResponse();
	}

	/** A session logged in as admin, made once. */
	public static synchronized MockHttpSession session() throws Exception {
		if( session == null ) {
			MockHttpSession s = new MockHttpSession();
			login(s, "admin", "admin");
			session = s;
		}
		return session;
	}

	/** Runs a request to /api/... (the DispatcherServlet's mapping) in the admin session. */
	public static MockHttpServletResponse call(MockHttpServletRequestBuilder b) throws Exception {
		return mvc().perform(b.servletPath("/api").session(session())).andReturn().getResponse();
	}

	/** GET /api + path, the answer as JSON. */
	public static JsonNode get(String path) throws Exception {
		return json(call(MockMvcRequestBuilders.get("/api" + path)));
	}

	/** POST /api + path with a JSON body, the answer as JSON. */
	public static JsonNode post(String path, String body) throws Exception {
		return json(call(MockMvcRequestBuilders.post("/api" + path).contentType(MediaType.APPLICATION_JSON).content(body)));
	}

	public static JsonNode json(MockHttpServletResponse res) throws Exception {
		return new ObjectMapper().readTree(res.getContentAsString(StandardCharsets.UTF_8));
	}

	/** The first column of the first row, or null. */
	public static String one(String sql, String... args) {
		RecordSet rs = new DbMgr("egene").query(sql, args).getRecordSet();
		return rs.next() ? rs.get(rs.getColumnNames()[0]) : null;
	}
}
