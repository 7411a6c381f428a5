/*
 * Calls FrontServlet.doGet with Spring mock objects after one static init. The mock response
 * records include and forward targets instead of rendering them. Each get reads the ResultHelper
 * the servlet stored under "result" and copies any BizException name into an x-code header. The
 * servlet and GlobalResource are shared by all tests, so a command added in one test stays
 * registered for the others.
 */
package org.lorberen.slim;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.GlobalResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * FrontServlet on the shipped slim.cfg and commands.xml, with the real ApplController.
 */
public class FrontServletTest {

	static FrontServlet servlet = new FrontServlet();

	@BeforeClass
	public static void setUp() throws Exception {
		// The base dir must be set before init, which reads the configuration found under it.
		GlobalResource.setBaseDir("src/main/webapp");
		servlet.init(new MockServletConfig(new MockServletContext()));
	}

	MockHttpServletResponse get(String uri, String act) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
		// A null act sends no act parameter at all.
		if( act != null ) req.addParameter("act", act);
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.doGet(req, res);
		// Every request here must leave a ResultHelper under "result", or getThrowable fails.
		ResultHelper result = (ResultHelper)req.getAttribute("result");
		Throwable e = result.getThrowable();
		// No throwable, or one that is not a BizException, gives an empty code.
		res.setHeader("x-code", e instanceof BizException ? ((BizException)e).name : "");
		return res;
	}

	@Test
	public void configuredCommandIncludesItsViewBetweenBeginAndEnd() throws Exception {
		MockHttpServletResponse res = get("/service.do", null);
		assertEquals("", res.getHeader("x-code"));
		assertEquals(java.util.Arrays.asList("/jsp/common/begin.jsp", "/jsp/service/service.jsp", "/jsp/common/end.jsp"),
				res.getIncludedUrls());
		assertEquals("text/html; charset=UTF-8", res.getContentType());
		// With act=execute, the same three-page layout is produced.
		assertEquals(3, get("/service.do", "execute").getIncludedUrls().size());
	}

	@Test
	public void unknownCommandOrActionForwardsToTheErrorPage() throws Exception {
		MockHttpServletResponse res = get("/nothing/here.do", null);
		// An unknown path gives CFG-0001, and the servlet forwards to the error page instead of
		// including it.
		assertEquals("CFG-0001", res.getHeader("x-code"));
		assertEquals("/jsp/error/error.jsp", res.getForwardedUrl());

		res = get("/service.do", "nosuch");
		// A known path with an unknown action gives CFG-0006.
		assertEquals("CFG-0006", res.getHeader("x-code"));
		assertEquals("/jsp/error/error.jsp", res.getForwardedUrl());
	}

	@Test
	public void actionWithoutMethodGivesTheSysErrorPage() throws Exception {
		GlobalResource.getInstance().addCommand(command("/broken", "com.welsarel.slm.cmd.ServiceCommand", "list"));
		MockHttpServletResponse res = get("/broken.do", "list");
		// The class loads, but the action cannot run. The error page replaces the view as the
		// middle include, while begin and end still wrap it.
		assertEquals("/jsp/error/error.jsp", res.getIncludedUrls().get(1));
		assertEquals("/jsp/common/end.jsp", res.getIncludedUrls().get(2));

		GlobalResource.getInstance().addCommand(command("/missing", "com.x.NoSuchCommand", "list"));
		res = get("/missing.do", "list");
		// A command class that cannot be loaded gives CFG-0005.
		assertEquals("CFG-0005", res.getHeader("x-code"));
	}

	/**
	 * Builds a command with one action whose view is the service page, for registering at run
	 * time.
	 */
	static org.lorberen.slim.config.CommandInfo command(String path, String cls, String act) {
		org.lorberen.slim.config.CommandInfo c = new org.lorberen.slim.config.CommandInfo();
		c.setPath(path);
		c.setCommandClass(cls);
		org.lorberen.slim.config.ActionInfo a = new org.lorberen.slim.config.ActionInfo();
		a.setName(act);
		a.setService("/jsp/service/service.jsp");
		c.addAction(a);
		return c;
	}
}
