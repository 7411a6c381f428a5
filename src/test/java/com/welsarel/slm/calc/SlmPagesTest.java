package com.welsarel.slm.calc;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.TreeItem;
import org.lorberen.lang.TreeRoot;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;
import static org.lorberen.slim.config.TestEnv.exec;

import com.welsarel.efc.Catalogs;
import com.welsarel.efc.ICE;

/**
 * The SLM pages behind the licence on the batch module's contract BCTR1 (BORG1, indicator
 * BIND1: on-time ratio) and the domain FDOM1, with sums of 2023 that each test adds and removes
 * again (the batch jobs own those tables).
 */
public class SlmPagesTest {

	@BeforeClass
	public static void licensed() throws Exception {
		TestEnv.licensed();
	}

	static Propagator2.Item item(Propagator2 p, String id) {
		return (Propagator2.Item)p.getChild(id);
	}

	/** Summaries weight the children's values; trends do so month by month; grades come from the point. */
	@Test
	public void summariesAndTrendsPropagateWeightedValues() throws Exception {
		String ins = "insert into edm_dash_SLA (mon, dt, das_id, ind_id, s01, s03) values ";
		exec(ins + "('202303', '20230301', 'BORG1', 'BIND1', 3, 4)", ins + "('202304', '20230401', 'BORG1', 'BIND1', 1, 4)",
				ins + "('202304', '20230402', 'BORG1', 'BIND2', 2, 0)",
				"insert into edm_dash_SLA_sub (mon, das_id, sub_id, ind_id, s01, s03) values ('202303', 'BORG1', 'BD11', 'BIND1', 1, 2)");
		try {
			// ratio of the sums: 4 of 8 on time
			Propagator2 sla = new Slas("SLA").getSummary("Performance", "20230101", "20231231");
			assertEquals(50, sla.getValue(), 1e-9);
			assertEquals(50, item(sla, "BCTR1.BSVC1").getValue(), 1e-9);
			assertEquals("D", item(sla, "BCTR1.BIND1").getGrade());
			Propagator3 trend = new Slas("SLA").getTrend("Performance", "20230101", "20231231");
			assertEquals(75, trend.getValue(2), 1e-9);
			assertEquals(25, trend.getValue(3), 1e-9);
			assertEquals(-1, trend.getValue(4), 1e-9);
			// perspectives weigh 60 and 40: (50 * 60 + 2 * 40) / 100, BIND2 counting late closures
			assertEquals(30.8, new Domains().getSummary("Performance", "20230101", "20231231").getValue(), 1e-9);
			assertEquals(50, item(new Depts().getSummary("Performance", "20230101", "20231231"), "BD11").getValue(), 1e-9);
		} finally {
			exec("delete from edm_dash_SLA where mon like '2023%'", "delete from edm_dash_SLA_sub where mon like '2023%'");
		}
	}

	/** The UC trend: UC contracts only, valued from their own consumer's sums. */
	@Test
	public void ucTrendHoldsItsOwnContracts() throws Exception {
		exec("insert into ecf_contract (ctr_id, ctr_name, ctr_typ_cd, ctr_consumer, ctr_term, ctr_point) values ('TUC1', 'UC', 'C02003', 'TORG', '2023', '{\"weight\":1}')",
				"insert into ecf_ctr_svg (csg_ctr_id, csg_svg_id, csg_point) values ('TUC1', 'BSVG1', '{\"weight\":1}')",
				"insert into ecf_ctr_svc (csc_ctr_id, csc_svg_id, csc_svc_id, csc_point) values ('TUC1', 'BSVG1', 'BSVC1', '{\"weight\":1}')",
				"insert into ecf_ctr_ind (cid_ctr_id, cid_svg_id, cid_svc_id, cid_ind_id, cid_point) values ('TUC1', 'BSVG1', 'BSVC1', 'BIND1', '{\"weight\":1}')",
				"insert into edm_dash_SLA (mon, dt, das_id, ind_id, s01, s03) values ('202303', '20230301', 'TORG', 'BIND1', 1, 4)");
		try {
			Propagator3 trend = new Ucs().getTrend("Performance", "20230101", "20231231");
			assertNull(trend.getChild("BCTR1"));
			assertEquals(25, ((Propagator3.Item)trend.getChild("TUC1")).getValue(2), 1e-9);
		} finally {
			exec("delete from edm_dash_SLA where mon like '2023%'", "delete from ecf_ctr_ind where cid_ctr_id = 'TUC1'", "delete from ecf_ctr_svc where csc_ctr_id = 'TUC1'",
					"delete from ecf_ctr_svg where csg_ctr_id = 'TUC1'", "delete from ecf_contract where ctr_id = 'TUC1'");
		}
	}

