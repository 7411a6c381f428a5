/*
 * Exercises four small expression readers: FormulaParser conditions on Data, value rules that Dip
 * builds from JSON, Args placeholders read from a Box, a session or today's date, and Filters
 * configs. check() parses a new formula each call and evaluates it against the map, and rule()
 * parses its JSON text before Dip.getRule builds the rule. None of the tests share state.
 */
package com.welsarel.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.servlet.Box;
import org.lorberen.util.SHA;
import org.springframework.mock.web.MockHttpSession;

import com.welsarel.ecc.Dip;
import com.welsarel.util.filter.Filters;
import com.welsarel.util.formula.FormulaParser;
import com.welsarel.util.formula.Function;

/**
 * The small expression languages: formulas (util.formula), value rules (util.rule, as Dip builds
 * them), Args and filter configs.
 */
public class ExpressionsTest {

	static boolean check(String formula, Data d) {
		return new FormulaParser().parse(formula).check(d);
	}

	@Test
	public void formulasCompareNumbersCombineGroupsAndCallFunctions() {
		Data d = new Data();
		d.put("hr", "3");
		d.put("a", "10");
		d.put("b", "9");
		assertTrue(check("(#{hr}>0)", d));
		assertFalse(check("(#{hr}>5)", d));
		// Numeric text compares as numbers: 10 > 9.
		assertTrue(check("(#{a}>#{b})", d));
		// The ! negates the whole comparison 10 > 9, so the result is false.
		assertFalse(check("(!#{a}>#{b})", d));
		assertFalse(check("((#{hr}>0)&&(#{a}<#{b}))", d));
		assertTrue(check("((#{hr}>0)||(#{a}<#{b}))", d));
		// Extra parentheses, or none, around a single comparison.
		assertTrue(check("((#{hr}>0))", d));
		assertTrue(check("#{hr}>0", d));
		// Functions are written F$name(...) inside a formula.
		assertTrue(check("(F$plus(#{a},#{b})>=19)", d));
		// nvl turns the absent key into 0.
		assertTrue(check("(F$nvl(#{missing},0)==0)", d));
		// decode compares hr = 3 with 3 and returns 1.
		assertTrue(check("(F$decode(#{hr},3,1,0)==1)", d));
		// Without the F$ prefix, Function.value evaluates the call directly and returns a Double:
		// 10 - 9 = 1.
		assertEquals(Double.valueOf(1), Function.value("minus(#{a},#{b})", d));
		// An unknown function yields an empty string rather than an exception.
		assertEquals("", Function.value("nosuch(#{a})", d));
	}

	/**
	 * Dip.getRule returns null for an unknown type (see the last check of rulesRenderValues), so
	 * this helper is only given known types.
	 */
	static String rule(String json, Object v) {
		return Dip.getRule((JSONObject)JSONValue.parse(json)).value(v);
	}

	@Test
	public void rulesRenderValues() {
		// The args "5,0" pad "42" on the left to five characters with '0'.
		assertEquals("00042", rule("{\"type\":\"String.lpad\",\"args\":\"5,0\"}", "42"));
		assertEquals("42__", rule("{\"type\":\"String.rpad\",\"args\":\"4,_\"}", "42"));
		// The args "2,5" take zero-based positions 2 to 4 of "abcdefg".
		assertEquals("cde", rule("{\"type\":\"String.substr\",\"args\":\"2,5\"}", "abcdefg"));
		assertEquals(SHA.encrypt("pw"), rule("{\"type\":\"String.encrypt\"}", "pw"));
		// A null value renders as an empty string.
		assertEquals("", rule("{\"type\":\"String.lpad\",\"args\":\"5,0\"}", null));
		assertNull(Dip.getRule((JSONObject)JSONValue.parse("{\"type\":\"no.such\"}")));
	}

	@Test
	public void argsReadBoxSessionDateOrText() {
		Box box = new Box();
		box.put("name", "kim");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("lang", "en");
		assertEquals("kim", Args.createArgs("a", "${box.name}").value(box, session));
		assertEquals("en", Args.createArgs("a", "${Session.lang}").value(box, session));
		assertEquals("plain", Args.createArgs("a", "plain").value(box, session));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		// "day:1" steps back one day, and the result is formatted as yyyyMMdd.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()),
				Args.createArgs("a", "${date.day:1:s:dt}").value(box, session));
		// Without a position the unit's start is taken: the first day of last month.
		cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DATE, 1);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()), Args.createArgs("a", "${date.month:1}").value(box, session));
	}

	@Test
	public void filtersNeedAJspTypeAndPage() {
		// The nested def_val config is checked on its own by validDefValue.
		Filters f = new Filters("{\"type\":\"jsp\",\"jsp\":\"/f.jsp\",\"def_val\":{\"type\":\"jsp\",\"jsp\":\"/d.jsp\"}}");
		assertTrue(f.valid());
		assertTrue(f.validDefValue());
		assertFalse(new Filters("{\"type\":\"jsp\"}").valid());
		// A "list" type is refused even though a jsp page is given.
		assertFalse(new Filters("{\"type\":\"list\",\"jsp\":\"/f.jsp\"}").valid());
		// Text that is not JSON gives false instead of throwing.
		assertFalse(new Filters("not json").validDefValue());
	}
}
