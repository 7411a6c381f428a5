/*
 * Posts timesheet grids for the session user, then checks lines, timesheet headers, submission,
 * approval and the listing views through TrkManager. Class setup turns the licence check on so
 * rmtuser can be loaded, and class teardown puts back the earlier setting. Each test works in its
 * own weeks (March, April and May 2035, and the turn of 2052/2053), so their date-range queries
 * don't overlap.
 */
package rmt.timeTracking;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import com.welsarel.efc.ICE;
import com.welsarel.efc.User;

import rmt.common.DateManager;
import rmt.common.DateRecord;
import rmt.common.Req;

/**
 * The logged-in user's weekly timesheet as timesheet.jsp sends it (the session user is
 * made behind the licence check, as at login), its submission and approval, the views of it.
 */
public class TrkManagerTest {

	/**
	 * Holds the licence setting found before the class ran, which restore puts back.
	 */
	static boolean licensed;
	static User user;
	/**
	 * This is an instance field, so each test gets a fresh TrkManager.
	 */
	TrkManager m = new TrkManager();

	@BeforeClass
	public static void login() throws Exception {
		licensed = TestEnv.setLicensed(true);
		user = ICE.getInstance().users().getUser("rmtuser");
	}

	@AfterClass
	public static void restore() throws Exception {
		TestEnv.setLicensed(licensed);
	}

	/** The week grid of the week holding day: per row a project and an operation line, Mon-Fri h hours. */
	static MockHttpServletRequest grid(String day, String ts_id, int rows, float h) throws Exception {
		// The year, month, ISO week number and first and last dates come from DateManager for the
		// given day, so any day of a week gives the same grid header.
		DateRecord w = (DateRecord)new DateManager().getDateList(day, day, "asc").get(0);
		MockHttpServletRequest r = Req.of("o_user_id", user.id, "o_dept_id", user.emp_dpt_id, "o_dept_name", user.dpt_name,
				"o_team_id", "RMTT1", "t_yy", w.getYear(), "t_mm", w.getMonth(), "t_ww", w.getWeek_num(), "s_dd", w.getFull_begin_date(),
				"e_dd", w.getFull_end_date(), "ts_id", ts_id, "prop_yn", "N", "appr_yn", "N");
		for( int i = 0; i < rows; i++ ) {
			// Row 0 is a project line on PFM001, and each later row is an operation line with no
			// project.
			String[] v = i == 0 ? new String[] {"Z01PRJ", "Z01PRJ1", "PFM001"} : new String[] {"Z01OPS", "Z01OPS1", ""};
			r.addParameter("rpt_yn", "N");
			r.addParameter("group_id", "");
			r.addParameter("act_id", v[0]);
			r.addParameter("task_id", v[1]);
			r.addParameter("pfm_id", v[2]);
			r.addParameter("task_name", "row " + i);
			r.addParameter("desc", "개발 " + i);
			String s = String.valueOf(h);
			// Seven day values, Monday to Sunday, with Saturday and Sunday at 0.
			r.addParameter("m_no", s, s, s, s, s, "0", "0");
		}
		return r;
	}