	/** The indicator page: sums of the consumer in total, by quarter, by dataset member and month; source rows. */
	@Test
	public void indicatorSumsQuartersTrendAndSourceRows() throws Exception {
		String ins = "insert into edm_trend_BIND1 (dt, mon, s01, s03, das1, das2) values ";
		exec(ins + "('20230203', '202302', 1, 2, 'BORG1', 'BD11')", ins + "('20230510', '202305', 3, 3, 'BORG1', 'BD11')",
				"insert into edm_src_BIND1 (dt, mon, src_id, s01, das1) values ('20230510', '202305', 'T003', '1', 'BORG1')");
		try {
			IndicatorBean b = new IndicatorBean("BCTR1", "BIND1", "SLA");
			assertEquals("BORG1", b.dsi_id);
			b.summarize("20230101", "20231231");
			// the formula runs on the summed counts: 4 of 5, not the mean of 50 and 100
			assertEquals(80, b.total.calcValue(), 1e-9);
			assertEquals(50, b.quarters[0].calcValue(), 1e-9);
			assertEquals(100, b.quarters[1].calcValue(), 1e-9);
			assertFalse(b.quarters[2].isCalc());
			Calculator2 sum = b.getSummary("BDAS1", "20230101", "20231231");
			assertEquals(80, sum.getValue(), 1e-9);
			assertEquals(4, ((Calculator2.Item)sum.getChild("BORG1")).s01(), 1e-9);
			Calculator3 trend = b.getTrend(b.ind, "BDAS1", "20230101", "20231231");
			assertEquals(50, trend.getValue(1), 1e-9);
			assertEquals(100, trend.getValue(4), 1e-9);
			RecordSet rs = b.getListDAS(ICE.getInstance().lists().getUIList("FAC.List.Ticket"), "", "", "s01", "20230101", "20231231").getRecordSet();
			assertTrue(rs.next());
			assertEquals("Password", rs.get("tkt_title"));
			assertFalse(rs.next());
		} finally {
			exec("delete from edm_trend_BIND1 where mon like '2023%'", "delete from edm_src_BIND1 where mon like '2023%'");
		}
	}

	static String walk(TreeRoot root) {
		StringBuffer b = new StringBuffer();
		for( int i = 0; i < root.size(); i++ ) {
			TreeItem it = root.getChild(i);
			b.append(i > 0 ? "," : "").append(it.getDepth()).append(':').append(it.getID());
		}
		return b.toString();
	}

	@Test
	public void domainMapAndContractCatalogue() throws Exception {
		assertEquals("1:FPSP1,2:FPSP1.BIND1,1:FPSP2,2:FPSP2.BIND2", walk((TreeRoot)new DomainMaps().getMaps("FDOM1")));
		TreeRoot cat = (TreeRoot)new Catalogs().getContract("BCTR1");
		assertEquals("1:BCTR1.BSVG1,2:BCTR1.BSVC1,3:BCTR1.BSVC1.BIND1", walk(cat));
		assertEquals("1", cat.getChild(2).getObject().get("ind"));
	}
}
