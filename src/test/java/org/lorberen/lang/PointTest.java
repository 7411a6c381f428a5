/*
 * Checks Point, built from a JSON string of grade thresholds, goal, minimum, weight and a
 * conversion table. getGrade maps a value to S, A, B, C or D, higher-is-better by default and
 * lower-is-better when direct is 1. convertValue maps that grade to a table entry. warn and
 * violate compare with the goal and the minimum. getString writes the JSON back.
 */
package org.lorberen.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class PointTest {

	/**
	 * Higher is better: S from 99, A from 98, B from 97, C from 95, with cvrt giving 100, 90, 80,
	 * 70 and 60 for S to D.
	 */
	static final String HIGH = "{\"weight\":30,\"goal\":\"99\",\"min\":95,\"s\":99,\"a\":98,\"b\":97,\"c\":95,"
			+ "\"cvrt\":[100,90,80,70,60]}";

	@Test
	public void gradesFollowDirection() {
		Point p = new Point(HIGH);
		assertEquals("S", p.getGrade(99));
		// 98.5 reaches A's 98 but not S's 99, so A; a negative value has no grade.
		assertEquals("A", p.getGrade(98.5));
		assertEquals("D", p.getGrade(10));
		assertEquals("", p.getGrade(-1));
		assertEquals(97, p.getGradeValue("b"), 0);

		Point low = new Point("{\"direct\":1,\"s\":0,\"a\":2,\"b\":5,\"c\":10,\"goal\":2,\"min\":5}");
		assertEquals("S", low.getGrade(0));
		// With direct 1, 3 is above A's 2 but within B's 5, so B; 11 is past C's 10, so D.
		assertEquals("B", low.getGrade(3));
		assertEquals("D", low.getGrade(11));
		String[] g = Point.getGrades();
		assertEquals("D", g[g.length - 1]);
	}

	@Test
	public void conversionUsesGradeTableElseKeepsValue() {
		Point p = new Point(HIGH);
		assertEquals(100, p.convertValue(99.5), 0);
		// 96 grades C, the fourth entry, 70; 50 grades D, the last entry, 60; -1 stays -1.
		assertEquals(70, p.convertValue(96), 0);
		assertEquals(60, p.convertValue(50), 0);
		assertEquals(-1, p.convertValue(-1), 0);
		// With no table the value passes through unchanged.
		assertEquals(87.5, new Point().convertValue(87.5), 0);
	}

	@Test
	public void warnBelowGoalViolateBelowMin() {
		Point p = new Point(HIGH);
		assertFalse(p.warn(99) || p.violate(99));
		// 96 is below the goal 99 but not below the minimum 95, so it only warns; 94 only
		// violates, 95 does neither, and -1 is ignored.
		assertTrue(p.warn(96) && !p.violate(96));
		assertTrue(p.violate(94) && !p.warn(94));
		assertFalse(p.violate(95));
		assertFalse(p.violate(-1));

		Point low = new Point("{\"direct\":1,\"goal\":2,\"min\":5}");
		// Lower is better here, so 3 above the goal 2 warns and 6 above the minimum 5 violates.
		assertTrue(low.warn(3));
		assertTrue(low.violate(6));
		assertFalse(low.warn(1) || low.violate(1));
	}

	@Test
	public void jsonRoundTrip() {
		Point p = new Point(new Point(HIGH).getString());
		assertEquals(30, p.weight, 0);
		assertEquals(99, p.getGoal().goal, 0);
		assertEquals(95, p.getGoal().min, 0);
		// HIGH sets no base, so it comes back as getBasePoint.
		assertEquals(Point.getBasePoint(), p.getGoal().base, 0);
		assertEquals(80, p.cvrt.value(2), 0);
		assertEquals(98, p.getGradeValue("A"), 0);
		// Text that is not JSON leaves cvrt null.
		assertNull(new Point("not json").cvrt);
	}
}
