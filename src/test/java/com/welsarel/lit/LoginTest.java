/*
 * Drives form login and logout through the MockMvc that RestEnv builds, with the Spring Security
 * filter chain in front. After each login it checks the redirect, the session attributes and the
 * rows in elg_login. Each test passes one MockHttpSession into every request, so the login state
 * carries through to the logout. The encoder test rewrites the admin row of ecf_user and puts the
 * old value back in a finally block, so later logins as admin with password admin still match.
 */
package com.welsarel.lit;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.welsarel.efc.User;

/**
 * Form login through Spring Security with MemberService, EgenePasswordEncoder and
 * LoginSuccessHandler, and logout.
 */
public class LoginTest {

	@Test
	public void loginSetsSessionUserAndRecordsTheLogin() throws Exception {
		MockHttpSession s = new MockHttpSession();
		// Posts username and password to /login into session s; a successful login answers with a
		// redirect to /service.do.
		MockHttpServletResponse res = RestEnv.login(s, "admin", "admin");
		assertEquals("/service.do", res.getRedirectedUrl());
		// The success handler stores the user under egene.user. E0001 and ORG1 are the employee
		// and default category of the seeded admin.
		User u = (User)s.getAttribute("egene.user");
		assertEquals("E0001", u.emp_id);
		assertEquals("ORG1", s.getAttribute("def_cat_cd"));
		// Recorded under the session id as it is after the login (Spring Security changes it).
		assertEquals("1", RestEnv.one("select log_sta_cd from elg_login where log_session = ?", s.getId()));
		// The user id is recorded in the same elg_login row as the status code, found by the
		// session id after login.
		assertEquals("admin", RestEnv.one("select log_usr_id from elg_login where log_session = ?", s.getId()));

		// Logout reuses the logged-in session; the chain redirects to /login.jsp and invalidates
		// the session, which isInvalid confirms.
		res = RestEnv.mvc().perform(MockMvcRequestBuilders.post("/logout").session(s)).andReturn().getResponse();
		assertEquals("/login.jsp", res.getRedirectedUrl());
		assertTrue(s.isInvalid());
	}

	@Test
	public void wrongPasswordsAndAnonymousCallsAreTurnedAway() throws Exception {
		MockHttpSession s = new MockHttpSession();
		// A wrong password and an unknown user get the same /login.jsp?error redirect, and the
		// failed attempt leaves egene.user unset.
		assertEquals("/login.jsp?error", RestEnv.login(s, "admin", "wrong").getRedirectedUrl());
		assertNull(s.getAttribute("egene.user"));
		assertEquals("/login.jsp?error", RestEnv.login(s, "nobody", "admin").getRedirectedUrl());
		// This request carries no session, so it is anonymous. servletPath /api makes the
		// dispatcher mapping match, and security answers with a redirect whose path ends in
		// /login.jsp.
		MockHttpServletResponse res = RestEnv.mvc().perform(MockMvcRequestBuilders.get("/api/departments").servletPath("/api")).andReturn().getResponse();
		assertTrue(res.getRedirectedUrl().endsWith("/login.jsp"));
	}

	@Test
	public void passwordsAreStoredSaltedAndOlderShaHexRowsStillMatch() throws Exception {
		EgenePasswordEncoder enc = new EgenePasswordEncoder();
		// The assertions below expect the encoder to accept this stored hex value for admin but
		// not for Admin, so the comparison is case-sensitive.
		String sha = "8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918";
		assertTrue(enc.matches("admin", sha));
		assertFalse(enc.matches("Admin", sha));
		// The encoded form does not contain the bare hex value and differs on each call, so two
		// encodings of admin never compare equal as strings.
		String stored = enc.encode("admin");
		assertFalse(stored.contains(sha));
		assertNotEquals(stored, enc.encode("admin"));
		assertFalse(enc.matches("Admin", stored));
		// A user whose password is stored through the encoder logs in.
		TestEnv.licensed();
		TestEnv.exec("update ecf_user set usr_passwd = '" + stored + "' where usr_id = 'admin'");
		try {
			assertEquals("/service.do", RestEnv.login(new MockHttpSession(), "admin", "admin").getRedirectedUrl());
		} finally {
			// Restores the hex value whatever the login outcome, because the shared admin session
			// in RestEnv logs in with this password.
			TestEnv.exec("update ecf_user set usr_passwd = '" + sha + "' where usr_id = 'admin'");
		}
	}
}
