/*
 * Calls TeamManager with mock requests from Req.of, whose repeated parameters are read by
 * position: dept_id and team_id pairs plus m_no hours. It checks the list, per-week and month
 * views, then an update and a bulk delete, on the shared database from TestEnv.init.
 */
package rmt.admin.teamResource;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import rmt.common.DateRecord;
import rmt.common.Req;

/**
 * Weekly capacity hours of department/team pairs over a period are registered (one group a
 * pair), listed, shown by week, edited (under a new group id) and deleted.
 */
public class TeamManagerTest {

	@Test
	public void manageTeamCapacity() throws Exception {
		TestEnv.init();
		TeamManager m = new TeamManager();
		MockHttpServletRequest r = Req.of("sdt", "2033-03-07", "edt", "2033-03-20");
		r.addParameter("dept_id", "RMTD1", "RMTD1");
		r.addParameter("team_id", "RMTT1", "RMTT2");
		// m_no holds one value per pair per week, pair by pair: 40 and 32 for RMTT1's two weeks,
		// then 20 and 20 for RMTT2.
		r.addParameter("m_no", "40", "32", "20", "20");
		assertTrue(m.insertData(r));

		List l = m.getTeamList("2033-03-07", "2033-03-20", "RMTD1", "RMTT1");
		// Filtering on RMTT1 gives that pair's single group.
		assertEquals(1, l.size());
		String g = ((TeamRecord)l.get(0)).getTr_group_id();
		List weeks = m.getTeamInfo(g, "", "");
		TeamRecord w10 = (TeamRecord)weeks.get(0), w11 = (TeamRecord)weeks.get(1);
		// The first row is ISO week 10, days 07 to 13, with 40 hours and the team name from the
		// seeded data.
		assertEquals("10 07-13 40.0 Web team", w10.getTr_week() + " " + w10.getTr_s_day() + "-" + w10.getTr_e_day() + " " + w10.getTr_dvsn_time() + " " + w10.getTr_team_name());
		assertEquals(32f, w11.getTr_dvsn_time(), 0);
		DateRecord month = (DateRecord)m.getTeamMonthGrpList(g).get(0);
		// grp_cnt 2 means both weeks fall in the same month.
		assertEquals("2033년03월 2", month.getYear_month() + " " + month.getGrp_cnt());

		r = Req.of("group_id", g, "dept_id", "RMTD1", "team_id", "RMTT1", "sdt", "2033-03-07", "edt", "2033-03-20");
		r.addParameter("year", "2033", "2033");
		r.addParameter("month", "03", "03");
		r.addParameter("week", "10", "11");
		r.addParameter("bday", "07", "14");
		r.addParameter("eday", "13", "20");
		r.addParameter("m_no", "36", "36");
		// The update sends one row per week, each with its year, month, week and begin and end
		// day.
		assertTrue(m.updateData(r));
		// After the update the old group id has no weeks, because the rows were stored under a new
		// group id, read back on the next line.
		assertTrue(m.getTeamInfo(g, "", "").isEmpty());
		String g2 = ((TeamRecord)m.getTeamList("2033-03-07", "2033-03-20", "RMTD1", "RMTT1").get(0)).getTr_group_id();
		// Filtering by year 2033 and week 11 gives the updated 36 hours.
		assertEquals(36f, ((TeamRecord)m.getTeamInfo(g2, "2033", "11").get(0)).getTr_dvsn_time(), 0);

		l = m.getTeamList("2033-03-07", "2033-03-20", "", "");
		String[] groups = new String[l.size()];
		// Empty filters list both groups, and all of them are deleted at once.
		for( int i = 0; i < groups.length; i++ ) groups[i] = ((TeamRecord)l.get(i)).getTr_group_id();
		assertEquals(2, groups.length);
		assertTrue(m.deleteData(groups));
		assertTrue(m.getTeamList("2033-03-07", "2033-03-20", "", "").isEmpty());
	}

	/** Mon 31 Dec 2040 is week 01 of 2040 in December; 2-8 Jan 2040 is week 01 of 2040 in January. */
	@Test
	public void capacityOfTheYearEndWeekStaysInItsWeek() throws Exception {
		TestEnv.init();
		TeamManager m = new TeamManager();
		assertTrue(m.insertData(Req.of("sdt", "2040-12-31", "edt", "2040-12-31", "dept_id", "RMTD1", "team_id", "RMTT1", "m_no", "40")));
		assertTrue(m.insertData(Req.of("sdt", "2040-01-02", "edt", "2040-01-02", "dept_id", "RMTD1", "team_id", "RMTT2", "m_no", "30")));
		List l = m.getTeamList("2040-12-31", "2040-12-31", "", "");
		// The year-end query finds only the first group.
		assertEquals(1, l.size());
		TeamRecord w = (TeamRecord)m.getTeamInfo(((TeamRecord)l.get(0)).getTr_group_id(), "", "").get(0);
		assertEquals("2040 12 01 40.0", w.getTr_year() + " " + w.getTr_month() + " " + w.getTr_week() + " " + w.getTr_dvsn_time());
		l = m.getTeamList("2040-01-02", "2040-01-08", "", "");
		assertEquals(1, l.size());
		// The January query matches only RMTT2, so the year-end week 01 is not filed under
		// January's week 01.
		assertEquals("RMTT2", ((TeamRecord)l.get(0)).getTr_team_id());
	}
}
