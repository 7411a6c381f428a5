/*
 * Seeds data once for the class: capacity and plan hours for department RMTD1 over two March
 * weeks, and three booked weeks. Only rmtuser's weeks are approved. So rmtlead's March week shows
 * that unapproved time is left out of actuals, and the April week gives actuals in a month with no
 * plan.
 */
package rmt.report;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import rmt.admin.teamResource.TeamManager;
import rmt.common.Req;
import rmt.resourcePlan.RspManager;

/**
 * The three reports on March 2036 (five weeks with a Monday in March, 25 business days in them): planned
 * and capacity hours are the month's sum over its weeks, actual hours (approved timesheets only)
 * the month's sum over business days and 8 hours a day.
 */
public class ReportManagerTest {

	/**
	 * This is an instance field, so JUnit makes a fresh ReportManager for each test, while the
	 * rows it reads come from the shared class setup.
	 */
	ReportManager m = new ReportManager();

	@BeforeClass
	public static void data() throws Exception {
		TestEnv.init();
		MockHttpServletRequest r = Req.of("sdt", "2036-03-03", "edt", "2036-03-16", "dept_id", "RMTD1", "team_id", "RMTT1");
		// One value per week of the range: 40 for the week of 3 March, 32 for the week of 10
		// March.
		r.addParameter("m_no", "40", "32");
		assertTrue(new TeamManager().insertData(r));
		r = Req.of("sdt", "2036-03-03", "edt", "2036-03-16", "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01PRJ",
				"task_id", "Z01PRJ1", "task_name", "build", "pfm_id", "PFM001");
		r.addParameter("m_no", "20", "16");
		assertTrue(new RspManager().insertData(r));
		Req.book("rmtuser", "RMTT1", "2036-03-05", "Z01PRJ", "Z01PRJ1", "PFM001", 8, true);
		Req.book("rmtlead", "RMTT1", "2036-03-05", "Z01PRJ", "Z01PRJ1", "PFM001", 8, false);
		Req.book("rmtuser", "RMTT1", "2036-04-09", "Z01PRJ", "Z01PRJ1", "PFM001", 8, true);
	}

	@Test
	public void planAgainstCapacity() throws Exception {
		ReportRecord team = (ReportRecord)m.getDeptList("", "203603", "203603").get(0);
		// The plan is stored at department level, so the row shows team 0000 though the post named
		// RMTT1.
		assertEquals("RMTD1 0000", team.getR_dept_id() + " " + team.getR_team_id());
		assertEquals("Z01PRJ", ((ReportRecord)m.getPlanningCategoryList("RMTD1", "203603", "203603").get(0)).getR_code_id());
		// (20 + 16) / 5 weeks = 7.2.
		assertEquals(7.2f, m.getPlanningSum("", "Z01PRJ", "2036", "03", ReportManager.RSP_ACT_NAME, "203603", "203603"), 1e-4);
		assertEquals(7.2f, m.getDeptPlanningSum("Z01PRJ", "2036", "03", "RMTD1", "203603", "203603"), 1e-4);
		ReportRecord t = m.getPlanningTotalSum("2036", "03", "203603", "203603", "RMTD1");
		assertEquals(7.2f, t.getR_planning_sum(), 1e-4);
		// Capacity is (40 + 32) / 5 = 14.4, and this gap is capacity minus plan: 14.4 - 7.2 = 7.2.
		assertEquals(14.4f, t.getR_man_sum(), 1e-4);
		assertEquals(7.2f, t.getR_gap(), 1e-4);
	}

	@Test
	public void planAgainstApprovedActual() throws Exception {
		assertEquals(1, m.getSpendingDeptList("", "203603", "203603").size());
		assertEquals("Z01PRJ", ((ReportRecord)m.getSpendingCategoryList("", "203603", "203603").get(0)).getR_code_id());
		// rmtuser's approved 5 x 8 = 40 hours over 25 business days x 8 = 200 give 0.2. rmtlead's
		// unapproved week adds nothing.
		assertEquals(0.2f, m.getSpendingSum("Z01PRJ", "2036", "03", "203603", "203603", "RMTD1", ReportManager.TRK_ACT_NAME), 1e-4);
		ReportRecord t = m.getSpendingTotalSum("2036", "03", "203603", "203603", "");
		assertEquals(7.2f, t.getR_planning_sum(), 1e-4);
		assertEquals(0.2f, t.getR_spending_sum(), 1e-4);
		// This gap is plan minus actual: 7.2 - 0.2 = 7.0.
		assertEquals(7.0f, t.getR_gap(), 1e-4);
		// April: actual hours without a plan, scaled all the same
		t = m.getSpendingTotalSum("2036", "04", "203604", "203604", "");
		assertEquals(0f, t.getR_planning_sum(), 1e-4);
		// April 2036 has four weeks with a Monday, which is 20 business days, so 40 / 160 = 0.25.
		// With no plan the gap 0 - 0.25 comes out negative.
		assertEquals(0.25f, t.getR_spending_sum(), 1e-4);
		assertEquals(-0.25f, t.getR_gap(), 1e-4);
	}

	@Test
	public void hoursPerProject() throws Exception {
		boolean listed = false;
		for( Object o : m.getProjectList("RMTD1", "Z01PRJ") ) listed |= ((ReportRecord)o).getR_pfm_id().equals("PFM001");
		assertTrue(listed);
		assertEquals("Portal renewal", ((ReportRecord)m.getTsProjectList("RMTD1", "Z01PRJ").get(0)).getR_pfm_name());
		assertEquals(7.2f, m.getProjectSum("", "Z01PRJ", "PFM001", "2036", "03"), 1e-4);
		assertEquals(0.2f, m.getTsProjectSum("", "Z01PRJ", "PFM001", "2036", "03"), 1e-4);
		// PFM001 carries both plan and booked hours in this class's data, while PFM002 is reported
		// unused for the same second argument.
		assertTrue(m.usedProject("PFM001", "1"));
		assertFalse(m.usedProject("PFM002", "1"));
	}
}
