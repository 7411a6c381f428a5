package com.welsarel.efc;

import static com.welsarel.ecc.BatchEnv.exec;
import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

import com.sun.net.httpserver.HttpServer;
import com.welsarel.ecc.BatchEnv;

/**
 * The DIP pipes as ICE loads them once licensed: BDIP1 Db2Db from the e-HR stand-in into
 * ecf_org, BDIP2 Db2Entity into entity B91, BDIP3 CallFile to a local HTTP endpoint. The
 * datasources and the call target are pointed at the test's databases and endpoint first.
 */
public class DipsTest {

	static HttpServer http;
	static int hits;
	static boolean licensed;

	@BeforeClass
	public static void setUp() throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/call", ex -> {
			hits++;
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		http.start();
		exec("update ecc_datasource set dsr_config = '" + source(TestEnv.URL, "egene") + "' where dsr_id = 'BDS2'");
		exec("update ecc_datasource set dsr_config = '" + source(BatchEnv.EHR_URL, "ehr") + "' where dsr_id = 'BDS3'");
		exec("update ecc_dip set dip_callfile = 'http://localhost:" + http.getAddress().getPort() + "/call' where dip_id = 'BDIP3'");
		licensed = TestEnv.setLicensed(true);
		ICE ice = ICE.getInstance();
		ice.map().reloadData(ICE.ENT_DATASOURCE);
		ice.resetDips();
	}

	static String source(String url, String user) {
		return "{\"driver\":\"ora2h2.Driver\",\"url\":\"" + url + "\",\"user\":\"" + user + "\",\"passwd\":\"" + user + "\"}";
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.setLicensed(licensed);
		http.stop(0);
	}

	@Test
	public void pipesCopyRowsAndCallTheTarget() throws Exception {
		Dips dips = ICE.getInstance().dips();
		dips.getDip("BDIP1").collect();
		dips.getDip("BDIP2").collect();
		// A test run of the call pipe only names its target.
		assertTrue(dips.getDip("BDIP3").simulate().contains("/call (not called"));
		assertEquals(0, hits);
		dips.getDip("BDIP3").collect();
		assertEquals("67000000|본사|____본사\nBH10|운영팀|____운영\nBH11|개발팀|____개발",
				rows("select org_id, org_name, org_label from ecf_org where org_id in ('67000000', 'BH10', 'BH11') order by org_id"));
		assertEquals("67000000|본사|회사\nBH10|운영팀|팀\nBH11|개발팀|팀",
				rows("select rdm_id, rdm_name, rdc_type from ecc_raw_hr, ecc_raw_hr_c where rdc_rdm_id = rdm_id order by rdm_id"));
		assertEquals(1, hits);
		assertEquals("BDIP1|S\nBDIP2|S\nBDIP3|S", rows("select distinct src_id, stat from elg_batchlog where type = 'DIP' and src_id like 'BDIP%' order by src_id"));
	}

	/** A run over existing rows updates them by key (a key mapped with is_update too stays in the where clause). */
	@Test
	public void db2DbUpdatesByKey() throws Exception {
		Dips dips = ICE.getInstance().dips();
		dips.getDip("BDIP1").collect();
		exec("update ecf_org set org_name = 'old', org_label = 'old' where org_id = 'BH10'");
		String log = dips.getDip("BDIP1").collect();
		assertEquals("운영팀|____운영", rows("select org_name, org_label from ecf_org where org_id = 'BH10'"));
		assertEquals(true, log.contains("Result Count : 3 [S:3,E:0]"));
	}
}
