/*
 * Seeds a department-level plan, capacity for team RMTT2 and one approved week in March 2038, then
 * checks the sums SimulationManager reads from them. It then saves a simulation over March and
 * April and follows it by its group id through listing, views, update and delete.
 */
package rmt.simulation;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import rmt.admin.teamResource.TeamManager;
import rmt.common.DateRecord;
import rmt.common.Req;
import rmt.resourcePlan.RspManager;

/**
 * A grid over March-April 2038 is seeded from plans, capacity and approved actuals, saved,
 * found by name, viewed (saved hours as entered), updated under the same id and deleted.
 */
public class SimulationManagerTest {

	@Test
	public void simulate() throws Exception {
		TestEnv.init();
		MockHttpServletRequest r = Req.of("sdt", "2038-03-01", "edt", "2038-03-14", "dept_id", "RMTD1", "team_id", "RMTT1", "act_id", "Z01OPS",
				"task_id", "Z01OPS1", "task_name", "monitoring", "pfm_id", "");
		// 10 hours for each of the weeks of 1 and 8 March.
		r.addParameter("m_no", "10", "10");
		assertTrue(new RspManager().insertData(r));
		r = Req.of("sdt", "2038-03-01", "edt", "2038-03-14", "dept_id", "RMTD1", "team_id", "RMTT2");
		r.addParameter("m_no", "30", "30");
		assertTrue(new TeamManager().insertData(r));
		Req.book("rmtuser", "RMTT1", "2038-03-10", "Z01OPS", "Z01OPS1", "", 8, true);

		SimulationManager m = new SimulationManager();
		SimulationRecord plan = (SimulationRecord)m.getPlanList("203803", "203804", "RMTD1").get(0);
		assertEquals("0000 Z01OPS Monitoring", plan.getRsp_team_id() + " " + plan.getRsp_act_id() + " " + plan.getRsp_task_name());
		// (10 + 10) / 5 weeks with a Monday in March 2038 = 4.0.
		assertEquals(4.0f, m.getPlanningSum("Z01OPS", "Z01OPS1", "", "RMTD1", "0000", "2038", "03"), 1e-4);
		assertEquals(4.0f, m.getTotalPlanningSum("RMTD1", "0000", "2038", "03"), 1e-4);
		assertEquals("RMTT2", ((SimulationRecord)m.getTotalResourceList("203803", "203804", "RMTD1").get(0)).getRsp_team_id());
		// (30 + 30) / 5 = 12.0, read under the team RMTT2 that the capacity was posted for.
		assertEquals(12.0f, m.getTotalResourceSum("RMTD1", "RMTT2", "2038", "03"), 1e-4);
		SimulationRecord actual = (SimulationRecord)m.getTrkList("203803", "203804", "RMTD1", "Z01OPS", "").get(0);
		assertEquals("RMTT1 Z01OPS1", actual.getSim_team_id() + " " + actual.getSim_task_id());
		// 40 approved hours over 25 business days x 8 = 200 give 0.2. Actuals keep the booking
		// team RMTT1, unlike the plan's 0000.
		assertEquals(0.2f, m.getTrkSum("Z01OPS", "RMTD1", "RMTT1", "Z01OPS1", "", "2038", "03"), 1e-4);

		r = Req.of("s_month", "203803", "e_month", "203804", "sim_name", "rmt what-if 2038", "dept_id", "RMTD1", "team_id", "0000",
				"act_id", "Z01OPS", "task_id", "Z01OPS1", "pfm_id", "");
		// One value per month from s_month to e_month, 4 for March and 5 for April. The saved
		// hours are kept as entered, not scaled.
		r.addParameter("m_no", "4", "5");
		assertTrue(m.insertData(r));
		// The simulation is found by a part of its saved name.
		List l = m.getSimulationList("what-if 2038");
		assertEquals(1, l.size());
		String g = ((SimulationRecord)l.get(0)).getSim_group_id();
		assertEquals(2, m.getSimMonthList(g).size());
		assertEquals(2, ((DateRecord)m.getSimMonthGrpList(g).get(0)).getGrp_cnt());
		assertEquals("Operation", ((SimulationRecord)m.getSimulationView(g, "").get(0)).getSim_act_name());
		assertEquals(5f, m.getSimulationSum(g, "Z01OPS", "Z01OPS1", "", "RMTD1", "0000", "2038", "04"), 0);
		assertEquals(4f, m.getTotalSimulationSum(g, "RMTD1", "0000", "2038", "03"), 0);

		// setParameter replaces the earlier m_no pair, and group_id names the saved simulation to
		// update in place.
		r.setParameter("group_id", g);
		r.setParameter("m_no", "6", "6");
		assertTrue(m.updateData(r));
		assertEquals(6f, m.getSimulationSum(g, "Z01OPS", "Z01OPS1", "", "RMTD1", "0000", "2038", "04"), 0);
		// deleteData takes the same request, so the group id set above selects what is removed.
		assertTrue(m.deleteData(r));
		assertTrue(m.getSimulationList("what-if 2038").isEmpty());
	}
}
