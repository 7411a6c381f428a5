package com.welsarel.ecc;

import static com.welsarel.ecc.BatchEnv.exec;
import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The indicator programs in the order they feed each other on the seed
 * tickets of May 2024: T001 and T003 closed on time, T002 late, so BIND1 (on-time ratio) is
 * 2 of 3 = 66.67, below the minimum 90.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EccJobsTest {

	static final String S = "20240501", E = "20240531";

	@Test
	public void a_calcBatch() throws Exception {
		CalcBatch.main(new String[] { "BIND1", "-a", S, E, BatchEnv.conf() });
		// ratio computer: S01 on time, S03 all, S02 = S03 - S01
		assertEquals("3|2|1|3", rows("select count(*), sum(s01), sum(s02), sum(s03) from edm_trend_BIND1 where mon = '202405'"));
		assertEquals("T001|1|null\nT002|null|1\nT003|1|null", rows("select src_id, s01, s02 from edm_src_BIND1 order by src_id"));
		// then the dashboards of the indicator, by consumer
		assertEquals("BORG1|2|3", rows("select das_id, sum(s01), sum(s03) from edm_dash_SLA where ind_id = 'BIND1' group by das_id"));
	}

	/** Sum (late closures) and average (hours: 122 + 95 + 6 over 3 tickets). */
	@Test
	public void b_computers() throws Exception {
		new CalcExecutor("BIND2").calculate(S, E, BatchEnv.prop());
		new CalcExecutor("BIND3").calculate(S, E, BatchEnv.prop());
		assertEquals("1", rows("select sum(s01) from edm_trend_BIND2"));
		assertEquals("223|3", rows("select sum(s01), sum(s02) from edm_trend_BIND3"));
	}

	/** -d n: the day n days back; -m n: the month n months back (here the day and month of the seeds). */
	@Test
	public void c_dateOptions() throws Exception {
		LocalDate now = LocalDate.now();
		long days = ChronoUnit.DAYS.between(LocalDate.of(2024, 5, 7), now);
		int months = (now.getYear() - 2024) * 12 + now.getMonthValue() - 5;
		exec("delete from edm_trend_BIND1");
		CalcBatch.main(new String[] { "BIND1", "-d", String.valueOf(days), BatchEnv.conf() });
		assertEquals("20240507", rows("select dt from edm_trend_BIND1"));
		CalcBatch.main(new String[] { "BIND1", "-m", String.valueOf(months), BatchEnv.conf() });
		assertEquals("3", rows("select count(*) from edm_trend_BIND1"));
	}

	@Test
	public void d_summaryBatch() throws Exception {
		exec("delete from edm_dash_SLA");
		SummaryBatch.main(new String[] { "BIND1", S, E, BatchEnv.conf() });
		assertEquals("20240506|BORG1|0|1\n20240507|BORG1|1|1\n20240510|BORG1|1|1",
				rows("select dt, das_id, s01, s03 from edm_dash_SLA order by dt"));
	}

	/** Monthly and daily scores of the SLA contract; the OPM contract accumulates the year. */
	@Test
	public void e_summaryExecutor2() throws Exception {
		new SummaryExecutor2("BIND1").calculate(S, E, BatchEnv.prop());
		assertEquals("202405|BORG1|*|66.67|D|1", rows("select mon, das1, das2, round(score, 2), grade, violate from edm_sum_SLA"));
		assertEquals("20240506|0\n20240507|100\n20240510|100", rows("select dt, to_char(score) from edm_sumday_SLA order by dt"));
		assertEquals("202405|66.67", rows("select mon, round(score, 2) from edm_sum_OPM"));
	}

	@Test
	public void f_totalExecutor() throws Exception {
		new TotalExecutor("SLA").calculate(S, E, BatchEnv.prop());
		assertEquals("202405|BORG1|66.67|1|D", rows("select mon, das1, round(score, 2), sum_weight, grade from edm_total_sla"));
	}

	/** A period over the year end gives December and January only. */
	@Test
	public void g_monthLists() throws Exception {
		new TotalExecutor("SLA").calculate("20241201", "20250131", BatchEnv.prop());
		assertEquals("202412\n202501", rows("select mon from edm_total_sla where mon > '202405' order by mon"));
		new SummaryExecutor2("BIND1").calculate("20241201", "20250131", BatchEnv.prop());
		assertEquals("202412|66.67\n202501|66.67", rows("select mon, round(score, 2) from edm_sum_OPM where mon > '202405' order by mon"));
		assertEquals("[202311, 202312, 202401, 202402]", java.util.Arrays.asList(new TDAO(null).getMons("202311", "202402")).toString());
	}

	/** The alarm text takes the http setting of efc_config, not the program's default. */
	@Test
	public void h_slaAlarm() throws Exception {
		SlaAlarm.main(new String[] { "-a", S, E, BatchEnv.conf() });
		String http = rows("select cfg_value from efc_config where cfg_id = 'http'");
		assertEquals("202405|BCTR1|BIND1|66.67|90|On-time closure: 66.67 below 90. " + http + "/",
				rows("select mon, ctr_id, ind_id, to_char(alm_val), to_char(alm_min), alm_content from edm_alarm"));
		assertTrue(!http.contains("9090"));
	}

	@Test
	public void i_dashSummary() throws Exception {
		DashSummary.main(new String[] { "-a", S, E, BatchEnv.conf() });
		assertEquals("D0010|null|66.67\nD0020|D|1\nD0030|GF|1",
				rows("select dss_id, legend, val from edm_dash_sum where das = 'BORG1' and val > 0 order by dss_id"));
		assertEquals("202405|BIND1|BORG1|66.67", rows("select * from edm_dash_sum_ind"));
	}

	/**
	 * The score tree per sub org (DExecutor) and, by TExecutor, per contract as a whole (sub "*"):
	 * each level the weighted sum of its children, SLA contracts only (OLA contract BCTR9 left out).
	 */
	@Test
	public void j_scoreTree() throws Exception {
		exec("insert into ecf_contract (ctr_id, ctr_name, ctr_typ_cd, ctr_consumer, ctr_term, ctr_point) values ('BCTR9', 'OLA', 'C02002', 'BORG1', '2024', '{\"weight\":1}')");
		try {
			new DExecutor("SLA").calculate(S, E, BatchEnv.prop(), "2024");
			new TExecutor("SLA").calculate(S, E, BatchEnv.prop(), "2024");
		} finally {
			exec("delete from ecf_contract where ctr_id = 'BCTR9'");
		}
		assertEquals("BORG1|BD11|BIND1|2|3", rows("select das_id, sub_id, ind_id, s01, s03 from edm_dash_SLA_sub where ind_id = 'BIND1'"));
		assertEquals("BD11|CTR|66.67|-1\nBD11|IND|66.67|6.667\nBD11|SVC|66.67|6.667\nBD11|SVG|66.67|6.667\n*|CTR|66.67|-1\n*|IND|66.67|6.667\n*|SVC|66.67|6.667\n*|SVG|66.67|6.667",
				rows("select sub_id, typ_cd, round(score, 2), score_weight from edm_total_SLA_sub order by sub_id desc, typ_cd"));
	}
}
