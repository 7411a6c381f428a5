package rmt.common;

import org.springframework.mock.web.MockHttpServletRequest;

import rmt.timeTracking.TrkManager;
import rmt.timeTracking.TrkRecord;

/**
 * Test data for the rmt managers: form posts as the pages send them, and booked time.
 */
public class Req {

	/** A POST with the given name/value pairs (r.addParameter(name, values...) adds arrays). */
	public static MockHttpServletRequest of(String... pairs) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/");
		for( int i = 0; i < pairs.length; i += 2 ) {
			r.addParameter(pairs[i], pairs[i + 1]);
		}
		return r;
	}

	/**
	 * Books hours on each weekday of the week holding day (YYYY-MM-DD) as one timesheet line of user
	 * (department RMTD1), submitted and approved when asked; gives the timesheet id.
	 */
	public static String book(String user, String team, String day, String act, String task, String pfm, float hours, boolean approved) throws Exception {
		DateRecord w = (DateRecord)new DateManager().getDateList(day, day, "asc").get(0);
		TrkRecord rc = new TrkRecord();
		rc.setTs_user_id(user);
		rc.setTs_dept_id("RMTD1");
		rc.setTs_team_id(team);
		rc.setTs_year(w.getYear());
		rc.setTs_month(w.getMonth());
		rc.setTs_week(w.getWeek_num());
		rc.setTs_s_date(w.getFull_begin_date());
		rc.setTs_e_date(w.getFull_end_date());
		rc.setTs_prop_yn("N");
		rc.setTs_appr_yn("N");
		rc.setTrk_group_id(UUID.randomUUID().toString());
		rc.setTrk_act_id(act);
		rc.setTrk_task_id(task);
		rc.setTrk_pfm_id(pfm);
		rc.setTrk_year(w.getYear());
		rc.setTrk_month(w.getMonth());
		rc.setTrk_week(w.getWeek_num());
		rc.setTrk_rpt_yn("N");
		rc.setTrk_mon(hours);
		rc.setTrk_tue(hours);
		rc.setTrk_wed(hours);
		rc.setTrk_thr(hours);
		rc.setTrk_fri(hours);
		TrkManager m = new TrkManager();
		if( !m.insertTrkData(rc) ) throw new IllegalStateException("not booked");
		String[] ts = {m.getTs_id(user, w.getYear(), w.getMonth(), w.getWeek_num()).getTs_id()};
		if( approved ) {
			m.updateProps(ts, "Y");
			m.updateApprs(ts, "Y", "rmtlead");
		}
		return ts[0];
	}
}
