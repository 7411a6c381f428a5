package com.welsarel.bat.kpi;

import static com.welsarel.ecc.BatchEnv.exec;
import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import com.welsarel.ecc.BatchEnv;

/**
 * The KPIs on the May 2024 tickets: T001 started Thu 05-02 10:00, closed Tue 05-07 12:00; T002
 * started 05-02 10:00, due 05-03, closed Mon 05-06 09:00; T003 started Fri 05-10 09:00, closed
 * 15:00. 05-06 is a seeded free day.
 */
public class KpiTest {

	static final String S = "20240501", E = "20240531";

	/** Due = the due date's end, else start + 2 working days (T001: weekend and free day skipped). */
	@Test
	public void kpi001DueByDateOrWorkingDays() throws Exception {
		KPI001.main(new String[] { S, E, BatchEnv.conf() });
		assertEquals("T001|1|null\nT002|null|1\nT003|1|null", rows("select src_id, s01, s02 from ekp_src_KPI001 order by src_id"));
		assertEquals("2|1|3", rows("select sum(s01), sum(s02), sum(cnt) from ekp_trend_KPI001"));
		exec("delete from ecf_freeday where frd_dt = '0506'");
		try {
			KPI001.main(new String[] { S, E, BatchEnv.conf() });
			assertEquals("null|1", rows("select s01, s02 from ekp_src_KPI001 where src_id = 'T001'"));
		} finally {
			exec("insert into ecf_freeday (frd_dt, frd_name, frd_lunar) values ('0506', 'Substitute holiday', '0')");
		}
	}

	@Test
	public void kpi002SumsThePoints() throws Exception {
		KPI002.main(new String[] { S, E, BatchEnv.conf() });
		assertEquals("12|3|3", rows("select sum(s01), sum(s02), sum(cnt) from ekp_trend_KPI002"));
	}

	/** KPI003: start + 8 hours (only T003); KPI004: end of the start day + 4 days (T002, T003). */
	@Test
	public void kpi003HoursAndKpi004Days() throws Exception {
		KPI003.main(new String[] { S, E, BatchEnv.conf() });
		KPI004.main(new String[] { S, E, BatchEnv.conf() });
		assertEquals("BKPS3|1|2\nBKPS4|2|1", rows("select kps_id, sum(s01), sum(s02) from ekp_trend_kpietc group by kps_id order by kps_id"));
		// each keeps its own source rows in the shared table
		assertEquals("BKPS3|1|2\nBKPS4|2|1", rows("select kps_id, count(s01), count(s02) from ekp_src_kpietc group by kps_id order by kps_id"));
	}

	/** S E conf; -d a b: a and b days back; -m a b: from the first of a months back to the end of b months back. */
	@Test
	public void dateOptions() throws Exception {
		KPI001 k = new KPI001("KPI001");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		assertArrayEquals(new String[] { S, E, "c" }, k.getOpts(new String[] { S, E, "c" }));
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.add(Calendar.DATE, -3);
		b.add(Calendar.DATE, -1);
		assertArrayEquals(new String[] { f.format(a.getTime()), f.format(b.getTime()), "c" }, k.getOpts(new String[] { "-d", "3", "1", "c" }));
		a = Calendar.getInstance();
		a.set(Calendar.DATE, 1);
		a.add(Calendar.MONTH, -2);
		b = Calendar.getInstance();
		b.set(Calendar.DATE, 1);
		b.add(Calendar.DATE, -1);
		assertArrayEquals(new String[] { f.format(a.getTime()), f.format(b.getTime()), "c" }, k.getOpts(new String[] { "-m", "2", "1", "c" }));
	}
}
