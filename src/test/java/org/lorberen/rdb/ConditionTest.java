/*
 * Checks how Condition builds a SQL fragment and the matching list of bind values from its add
 * methods, skipping terms whose value is empty unless told otherwise.
 */
package org.lorberen.rdb;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConditionTest {

	@Test
	public void whereOrAndAndEmptyValuesSkipped() {
		// false starts the fragment with " where" and true with " and"; later terms join with "
		// and".
		Condition c = new Condition(false);
		assertEquals("", c.getSQLString());
		assertFalse(c.hasCondition());
		c.add("a", "1");
		c.add("b", "");
		c.add("c", null);
		// The trailing true keeps the empty value, so d = ? binds "".
		c.add("d", "", true);
		assertEquals(" where a = ? and d = ?", c.getSQLString());
		assertArrayEquals(new String[] { "1", "" }, c.getValues());

		Condition t = new Condition(true);
		t.add("a", "1");
		assertEquals(" and a = ?", t.getSQLString());
	}

	@Test
	public void likeBetweenInStatements() {
		Condition c = new Condition(true);
		c.addLike("n", "ab");
		// A value without % is wrapped as %ab%; one with % is bound as given.
		c.addLike("m", "ab%");
		c.addLike("x", "");
		c.addBetween("d", "20240101", "20240131");
		// An empty lower bound turns between into <=.
		c.addBetween("e", "", "9");
		// The extra strings are appended to the bounds: 1 + 000000 and 2 + 235959.
		c.addBetween("f", "1", "2", "000000", "235959");
		c.addBetween("", "1", "2");
		// Empty items are dropped from the in list, and an empty array adds nothing.
		c.addIn("k", new String[] { "p", "", "q" });
		c.addIn("z", new String[0]);
		c.addStatement("", "b.org_id in ('*', ?)", "O1");
		// An empty value drops the statement.
		c.addStatement("s", " > ?", "");
		c.addStatements("", "(t like ? or u like ?)", new String[] { "%w%", "%w%" });
		assertEquals(" and n like ? and m like ? and d between ? and ? and e <= ? and f between ? and ?"
				+ " and k in (?, ?) and b.org_id in ('*', ?) and (t like ? or u like ?)", c.getSQLString());
		assertArrayEquals(new String[] { "%ab%", "ab%", "20240101", "20240131", "9", "1000000", "2235959",
				"p", "q", "O1", "%w%", "%w%" }, c.getValues());
	}
}
