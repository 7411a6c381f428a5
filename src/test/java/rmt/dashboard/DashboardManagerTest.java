/*
 * Builds a plan and an approved week for project PFM002 in March 2037. It then checks the project
 * row, and the per-month sums and presence flags that DashboardManager gives for plan, actual and
 * schedule data.
 */
package rmt.dashboard;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import rmt.common.Req;
import rmt.resourcePlan.RspManager;

/**
 * A project with plans and approved time is listed with its status and schedule; per month,
 * plan hours over weeks, actual hours over business days and 8, and which data a month has.
 */
public class DashboardManagerTest {

	@Test
	public void projectDashboard() throws Exception {
		TestEnv.init();
		MockHttpServletRequest r = Req.of("sdt", "2037-03-02", "edt", "2037-03-15", "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01PRJ",
				"task_id", "Z01PRJ1", "task_name", "interface", "pfm_id", "PFM002");
		r.addParameter("m_no", "10", "10");
		assertTrue(new RspManager().insertData(r));
		Req.book("rmtuser", "RMTT1", "2037-03-04", "Z01PRJ", "Z01PRJ1", "PFM002", 8, true);

		DashboardManager m = new DashboardManager();
		List l = m.getProjectList("PFM002");
		assertEquals(1, l.size());
		DashboardRecord p = (DashboardRecord)l.get(0);
		assertEquals("Billing interface Closed 202407-202412 4.0", p.getPfm_name() + " " + p.getStatus_name() + " " + p.getStart_mm() + "-" + p.getFinish_mm() + " " + p.getMm());
		// Plan hours of 10 + 10 are spread over the five weeks with a Monday in March 2037 (2 to
		// 30 March), so 20 / 5 = 4.0.
		assertEquals(4.0f, m.getSum("PFM002", "203703", DashboardManager.PLAN), 1e-4);
		// The approved week is 5 days x 8 = 40 hours, set against 25 business days x 8 hours =
		// 200, which gives 0.2.
		assertEquals(0.2f, m.getSum("PFM002", "203703", DashboardManager.ACTUAL), 1e-4);
		assertTrue(m.hasCount("PFM002", "203703", DashboardManager.PLAN));
		assertTrue(m.hasCount("PFM002", "203703", DashboardManager.ACTUAL));
		// April 2037 has no plan rows, so the plan flag is false there.
		assertFalse(m.hasCount("PFM002", "203704", DashboardManager.PLAN));
		assertTrue(m.hasCount("PFM002", "202410", DashboardManager.SCHEDULE));
		assertFalse(m.hasCount("PFM002", "203703", DashboardManager.SCHEDULE));
	}
}
