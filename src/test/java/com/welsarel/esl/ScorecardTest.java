package com.welsarel.esl;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.slim.config.TestEnv;
import static org.lorberen.slim.config.TestEnv.exec;

/**
 * Behind the licence: the yearly scorecards BSLA1 and BOPM1 of the batch module with a month
 * and a day score the test adds and removes again.
 */
public class ScorecardTest {

	@BeforeClass
	public static void licensed() throws Exception {
		TestEnv.licensed();
	}

	/** Leaves take their stored score, graded anew by their point; parents the weighted mean. */
	@Test
	public void scorecardsGradeAndPropagateTheScores() throws Exception {
		exec("insert into edm_sum_SLA (mon, das1, das2, ind_id, s01, s03, cnt, score, score_cvrt, grade) values ('202403', 'BORG1', '*', 'BIND1', 3, 4, 4, 75, 75, 'X')",
				"insert into edm_sumday_OPM (dt, das1, das2, ind_id, score, grade) values ('20240315', 'BORG1', '*', 'BIND1', 96, 'X')");
		try {
			Propagator4 sla = new SLA().getSummary("M", "20240315");
			Propagator4.Item ind = (Propagator4.Item)sla.getChild("BSLA1.*.BIND1");
			assertEquals(75, ind.getValue(), 1e-9);
			assertEquals("D", ind.getGrade());
			assertEquals(3, ind.value.s01, 1e-9);
			assertEquals(75, sla.getValue(), 1e-9);
			assertEquals("D", ((Propagator4.Item)sla.getChild("BSLA1.FG1")).getGrade());
			// a day without a score leaves the tree without values
			assertEquals(-1, new SLA().getSummary("D", "20240315").getValue(), 1e-9);
			Propagator4 opm = new OPM().getSummary("D", "20240315");
			assertEquals(96, opm.getValue(), 1e-9);
			assertEquals("S", ((Propagator4.Item)opm.getChild("BOPM1")).getGrade());
		} finally {
			exec("delete from edm_sum_SLA where mon = '202403'", "delete from edm_sumday_OPM where dt = '20240315'");
		}
	}
}
