/*
 * Checks the workflow layer against seeded service requests: the loaded model, per-activity and
 * per-status counts and lists, and the actions a control button runs when a request is saved.
 * Class setup turns the licence flag on, resets both model singletons and puts user sur01 into one
 * mock session, which the tests pass as the current user. Teardown puts the previous licence flag
 * back. The save test also starts a local HTTP server to catch the mail request, and it points the
 * "http" setting at that server for as long as the test runs.
 */
package com.welsarel.wfm;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.rdb.RecordSet;
import org.lorberen.servlet.Box;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.sun.net.httpserver.HttpServer;
import com.welsarel.efc.Entity;
import com.welsarel.efc.ICE;
import com.welsarel.efc.User;

/**
 * The workflow pages behind the licence, on the seed service requests of workflow WOF00001: sur01
 * asked SRM00001 (task TAS00001) and SRM00003 (TAS00003, closed), sur02 SRM00002 (TAS00002), sur03
 * SRM00004 (TAS00001). Activity ACT00001 holds TAS00001-2, ACT00002 TAS00003.
 */
public class WfmsTest {

	/**
	 * The licence flag as it was before this class ran, kept so restore can put it back.
	 */
	static boolean was;
	static MockHttpSession session = new MockHttpSession();

	@BeforeClass
	public static void env() throws Exception {
		// The licence is switched on before the two resets, and both happen before any test calls
		// getInstance.
		was = TestEnv.setLicensed(true);
		Wfms.reset();
		Stfs.reset();
		// Reads sur01's user record; the assertion stops setup early if the seed row is missing
		// instead of storing an empty user.
		RecordSet u = ICE.getInstance().sqls().getResult("User.User", "sur01").getRecordSet();
		assertTrue(u.next());
		// Every test but the no-user case passes this session, so each item 3 figure below is
		// counted for sur01.
		session.setAttribute("egene.user", new User(u));
	}

	@AfterClass
	public static void restore() throws Exception {
		TestEnv.setLicensed(was);
	}

	@Test
	public void loadsTheModel() {
		Wfms w = Wfms.getInstance();
		Workflow wof = w.getWorkflow("WOF00001");
		assertEquals("srm", wof.getEntity().prefix);
		assertEquals(2, wof.getItemCount());
		assertTrue(w.getTask("TAS00003").isClose());
		Control c = w.getControl("CTL00001");
		assertTrue(c.hasDataUpdate() && c.hasMailSend());
		// The mail action targets sendMail.jsp, the same path the save test waits for on its local
		// server.
		assertEquals("/xefc/jsp/acts/sendMail.jsp", c.actMs.uri);
		assertEquals("srm_ass_emp_id", c.actDu.curEmps[0]);
		ActFlow atf = w.getWorkflowMap("WFM00001").getChild("ATF00001");
		assertEquals(2, atf.getItemCount());
		assertEquals(2, atf.getChild("ATF00001_ACT00001").getItemCount());
		assertEquals(2, Stfs.getInstance().getStatFlow("STF001").size());
	}

	/** Counts per activity and work item: ALL counts every request, EMP (item 3) the user's own. */
	@Test
	public void countsAndListsWorkPerMapAndActFlow() {
		WfmBean b = new WfmBean("WFM00001");
		b.queryStatus(session, d());
		ActFlow atf = b.wfm.getChild("ATF00001");
		AFAct a1 = atf.getChild("ATF00001_ACT00001"), a2 = atf.getChild("ATF00001_ACT00002");
		// Activity 1 holds TAS00001-2, so SRM00001, SRM00002 and SRM00004 give 3; activity 2 holds
		// only the closed SRM00003, giving 1.
		assertEquals(3, b.getStatusCount(atf, a1, 0));
		assertEquals(1, b.getStatusCount(atf, a2, 0));
		// Item 3 counts sur01's own requests: in activity 1 that is only SRM00001, since SRM00003
		// sits in activity 2.
		assertEquals(1, b.getStatusCount(atf, a1, 3));
		// An item with no count reads as -1, not 0.
		assertEquals(-1, b.getStatusCount(atf, a1, 1));
		RecordSet mine = b.queryList(session, d("atf_id", "ATF00001", "item", "3")).getRecordSet();
		// sur01's requests across the whole flow: SRM00001 and SRM00003.
		assertEquals(2, mine.getRowCount());
		assertEquals(1, b.queryList(session, d("atf_id", "ATF00001", "ata_id", "ATF00001_ACT00002", "item", "0")).getRecordSet().getRowCount());

		ActFlowBean f = new ActFlowBean("ATF00001");
		f.queryStatus(session, d());
		// Sums run over the flow's activities: 3 + 1 for all requests, 1 + 1 for sur01's own.
		assertEquals(4, f.getStatusSum(0));
		assertEquals(2, f.getStatusSum(3));
		assertEquals(2, f.queryList(session, d("atf_id", "ATF00001", "item", "0", "init", "1")).getRecordSet().getRowCount());
		// A session without a user comes back as a result carrying an exception, not as a thrown
		// one.
		assertNotNull(f.queryList(new MockHttpSession(), d("atf_id", "ATF00001", "item", "0")).getException());
	}

