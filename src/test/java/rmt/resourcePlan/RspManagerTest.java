/*
 * Takes RspManager through the whole life of a plan: insert from a posted week range, list,
 * per-week detail, update and delete, each step checked through the plan's group id. The second
 * test covers the week of Mon 31 Dec 2046. A plan there is stored as year 2046, month 12, week 01,
 * and stays apart from the January week 01 of the same year.
 */
package rmt.resourcePlan;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import rmt.common.DateRecord;
import rmt.common.Req;

/**
 * Weekly plan hours per department, activity, task and project are created (at department
 * level, team 0000), listed with the project title as task name, shown by week, edited and deleted.
 */
public class RspManagerTest {

	@Test
	public void manageResourcePlans() throws Exception {
		TestEnv.init();
		RspManager m = new RspManager();
		MockHttpServletRequest r = Req.of("sdt", "2034-03-06", "edt", "2034-03-19", "dept_id", "RMTD1", "team_id", "RMTT1",
				"act_id", "Z01PRJ", "task_id", "Z01PRJ1", "task_name", "build", "pfm_id", "PFM001");
		// One hour value per week of the range: 20 for week 10 (6 to 12 March) and 16 for week 11
		// (13 to 19 March).
		r.addParameter("m_no", "20", "16");
		assertTrue(m.insertData(r));

		List l = m.getPlanList("2034-03-06", "2034-03-19", "RMTD1", "");
		assertEquals(1, l.size());
		RspRecord p = (RspRecord)l.get(0);
		// RMTT1 was posted, but the plan is kept at team 0000. The task name shown is the
		// project's title, not the posted text.
		assertEquals("0000 Project Portal renewal PFM001", p.getRsp_team_id() + " " + p.getRsp_act_name() + " " + p.getRsp_task_name() + " " + p.getRsp_pfm_id());
		String g = p.getRsp_group_id();
		// With no year and week given, both weeks of the group come back.
		List weeks = m.getPlanInfo(g, "", "");
		assertEquals(2, weeks.size());
		assertEquals(16f, ((RspRecord)m.getPlanInfo(g, "2034", "11").get(0)).getRsp_dvsn_time(), 0);
		RspRecord j = (RspRecord)m.getPlanJoinInfo(g, "2034", "10").get(0);
		assertEquals("Z01PRJ1 06-12 20.0", j.getRsp_task_id() + " " + j.getRsp_s_day() + "-" + j.getRsp_e_day() + " " + j.getRsp_dvsn_time());
		// The month group count is the two weeks this plan has in March.
		assertEquals(2, ((DateRecord)m.getRspMonthGrpList(g).get(0)).getGrp_cnt());

		r = Req.of("group_id", g, "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01PRJ", "task_id", "Z01PRJ1", "task_name", "build",
				"pfm_id", "PFM001", "sdt", "2034-03-06", "edt", "2034-03-19");
		r.addParameter("year", "2034", "2034");
		r.addParameter("month", "03", "03");
		r.addParameter("week", "10", "11");
		r.addParameter("bday", "06", "13");
		r.addParameter("eday", "12", "19");
		r.addParameter("m_no", "10", "10");
		// The update posts each week's year, month, week number, and first and last day, along
		// with the new hours of 10 and 10.
		assertTrue(m.updateData(r));
		// Updating replaces the group: the old group id has no weeks left, and the plan is listed
		// again under a new id.
		assertTrue(m.getPlanInfo(g, "", "").isEmpty());
		// Filtering by team RMTT1 with no department still finds the plan stored under 0000.
		l = m.getPlanList("2034-03-06", "2034-03-19", "", "RMTT1");
		assertEquals(1, l.size());
		String g2 = ((RspRecord)l.get(0)).getRsp_group_id();
		assertEquals(10f, ((RspRecord)m.getPlanInfo(g2, "2034", "10").get(0)).getRsp_dvsn_time(), 0);

		assertTrue(m.deleteData(new String[] {g2}));
		// Deleting by the new group id leaves nothing in the range even without a department or
		// team filter.
		assertTrue(m.getPlanList("2034-03-06", "2034-03-19", "", "").isEmpty());
	}

	/** Mon 31 Dec 2046 is week 01 of 2046 in December; 1-7 Jan 2046 is week 01 of 2046 in January. */
	@Test
	public void planOfTheYearEndWeekStaysInItsWeek() throws Exception {
		TestEnv.init();
		RspManager m = new RspManager();
		assertTrue(m.insertData(Req.of("sdt", "2046-12-31", "edt", "2046-12-31", "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01PRJ",
				"task_id", "Z01PRJ1", "task_name", "build", "pfm_id", "PFM001", "m_no", "20")));
		// 1 to 7 Jan 2046 is an operation plan with no project, set in January's week 01 so it can
		// be told apart from the December plan.
		assertTrue(m.insertData(Req.of("sdt", "2046-01-01", "edt", "2046-01-01", "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01OPS",
				"task_id", "Z01OPS1", "task_name", "run", "pfm_id", "", "m_no", "10")));
		List l = m.getPlanList("2046-12-31", "2046-12-31", "", "");
		assertEquals(1, l.size());
		RspRecord w = (RspRecord)m.getPlanInfo(((RspRecord)l.get(0)).getRsp_group_id(), "", "").get(0);
		assertEquals("2046 12 01 20.0", w.getRsp_year() + " " + w.getRsp_month() + " " + w.getRsp_week() + " " + w.getRsp_dvsn_time());
		l = m.getPlanList("2046-01-01", "2046-01-07", "", "");
		assertEquals(1, l.size());
		assertEquals("Z01OPS", ((RspRecord)l.get(0)).getRsp_act_id());
	}
}
