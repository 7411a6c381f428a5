package ora2h2;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rewrites one statement for Driver (see there for the list). Tokens are Strings; a parenthesised
 * group is an ArrayList that starts with "(" and ends with ")", so each level sees its subqueries
 * as single elements and is rewritten after them. "?" becomes "?1", "?2"... in text order, so a
 * rewrite may move or repeat a parameter; "--" comments are dropped; SECOND, a column name here,
 * is quoted, as H2 reads "expr second" as an interval even with NON_KEYWORDS. Unchanged SQL is
 * returned as given.
 */
class Rewriter {

	private static final String[] CLAUSES = {"FROM", "WHERE", "START", "CONNECT", "GROUP", "HAVING", "ORDER"};

	private int params, ctes;
	private boolean changed, broken;

	static String rewrite(String sql) {
		if (sql == null) return null;
		Rewriter r = new Rewriter();
		int[] pos = {0};
		ArrayList l = r.parse(sql, pos, false);
		if (r.broken) return sql;
		l = r.level(l);
		return r.changed ? flat(l, new StringBuilder()).toString() : sql;
	}

	/** sql with each ?n replaced by the literal of values[n]. */
	static String inline(String sql, Map values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0, n = sql.length(); i < n;) {
			char c = sql.charAt(i);
			int j = i + 1;
			if (c == '\'') {
				while (j < n && (sql.charAt(j) != c || j + 1 < n && sql.charAt(j + 1) == c && ++j > 0)) j++;
				b.append(sql, i, j = Math.min(j + 1, n));
			} else if (c == '?' && j < n && Character.isDigit(sql.charAt(j))) {
				while (j < n && Character.isDigit(sql.charAt(j))) j++;
				Object v = values.get(Integer.valueOf(sql.substring(i + 1, j)));
				if (v == null) b.append("NULL");
				else if (v instanceof BigDecimal) b.append(((BigDecimal) v).toPlainString());
				else if (v instanceof Number || v instanceof Boolean) b.append(v);
				else if (v instanceof Timestamp) b.append("TIMESTAMP '").append(v).append('\'');
				else if (v instanceof java.sql.Date) b.append("DATE '").append(v).append('\'');
				else b.append('\'').append(v.toString().replace("'", "''")).append('\'');
			} else b.append(c);
			i = j;
		}
		return b.toString();
	}

	private ArrayList parse(String s, int[] p, boolean group) {
		ArrayList l = new ArrayList();
		if (group) l.add("(");
		int n = s.length();
		while (p[0] < n) {
			int i = p[0], j = i + 1;
			char c = s.charAt(i);
			String t;
			if (s.startsWith("(+)", i)) { t = "(+)"; j = i + 3; }
			else if (c == '(') { p[0] = j; l.add(parse(s, p, true)); continue; }
			else if (c == ')') { p[0] = j; broken |= !group; l.add(")"); return l; }
			else if (Character.isWhitespace(c)) {
				while (j < n && Character.isWhitespace(s.charAt(j))) j++;
				t = s.substring(i, j);
			} else if (s.startsWith("--", i)) {
				j = s.indexOf('\n', i);
				if (j < 0) j = n;
				t = " ";
			} else if (s.startsWith("/*", i)) {
				j = s.indexOf("*/", i + 2);
				j = j < 0 ? n : j + 2;
				t = s.substring(i, j);
			} else if (c == '\'' || c == '"') {
				while (j < n && (s.charAt(j) != c || j + 1 < n && s.charAt(j + 1) == c && ++j > 0)) j++;
				t = s.substring(i, j = Math.min(j + 1, n));
			} else if (wordChar(c)) {
				while (j < n && wordChar(s.charAt(j))) j++;
				t = s.substring(i, j);
				if (t.equalsIgnoreCase("SECOND")) {
					t = "\"SECOND\"";
					changed = true;
				}
			} else if (c == '?') {
				while (j < n && Character.isDigit(s.charAt(j))) j++;
				t = j > i + 1 ? s.substring(i, j) : "?" + (++params);
			}
			else t = String.valueOf(c);
			l.add(t);
			p[0] = j;
		}
		broken |= group;
		return l;
	}

	/** Rewrites the groups of l, then l itself. */
	private ArrayList level(ArrayList l) {
		for (int i = 0; i < l.size(); i++)
			if (l.get(i) instanceof ArrayList) {
				ArrayList g = (ArrayList) l.get(i);
				ArrayList in = level(new ArrayList(inner(g)));
				in.add(0, "(");
				in.add(")");
				l.set(i, in);
			}
		rename(l);
		minus(l);
		int e = l.size();
		boolean set = false;
		for (int i = 0; i < l.size(); i++) set |= is(l.get(i), "UNION") || is(l.get(i), "MINUS") || is(l.get(i), "INTERSECT");
		for (int i = l.size() - 1; i >= 0; i--) {
			if (is(l.get(i), "UNION") || is(l.get(i), "MINUS") || is(l.get(i), "INTERSECT")) e = i;
			if (!is(l.get(i), "SELECT")) continue;
			ArrayList b = new ArrayList(l.subList(i, e));
			if (!set) order(b);
			if (b.contains("(+)")) b = joins(b);
			if (clauses(b)[3] > 0) b = tree(b);
			l.subList(i, e).clear();
			l.addAll(i, b);
			e = i;
		}
		return l;
	}

	/** TRUNC(date, 'IW') becomes ORA_TRUNC; TO_CHAR(date, 'DY') becomes ORA_DY (Korean day names). */
	private void rename(List l) {
		for (int i = 0; i + 1 < l.size(); i++) {
			if (!(l.get(i + 1) instanceof ArrayList)) continue;
			List a = split(inner((List) l.get(i + 1)), ",");
			if (a.size() != 2 || ((List) a.get(1)).size() != 1 || !((List) a.get(1)).get(0).toString().startsWith("'")) continue;
			if (is(l.get(i), "TRUNC") && is(((List) a.get(1)).get(0), "'IW'")) l.set(i, "ORA_TRUNC");
			else if (is(l.get(i), "TO_CHAR") && is(((List) a.get(1)).get(0), "'DY'")) l.set(i, "ORA_DY");
			else continue;
			changed = true;
		}
	}

	/** date - date, a number of days in Oracle, becomes ORA_DAYS(date, date). */
	private void minus(List l) {
		for (int i = 0; i < l.size(); i++) {
			if (!"-".equals(l.get(i))) continue;
			int b = prev(l, i), a = b, c = next(l, i), d = c;
			if (b < 0 || c >= l.size()) continue;
			if (l.get(b) instanceof ArrayList && b > 0 && word(l.get(b - 1))) a = b - 1;
			else if (word(l.get(b)) && ".".equals(get(l, b - 1))) a = b - 2;
			if (word(l.get(c)) && get(l, c + 1) instanceof ArrayList) d = c + 1;
			else if (word(l.get(c)) && ".".equals(get(l, c + 1))) d = c + 2;
			if (a < 0 || d >= l.size() || !date(l.subList(a, b + 1)) || !date(l.subList(c, d + 1))) continue;
			ArrayList g = new ArrayList(l.subList(a, b + 1));
			g.add(0, "(");
			g.add(", ");
			g.addAll(l.subList(c, d + 1));
			g.add(")");
			l.subList(a, d + 1).clear();
			l.add(a, g);
			l.add(a, "ORA_DAYS");
			changed = true;
			i = a;
		}
	}

	/** Whether an operand is a date: SYSDATE, a column named *DATE*, a date function, or a group starting with one. */
	private static boolean date(List o) {
		Object f = o.get(0);
		if (f instanceof ArrayList) {
			List in = inner((List) f);
			int c = next(in, -1), d = c;
			if (c >= in.size()) return false;
			if (word(in.get(c)) && get(in, c + 1) instanceof ArrayList) d = c + 1;
			return date(in.subList(c, d + 1));
		}
		String w = o.get(o.size() - 1).toString().toUpperCase();
		if (o.size() == 2 && o.get(1) instanceof ArrayList)
			return Arrays.asList("TO_DATE", "ORA_TRUNC", "ADD_MONTHS").contains(f.toString().toUpperCase());
		return word(f) && w.contains("DATE");
	}

	/**
	 * In ORDER BY, the bare name of a select-list column t.name becomes t.name, as Oracle reads it;
	 * H2 finds it ambiguous when two tables have it (order by to_number(id) in pvoc). A select-list
	 * alias inside a call (order by to_number(que_id) in pvoc) becomes its expression, since H2
	 * reads an alias only bare.
	 */
	private void order(List b) {
		int[] at = clauses(b);
		if (at[0] < 0 || at[6] < 0) return;
		HashMap cols = new HashMap(), aliases = new HashMap();
		for (Iterator it = split(b.subList(1, at[0]), ",").iterator(); it.hasNext();) {
			List item = (List) it.next();
			if (item.size() == 3 && ".".equals(item.get(1)) && word(item.get(2))) cols.put(item.get(2).toString().toUpperCase(), item);
			int last = item.size() - 1, p = prev(item, last);
			if (p < 0 || !word(item.get(last)) || ".".equals(item.get(p)) || is(item.get(0), "DISTINCT")) continue;
			int x = is(item.get(p), "AS") ? prev(item, p) : p;
			if (x >= 0) aliases.put(item.get(last).toString().toUpperCase(), new ArrayList(item.subList(0, x + 1)));
		}
		List o = b.subList(at[6], end(at, at[6], b.size()));
		if (!cols.isEmpty()) qualify(o, cols);
		if (!aliases.isEmpty()) for (int i = 0; i < o.size(); i++) if (o.get(i) instanceof ArrayList) qualify((List) o.get(i), aliases);
	}

	private void qualify(List l, Map cols) {
		for (int i = 0; i < l.size(); i++) {
			Object e = l.get(i);
			if (e instanceof ArrayList) qualify((List) e, cols);
			List t = word(e) ? (List) cols.get(e.toString().toUpperCase()) : null;
			if (t == null || ".".equals(get(l, i - 1)) || ".".equals(get(l, i + 1))) continue;
			l.remove(i);
			l.addAll(i, t);
			changed = true;
		}
	}

	/** FROM a, b WHERE a.x = b.y(+) becomes FROM a LEFT JOIN b ON a.x = b.y (the other items joined by CROSS JOIN). */
	private ArrayList joins(ArrayList b) {
		int[] at = clauses(b);
		int f = at[0], w = at[1];
		if (f < 0 || w < 0) return b;
		int whereEnd = end(at, w, b.size());
		List items = split(b.subList(f + 1, w), ","), conds = split(b.subList(w + 1, whereEnd), "AND");
		if (conds == null) return b;
		HashMap on = new HashMap();
		ArrayList keep = new ArrayList(), plain = new ArrayList(), outer = new ArrayList();
		for (Iterator it = conds.iterator(); it.hasNext();) {
			List c = (List) it.next();
			int k = c.indexOf("(+)");
			if (k < 0) { keep.add(c); continue; }
			c.remove(k);
			int dot = prev(c, prev(c, k));
			if (dot < 1 || !".".equals(c.get(dot))) return b;
			String t = c.get(prev(c, dot)).toString().toUpperCase();
			if (!on.containsKey(t)) on.put(t, new ArrayList());
			((List) on.get(t)).add(c);
		}
		for (Iterator it = items.iterator(); it.hasNext();) {
			List item = (List) it.next();
			Object t = item.get(item.size() - 1);
			List c = word(t) ? (List) on.remove(t.toString().toUpperCase()) : null;
			if (c != null) {
				outer.add(" LEFT JOIN ");
				outer.addAll(item);
				outer.add(" ON ");
				outer.addAll(join(c, " AND "));
			} else {
				if (!plain.isEmpty()) plain.add(" CROSS JOIN ");
				plain.addAll(item);
			}
		}
		if (!on.isEmpty() || plain.isEmpty()) return b;
		ArrayList r = new ArrayList(b.subList(0, f + 1));
		r.add(" ");
		r.addAll(plain);
		r.addAll(outer);
		if (!keep.isEmpty()) r.add(" WHERE ");
		r.addAll(join(keep, " AND "));
		r.add(" ");
		r.addAll(b.subList(whereEnd, b.size()));
		changed = true;
		return r;
	}

	/**
	 * SELECT .. FROM src [WHERE w] [START WITH s] CONNECT BY c [ORDER SIBLINGS BY o] becomes a select
	 * from a recursive query over src that gives LEVEL, SYS_CONNECT_BY_PATH columns and the tree
	 * order; PRIOR columns are carried from the parent row, and LEVEL in c is the child's level.
	 * Without PRIOR it is the row generator (FROM DUAL CONNECT BY LEVEL <= n). w stays outside, as
	 * Oracle applies it after the walk.
	 */
	private ArrayList tree(ArrayList b) {
		int[] at = clauses(b);
		int f = at[0], c = at[3], o = at[6];
		if (f < 0) return b;
		List item = trim(b.subList(f + 1, end(at, f, b.size())));
		if (split(item, ",").size() != 1) return b;
		int li = item.size() - 1, pi = prev(item, li);
		Object last = item.get(li);
		String alias = null;
		List src = item;
		if (word(last) && pi >= 0 && !".".equals(item.get(pi))) {
			alias = (String) last;
			src = trim(item.subList(0, is(item.get(pi), "AS") ? pi : li));
		}
		String a = alias != null ? alias : word(last) && !is(last, "DUAL") ? (String) last : "ORA_A";
		String n = String.valueOf(++ctes);
		ArrayList cond = new ArrayList(trim(b.subList(next(b, next(b, c)), end(at, c, b.size())))), carry = new ArrayList();
		connect(cond, carry);
		boolean sib = o > 0 && is(b.get(next(b, o)), "SIBLINGS");
		StringBuilder order = new StringBuilder();
		if (sib) flat(trim(b.subList(next(b, next(b, next(b, o))), end(at, o, b.size()))), order);
		for (int i = 0; i < carry.size(); i++) order.append(order.length() > 0 ? ", " : "").append(carry.get(i));
		ArrayList head = new ArrayList(b.subList(0, f + 1)), paths = new ArrayList();
		paths(head, paths);
		StringBuilder q = new StringBuilder("(WITH RECURSIVE ORA_S").append(n).append(" AS (SELECT ").append(a)
				.append(".*, ROW_NUMBER() OVER (").append(order.length() > 0 ? "ORDER BY " : "").append(order).append(") ORA_RN FROM ");
		flat(src, q).append(' ').append(a).append("), ORA_H").append(n).append("(ORA_RN, LEVEL, ORA_K");
		for (int i = 1; i <= carry.size(); i++) q.append(", ORA_X").append(i);
		for (int i = 1; i <= paths.size(); i++) q.append(", ORA_P").append(i);
		for (int r = 0; r < 2; r++) {
			q.append(r == 0 ? ") AS (SELECT " : " UNION ALL SELECT ").append(a).append(".ORA_RN, ");
			q.append(r == 0 ? "1, " : "ORA_H.LEVEL + 1, ");
			String k = carry.isEmpty() ? "NULL" : "LPAD(" + a + ".ORA_RN, 10, '0')";
			q.append(r == 0 ? "CAST(" + k + " AS VARCHAR)" : "ORA_H.ORA_K || " + k);
			for (int i = 0; i < carry.size(); i++) q.append(", ").append(a).append('.').append(carry.get(i));
			for (int i = 0; i < paths.size(); i++) {
				List p = (List) paths.get(i);
				q.append(r == 0 ? ", CAST(" : ", ORA_H.ORA_P" + (i + 1) + " || ");
				flat(p.get(1), q).append(" || ");
				flat(p.get(0), q).append(r == 0 ? " AS VARCHAR(4000))" : "");
			}
			q.append(" FROM ORA_S").append(n).append(' ').append(a);
			if (r == 0 && at[2] > 0) flat(b.subList(next(b, at[2]) + 1, end(at, at[2], b.size())), q.append(" WHERE "));
			if (r == 1) flat(cond, q.append(", ORA_H").append(n).append(" ORA_H WHERE (")).append(") AND ORA_H.LEVEL < 10000");
		}
		q.append(") SELECT ").append(a).append(".*, ORA_H.LEVEL, ORA_H.ORA_K");
		for (int i = 1; i <= paths.size(); i++) q.append(", ORA_H.ORA_P").append(i);
		q.append(" FROM ORA_S").append(n).append(' ').append(a).append(", ORA_H").append(n).append(" ORA_H WHERE ").append(a)
				.append(".ORA_RN = ORA_H.ORA_RN ORDER BY ORA_H.ORA_K, ORA_H.LEVEL) ").append(a.equals("ORA_A") ? "" : a).append(' ');
		head.add(" ");
		head.add(q.toString());
		for (int k = 0; k < at.length; k++)
			if (at[k] > 0 && k != 0 && k != 2 && k != 3 && !(k == 6 && sib)) head.addAll(b.subList(at[k], end(at, at[k], b.size())));
		changed = true;
		return head;
	}

	/** In a CONNECT BY condition and its groups, PRIOR x becomes ORA_H.ORA_Xn (x added to carry) and LEVEL the child's level. */
	private static void connect(List l, List carry) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i) instanceof ArrayList) connect((List) l.get(i), carry);
			if (is(l.get(i), "LEVEL")) l.set(i, "(ORA_H.LEVEL + 1)");
			if (!is(l.get(i), "PRIOR")) continue;
			int k = next(l, i);
			if (".".equals(get(l, next(l, k)))) k = next(l, next(l, k));
			carry.add(l.get(k));
			l.subList(i, k + 1).clear();
			l.add(i, "ORA_H.ORA_X" + carry.size());
		}
	}

	/** Replaces SYS_CONNECT_BY_PATH(col, sep) in l and its groups by ORA_Pn, collecting [col, sep]. */
	private static void paths(List l, List paths) {
		for (int i = 0; i < l.size(); i++)
			if (is(l.get(i), "SYS_CONNECT_BY_PATH") && get(l, i + 1) instanceof ArrayList) {
				paths.add(split(inner((List) l.remove(i + 1)), ","));
				l.set(i, "ORA_P" + paths.size());
			} else if (l.get(i) instanceof ArrayList) paths((List) l.get(i), paths);
	}

	/** Index of each CLAUSES keyword at the block's level, or -1. */
	private static int[] clauses(List b) {
		int[] at = new int[CLAUSES.length];
		Arrays.fill(at, -1);
		for (int i = 1; i < b.size(); i++)
			for (int k = 0; k < at.length; k++)
				if (at[k] < 0 && is(b.get(i), CLAUSES[k]) && (k != 2 || is(get(b, next(b, i)), "WITH"))) at[k] = i;
		return at;
	}

	private static int end(int[] at, int from, int size) {
		for (int i = 0; i < at.length; i++) if (at[i] > from && at[i] < size) size = at[i];
		return size;
	}

	/** Parts of l between top-level sep words, trimmed; for AND, the AND of a BETWEEN is kept and an OR gives null. */
	private static List split(List l, String sep) {
		ArrayList r = new ArrayList(), p = new ArrayList();
		boolean between = false;
		for (int i = 0; i < l.size(); i++) {
			Object e = l.get(i);
			if (sep.equals("AND") && is(e, "OR")) return null;
			between |= is(e, "BETWEEN");
			if (is(e, sep) && !(sep.equals("AND") && between)) {
				r.add(trim(p));
				p = new ArrayList();
			} else p.add(e);
			if (is(e, "AND")) between = false;
		}
		r.add(trim(p));
		return r;
	}

	private static ArrayList join(List parts, String sep) {
		ArrayList r = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) r.add(sep);
			r.addAll((List) parts.get(i));
		}
		return r;
	}

	private static ArrayList trim(List l) {
		int a = next(l, -1), b = prev(l, l.size());
		return new ArrayList(a <= b ? l.subList(a, b + 1) : l.subList(0, 0));
	}

	private static List inner(List g) { return g.subList(1, g.size() - 1); }

	private static StringBuilder flat(Object e, StringBuilder b) {
		if (e instanceof List) for (Iterator it = ((List) e).iterator(); it.hasNext();) flat(it.next(), b);
		else b.append(e);
		return b;
	}

	private static Object get(List l, int i) { return i >= 0 && i < l.size() ? l.get(i) : null; }

	private static int next(List l, int i) {
		do i++; while (i < l.size() && space(l.get(i)));
		return i;
	}

	private static int prev(List l, int i) {
		do i--; while (i >= 0 && space(l.get(i)));
		return i;
	}

	private static boolean space(Object e) {
		return e instanceof String && (Character.isWhitespace(((String) e).charAt(0)) || ((String) e).startsWith("/*"));
	}

	private static boolean is(Object e, String w) { return e instanceof String && ((String) e).equalsIgnoreCase(w); }

	private static boolean word(Object e) {
		return e instanceof String && (Character.isLetter(((String) e).charAt(0)) || ((String) e).charAt(0) == '"');
	}

	private static boolean wordChar(char c) { return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#'; }
}
