/*
 * Builds a small service tree (FG0 > FG01 > FS1, FS2) and KPI trend rows, then checks the sums
 * that KpiHome's queries return for 2023. The checks run by top group and perspective, by
 * organisation, by service and for the extra per-service KPI. row scans a result for one d1/d2
 * pair and flattens three sum columns. Each query is run again for every lookup, because row uses
 * up the record set. The 2022 trend row lies outside sdate to edate, so it must not appear in any
 * sum. The finally block deletes everything added, matching the FS and FG0 id prefixes.
 */
package com.welsarel.kpi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;
import static org.lorberen.slim.config.TestEnv.exec;

/**
 * The KPI sums by top service group and perspective (X10) or organisation, and by service,
 * on a service tree FG0 > FG01 > FS1, FS2 and trend rows of 2023 that the test adds and removes.
 */
public class KpiHomeTest {

	/** The row whose first two columns are d1 and d2, as "s01_k1|s03_k1|s01_k2". */
	static String row(RecordSet rs, String d1, String d2) {
		// row consumes the record set and returns null when no row matches the pair.
		while( rs.next() ) {
			if( rs.get("d1_id").equals(d1) && rs.get("d2_id").equals(d2) ) {
				return rs.get("s01_k1") + "|" + rs.get("s03_k1") + "|" + rs.get("s01_k2");
			}
		}
		return null;
	}

	@Test
	public void kpisSumTheTrendsOfTheServicesOfEachGroup() throws Exception {
		// init must run before the exec calls and the KpiHome queries.
		TestEnv.init();
		String t1 = "insert into ekp_trend_KPI001 (dt, svc_id, das01, das02, s01, s03, cnt) values ";
		exec("insert into ecf_bizsvcgroup (bsg_id, bsg_name, bsg_order) values ('FG0', 'Desk', 1)",
				"insert into ecf_bizsvcgroup (bsg_id, bsg_name, bsg_pid, bsg_order) values ('FG01', 'Desk IT', 'FG0', 1)",
				"insert into ecf_bizservice (bsc_id, bsc_name, bsc_bsg_id, bsc_order) values ('FS1', 'Mail', 'FG01', 1)",
				"insert into ecf_bizservice (bsc_id, bsc_name, bsc_bsg_id, bsc_order) values ('FS2', 'Print', 'FG01', 2)",
				t1 + "('20230105', 'FS1', 'ORG1', 'X1001', 9, 9, 4)", t1 + "('20230210', 'FS2', 'ORG1', 'X1001', 1, 1, 1)",
				t1 + "('20220105', 'FS1', 'ORG1', 'X1001', 9, 9, 9)",
				"insert into ekp_trend_KPI002 (dt, svc_id, das01, das02, s01) values ('20230105', 'FS1', 'ORG1', 'X1001', 5)",
				"insert into ekp_kpi_bizsvc (kps_id, kps_kpi_id, kps_svc_id, kps_name) values ('FKPS1', 'KPI003', 'FS1', 'Mail in 8 hours')",
				"insert into ekp_trend_kpietc (kps_id, dt, das01, s01, s02) values ('FKPS1', '20230105', 'ORG1', 2, 1)");
		try {
			Data d = new Data();
			d.put("sdate", "20230101");
			d.put("edate", "20231231");
			KpiHome home = new KpiHome();
			// 9 (FS1, January) plus 1 (FS2, February) makes 10. The 2022 row with 9 is left out,
			// and s01_k2 is the 5 from KPI002.
			assertEquals("10|10|5", row(home.getBscKpi(d).getRecordSet(), "X1001", "FG0"));
			// X1002 has no trend rows, but its row still exists, with empty sums.
			assertEquals("||", row(home.getBscKpi(d).getRecordSet(), "X1002", "FG0"));
			assertEquals("10|10|5", row(home.getCompanyKpi(d).getRecordSet(), "ORG1", "FG0"));
			d.put("bsg_pid", "FG0");
			d.put("das_id", "X1001");
			// Under FG0 for X1001, FS2 has only its February row, 1|1, and no KPI002 value.
			assertEquals("1|1|", row(home.getBscDetailKpi(d).getRecordSet(), "FG01", "FS2"));
			d.put("das_id", "ORG1");
			// For ORG1, FS1 sums its January 2023 KPI001 row (9|9) and its KPI002 row (5).
			assertEquals("9|9|5", row(home.getCompanyDetailKpi(d).getRecordSet(), "FG01", "FS1"));
			d.put("svc_id", "FS1");
			RecordSet rs = home.getKpiEtc(d).getRecordSet();
			assertTrue(rs.next());
			assertEquals("Mail in 8 hours|Mail|Head office|2", rs.get("kps_name") + "|" + rs.get("bsc_name") + "|" + rs.get("das_name") + "|" + rs.get("s01"));
			// 4 of 5 is 80 percent, shown with 2 decimals. A zero denominator gives "" instead of
			// a rate.
			assertEquals("80.00", KpiUtil.getRate("4", "5", 2));
			assertEquals("", KpiUtil.getRate("4", "0", 2));
		} finally {
			exec("delete from ekp_trend_KPI001 where svc_id like 'FS%'", "delete from ekp_trend_KPI002 where svc_id like 'FS%'",
					"delete from ekp_trend_kpietc where kps_id = 'FKPS1'", "delete from ekp_kpi_bizsvc where kps_id = 'FKPS1'",
					"delete from ecf_bizservice where bsc_id like 'FS%'", "delete from ecf_bizsvcgroup where bsg_id like 'FG0%'");
		}
	}
}