	@Test
	public void enterWeeklyTimesheet() throws Exception {
		assertTrue(m.insertTrkData(grid("2035-03-07", "", 1, 8)));
		// 2035-03-07 is a Wednesday, and its week starts on Mon 5 March, ISO week 10.
		TrkRecord ts = m.getTs_id("rmtuser", "2035", "03", "10");
		// One line more, edited; then both lines deleted.
		assertEquals(ts.getTs_id(), Req.book("rmtuser", "RMTT1", "2035-03-07", "Z01OPS", "Z01OPS1", "", 1, false));
		List lines = m.getTrkListByTsId(ts.getTs_id());
		// The second line is edited, with only its Tuesday changed before updateTrkData saves it.
		TrkRecord ops = (TrkRecord)lines.get(1);
		ops.setTrk_tue(3);
		assertTrue(m.updateTrkData(ops));
		assertEquals(3f, ((TrkRecord)m.getTrkListByTsId(ts.getTs_id()).get(1)).getTrk_tue(), 0);
		// Deletion takes the lines' group ids plus the timesheet id. With both lines gone the
		// timesheet has no lines left, yet the save below still finds it by that id.
		assertTrue(m.deleteTrkData(new String[] {ops.getTrk_group_id(), ((TrkRecord)lines.get(0)).getTrk_group_id()}, ts.getTs_id()));
		assertTrue(m.getTrkListByTsId(ts.getTs_id()).isEmpty());
		// Saving the grid again replaces the week's timesheet, also one without lines.
		assertTrue(m.insertTrkData(grid("2035-03-07", ts.getTs_id(), 1, 4)));
		assertEquals(1, m.getTsList("2035-03-05", "2035-03-11", "", "", "", "", "").size());
		ts = m.getTs_id("rmtuser", "2035", "03", "10");
		TrkRecord l = (TrkRecord)m.getTrkListByTsId(ts.getTs_id()).get(0);
		assertEquals(4f, l.getTrk_mon(), 0);
		// The description comes back URL-encoded in EUC-KR, so it is decoded before it is compared
		// with the posted text.
		assertEquals("개발 0", java.net.URLDecoder.decode(l.getTrk_desc(), "euc-kr"));

		// A recurring task gets a line a week; deleting it from a date keeps the weeks before.
		TrkRecord rpt = new TrkRecord();
		rpt.setTs_user_id("rmtuser");
		rpt.setTs_dept_id("RMTD1");
		rpt.setTrk_act_id("Z01ETC");
		rpt.setTrk_s_day("2035-03-12");
		rpt.setTrk_e_day("2035-03-25");
		// A recurring line from 12 to 25 March spans two weeks and gets one line in each.
		assertTrue(m.insertRptData(rpt));
		List weeks = m.getTrkList("2035-03-12", "2035-03-25", "", "", "rmtuser");
		assertEquals(2, weeks.size());
		// Deleting from 19 March removes the second week's line and keeps the week of 12 March.
		assertTrue(m.deleteRptData(new String[] {((TrkRecord)weeks.get(0)).getTrk_group_id()}, "2035-03-19"));
		assertEquals(1, m.getTrkList("2035-03-12", "2035-03-25", "", "", "rmtuser").size());

		// A submitted week takes no more lines.
		assertTrue(m.updateProps(new String[] {ts.getTs_id()}, "Y"));
		try {
			// insertTrkData refuses a line for the submitted week, and book reports that refusal
			// as IllegalStateException.
			Req.book("rmtuser", "RMTT1", "2035-03-07", "Z01OPS", "Z01OPS1", "", 1, false);
			fail("line added to a submitted week");
		} catch( IllegalStateException e ) {
		}
	}

	/** A line of Thu 2 Jan 2053 goes to the week of Mon 30 Dec 2052: week 01 of 2052 in December, not week 01 of 2052 in January. */
	@Test
	public void yearEndWeekHasItsOwnTimesheet() throws Exception {
		// Wed 3 Jan 2052 lies in the week of Mon 1 Jan 2052, week 01 of 2052 in January.
		String jan = Req.book("rmtuser", "RMTT1", "2052-01-03", "Z01OPS", "Z01OPS1", "", 1, false);
		String dec = Req.book("rmtuser", "RMTT1", "2053-01-02", "Z01OPS", "Z01OPS1", "", 2, false);
		assertNotEquals(jan, dec);
		List l = m.getTsList("2053-01-02", "2053-01-02", "", "", "", "", "");
		assertEquals(1, l.size());
		TrkRecord ts = (TrkRecord)l.get(0);
		// The header for the week of 2 Jan 2053 is stored as year 2052, month 12, week 01, and it
		// is the timesheet that book returned.
		assertEquals(dec + " 2052 12 01", ts.getTs_id() + " " + ts.getTs_year() + " " + ts.getTs_month() + " " + ts.getTs_week());
		l = m.getTrkList("2053-01-02", "2053-01-02", "", "", "rmtuser");
		assertEquals(1, l.size());
		TrkRecord line = (TrkRecord)l.get(0);
		assertEquals(dec, line.getTs_id());
		l = m.getTrkListByGroupId("2053-01-02", "2053-01-02", "", "", "rmtuser");
		assertEquals(1, l.size());
		assertEquals(line.getTrk_group_id(), ((TrkRecord)l.get(0)).getTrk_group_id());
		// The January 2052 line keeps its own timesheet, so the two week-01 weeks of 2052 are not
		// merged.
		assertEquals(jan, ((TrkRecord)m.getTrkList("2052-01-03", "2052-01-03", "", "", "rmtuser").get(0)).getTs_id());
	}