	/** Status flow STF001: open (TAS00001-2) and closed (TAS00003); item 3 filters the requester. */
	@Test
	public void countsAndListsPerStatus() {
		StatFlow stf = Stfs.getInstance().getStatFlow("STF001");
		StfBean b = new StfBean();
		b.queryStatus(d("stf_id", "STF001", "emp_id", "sur01"));
		// STS01 covers the open tasks (SRM00001, SRM00002, SRM00004) and STS02 the closed one
		// (SRM00003); item 1 again yields -1.
		assertEquals(3, b.getStatusCount(stf, stf.getStfStat("STS01"), 0));
		assertEquals(1, b.getStatusCount(stf, stf.getStfStat("STS02"), 0));
		assertEquals(1, b.getStatusCount(stf, stf.getStfStat("STS01"), 3));
		assertEquals(-1, b.getStatusCount(stf, stf.getStfStat("STS01"), 1));
		// sur01's open requests under item 3: SRM00001 only, as SRM00003 is closed.
		RecordSet l = b.queryList(d("stf_id", "STF001", "sts_id", "STS01", "item", "3", "emp_id", "sur01")).getRecordSet();
		assertTrue(l.next());
		assertEquals("SRM00001", l.get("srm_id"));
		assertFalse(l.next());
	}

	/**
	 * Saving SRM00004 with button CTL00001: the data update stamps the handler and the receipt time
	 * and sets the task; the mail action calls the mail page on the configured host.
	 */
	@Test
	public void controlActionsOnSave() throws Exception {
		final LinkedBlockingQueue got = new LinkedBlockingQueue();
		// Port 0 lets the system pick a free port; the handler records each request URI and
		// answers 200 with no body.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			got.add(ex.getRequestURI().toString());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		srv.start();
		// Points the "http" setting at the local server so the mail action's call lands in the
		// queue.
		config("http", "http://127.0.0.1:" + srv.getAddress().getPort());
		try {
			Entity ent = ICE.getInstance().map().getEntity("101");
			Box box = new Box();
			box.put("srm_req_title", "메일 계정 (접수)");
			// Saving through CTL00001 runs both its data update and its mail send on SRM00004.
			ent.save(ent.open("SRM00004"), Wfms.getInstance().getControl("CTL00001"), box, session, new MockHttpServletRequest());
			RecordSet r = first(query("select * from eso_srm where srm_id = 'SRM00004'"));
			assertEquals("sur01", r.get("srm_ass_emp_id"));
			assertEquals("TAS00002", r.get("srm_tas_id"));
			// The receipt time must be a 14-character stamp.
			assertEquals(14, r.get("srm_recv_dttm").length());
			// Waits up to ten seconds for the mail call; if none arrives, poll returns null and
			// the next line fails with a NullPointerException.
			String uri = (String)got.poll(10, TimeUnit.SECONDS);
			assertTrue(uri, uri.startsWith("/xefc/jsp/acts/sendMail.jsp?"));
			assertTrue(uri, uri.contains("CTL00001") && uri.contains("SRM00004"));
		} finally {
			// The default host is restored in finally so a failed assertion does not leave later
			// tests calling the test server.
			config("http", "http://localhost:8080");
			srv.stop(0);
		}
	}
}
