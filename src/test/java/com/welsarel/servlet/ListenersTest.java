/*
 * Runs SlimListener, SeqCheckerListener and SessionMgr against the seeded "egene" database and
 * checks the rows and singletons they change. exec() and openLogin() write rows straight through a
 * DBSource connection, and RestEnv.one() reads a single value back. Rows that a test inserts stay
 * in the shared database, so each test uses its own login id ("unlic", "lic"). The licence flag is
 * global, so the unlicensed test restores the earlier value in finally.
 */
package com.welsarel.servlet;

import static com.welsarel.lit.RestEnv.one;
import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DBSource;
import org.lorberen.slim.config.TestEnv;
import org.lorberen.util.CachePool;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.welsarel.efc.Contents;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.Helps;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Mappings;
import com.welsarel.efc.Texts;
import com.welsarel.efc.UIExpls;
import com.welsarel.efc.User;

/**
 * SlimListener (with and without the licence), SeqCheckerListener and SessionMgr on the seed
 * rows of the stand-in database.
 */
public class ListenersTest {

	/**
	 * Builds a fresh context event rooted at the webapp path and passes no resource loader.
	 */
	static ServletContextEvent event() {
		return new ServletContextEvent(new MockServletContext("file:" + new File(TestEnv.WEBAPP).getAbsolutePath()));
	}

	/**
	 * Binds each argument as a string to the ? placeholders in order, starting at index 1, and
	 * closes the connection in finally even when executeUpdate throws.
	 */
	static void exec(String sql, String... args) throws Exception {
		Connection c = new DBSource().getConnection("egene");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for( int i = 0; i < args.length; i++ ) {
				ps.setString(i + 1, args[i]);
			}
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	/**
	 * The id fills both log_id and log_session, and status '1' is the value that the licensed run
	 * later changes to "9".
	 */
	static void openLogin(String id) throws Exception {
		exec("insert into elg_login (log_id, log_session, log_emp_id, log_sta_cd) values (?, ?, 'E0001', '1')", id, id);
	}

	@Test
	public void slimListenerSkipsLicensedStepsWithoutLicence() throws Exception {
		// setLicensed returns the previous flag, which is put back in finally so later tests see
		// the same licence state.
		boolean was = TestEnv.setLicensed(false);
		try {
			openLogin("unlic");
			new SlimListener().contextInitialized(event());
			// Without the licence the listener leaves the open login untouched.
			assertEquals("1", one("select log_sta_cd from elg_login where log_id = ?", "unlic"));
		} finally {
			TestEnv.setLicensed(was);
		}
	}

	@Test
	public void slimListenerClosesLoginsAndWarmsTheEngine() throws Exception {
		TestEnv.licensed();
		openLogin("lic");
		new SlimListener().contextInitialized(event());
		assertEquals("9", one("select log_sta_cd from elg_login where log_id = ?", "lic"));
		assertEquals("Was Start", one("select log_note from elg_login where log_id = ?", "lic"));

		// After contextInitialized, the ICE and configuration singletons answer from the seed
		// rows; the checks below only read them.
		ICE ice = ICE.getInstance();
		assertEquals("ecf_dept", ice.map().getEntity("024").getMasterTableName());
		assertEquals("Service desk", ice.map().getEntity("024").getRow("D0002").get("dpt_name"));
		assertEquals("Administrator", ice.users().getUser("admin").get("emp_name"));
		assertEquals("Head office", ice.users().getUser("admin").org_name);
		assertEquals("Operations.Service desk", ice.codes().getCodeFullname("DPT_TYPE", "OPS1"));
		assertEquals("http://localhost:8080", GlobalConfig.getInstance().getValue("http"));
		assertEquals("Saved.", Texts.getInstance().getText("저장되었습니다.", "en"));
		assertNotNull(UIExpls.getInstance().getUIExpl("Expl.Dept"));
		assertEquals("Sample title", Contents.getInstance().getTitle("Sample"));
		assertEquals("부서 목록", Helps.getInstance().getContent("Dept.List"));
		assertTrue(Mappings.getInstance().valid("Sample"));
	}

	@Test
	public void seqCheckerRaisesSequenceToStoredIds() throws Exception {
		TestEnv.init();
		// Sets the counter for entity 024 to zero so that the listener has to raise it.
		exec("update efc_sequence set seq_no = 0 where seq_id = ?", "024");
		// The like 'D%' and length 5 filters keep only ids of the form D plus four digits.
		String max = one("select max(dpt_id) from ecf_dept where dpt_id like ? and length(dpt_id) = 5", "D%");
		new SeqCheckerListener().contextInitialized(event());
		// If the largest id were "D0002", substring(1) gives "0002", which parses to 2, and seq_no
		// must then equal 2.
		assertEquals(Long.parseLong(max.substring(1)), Long.parseLong(one("select seq_no from efc_sequence where seq_id = ?", "024")));
	}

	@Test
	public void sessionMgrRecordsLogoutAndFreesTheSlot() throws Exception {
		TestEnv.init();
		MockHttpSession session = new MockHttpSession();
		User user = new User("admin", "", "E0001", "Administrator");
		session.setAttribute("egene.user", user);
		Data d = new Data();
		d.put("session", session.getId());
		d.put("usr_id", "admin");
		d.put("emp_id", "E0001");
		d.put("ip", "127.0.0.1");
		// Writes the open login row through the "Login.Insert" SQL, keyed by the mock session's
		// id; exactly one row is expected.
		assertEquals(1, ICE.getInstance().sqls().executeArray("Login.Insert", d).getCount());
		// Registers the user in the "session" cache, so the later assertion can show that
		// sessionDestroyed removes it.
		CachePool.getInstance().put("session", session.getId(), user);

		new SessionMgr().sessionDestroyed(new HttpSessionEvent(session));
		assertEquals("9", one("select log_sta_cd from elg_login where log_session = ?", session.getId()));
		assertNull(((HashMap)CachePool.getInstance().get("session")).get(session.getId()));
	}
}