	@Test
	public void submitAndApproveTimesheets() throws Exception {
		assertTrue(m.insertTrkData(grid("2035-04-04", "", 1, 8)));
		// Mon 2 April 2035 starts ISO week 14.
		String[] ids = {m.getTs_id("rmtuser", "2035", "04", "14").getTs_id()};
		// The sixth and seventh arguments filter on the flags that updateProps and updateApprs
		// set. The new timesheet matches N for both until it is submitted.
		assertEquals(1, m.getTsList("2035-04-02", "2035-04-08", "", "", "", "N", "N").size());
		assertTrue(m.updateProps(ids, "Y"));
		assertTrue(m.getTsList("2035-04-02", "2035-04-08", "", "", "", "N", "").isEmpty());
		assertTrue(m.updateApprs(ids, "Y", "rmtlead"));
		TrkRecord ts = (TrkRecord)m.getTsList("2035-04-02", "2035-04-08", "", "", "", "Y", "Y").get(0);
		// The start date comes back in compact YYYYMMDD form.
		assertEquals("Lee Jiwon Development 20350402", ts.getTs_user_name() + " " + ts.getTs_dept_name() + " " + ts.getTs_s_date());
		// Approving with N withdraws the approval, so the Y/Y filter no longer finds the week.
		assertTrue(m.updateApprs(ids, "N", "rmtlead"));
		assertTrue(m.getTsList("2035-04-02", "2035-04-08", "", "", "", "Y", "Y").isEmpty());
	}

	@Test
	public void reviewTimeEntries() throws Exception {
		// Two rows at 6 hours, a project line and an operation line, in the week of Mon 7 May
		// 2035, ISO week 19.
		assertTrue(m.insertTrkData(grid("2035-05-09", "", 2, 6)));
		List l = m.getTrkList("2035-05-07", "2035-05-13", "RMTD1", "RMTT1", "rmtuser");
		assertEquals(2, l.size());
		TrkRecord prj = (TrkRecord)l.get(1);
		// The project line shows its activity name, the project's title as task name, and the
		// posted row text as EMS task name.
		assertEquals("Project Portal renewal row 0", prj.getTrk_act_name() + " " + prj.getTrk_task_name() + " " + prj.getTrk_ems_task_name());
		// Grouping by line group still gives two rows, one per line.
		assertEquals(2, m.getTrkListByGroupId("2035-05-07", "2035-05-13", "", "", "rmtuser").size());
		TrkRecord day = (TrkRecord)m.getTrkInfo(prj.getTrk_group_id(), "2035", "19").get(0);
		assertEquals(6f, day.getTrk_fri(), 0);
		// getTrkInfo gives this line's day hours for week 19 as posted: 6 on Friday and 0 on
		// Saturday.
		assertEquals(0f, day.getTrk_sat(), 0);
		assertEquals(2, m.getTrkListByTsId(prj.getTs_id()).size());
	}
}
