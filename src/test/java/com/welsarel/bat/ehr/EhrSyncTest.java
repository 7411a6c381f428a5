package com.welsarel.bat.ehr;

import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.welsarel.ecc.BatchEnv;

/**
 * e-HR requests R0002.. (above the local R0001) on the seeds: A1 received then completed, an
 * unknown service, a status without a task, the deletion of A9; R0000 waits for a retry.
 */
public class EhrSyncTest {

	@Test
	public void copiesNewRequestsAndMapsThemToTickets() throws Exception {
		EhrSync.main(new String[] { BatchEnv.conf() });
		assertEquals("R0002|1\nR0003|2\nR0004|999\nR0005|999\nR0006|9",
				rows("select req_id, req_appl_type from dehr_req_status where req_id > 'R0001' order by req_id"));
		// inserted on 접수, then updated and closed on 완료; assigned to the actor of 67000000
		assertEquals("BSVC1|BTAS9|S9|C1|20240503100000|BE001|BORG1|BD11",
				rows("select srm_svc_id, srm_tas_id, srm_sta_cd, srm_clo_cd, srm_clo_dttm, srm_ass_emp_id, srm_req_org_id, srm_req_dpt_id from eso_srm where srm_ehr_id = 'A1'"));
		assertEquals("0", rows("select count(*) from eso_srm where srm_ehr_id in ('A2', 'A3', 'A9')"));
	}

	@Test
	public void retriesRequestsMarkedForRetry() throws Exception {
		EhrSyncRetry.main(new String[] { BatchEnv.conf() });
		assertEquals("1", rows("select req_appl_type from dehr_req_status where req_id = 'R0000'"));
		assertEquals("BTAS1|S1|BCAT1", rows("select srm_tas_id, srm_sta_cd, srm_cat_cd from eso_srm where srm_ehr_id = 'A0'"));
	}
}
