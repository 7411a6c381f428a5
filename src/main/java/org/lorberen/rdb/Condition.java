package org.lorberen.rdb;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE fragment built from request values, with '?' placeholders and the bind values in
 * placeholder order. A filter whose value is empty is left out, so callers can pass request
 * values unchecked.
 * <p>
 * Condition(false) is for a statement without a WHERE of its own: the fragment opens one.
 * Condition(true) is appended to an existing WHERE: the fragment starts with "and". With no
 * filter at all, getSQLString gives "". Filters accumulate; reading them does not clear them.
 */
public class Condition {

	boolean where;
	ArrayList parts = new ArrayList();
	ArrayList values = new ArrayList();

	/**
	 * @param where true when the statement already has a WHERE clause
	 */
	public Condition(boolean where) {
		this.where = where;
	}

	/** col = ?, skipped when val is empty. */
	public void add(String col, String val) {
		add(col, val, false);
	}

	/** col = ?. A required filter is kept even with an empty value, so it then matches nothing. */
	public void add(String col, String val, boolean require) {
		if( !require && empty(val) ) {
			return;
		}
		append(col + " = ?", new String[] { val == null ? "" : val });
	}

	/**
	 * col like ?. A value without a '%' of its own is wrapped in '%' on both sides (a contains
	 * search); a value that has one (UIList2 places them itself) is bound as given.
	 */
	public void addLike(String col, String val) {
		if( empty(col) || empty(val) ) {
			return;
		}
		if( val.indexOf('%') < 0 ) {
			val = "%" + val + "%";
		}
		append(col + " like ?", new String[] { val });
	}

	/** col between ? and ?; with only one end given, col >= ? or col <= ?. */
	public void addBetween(String col, String from, String to) {
		if( empty(col) ) {
			return;
		}
		if( !empty(from) && !empty(to) ) {
			append(col + " between ? and ?", new String[] { from, to });
		} else if( !empty(from) ) {
			append(col + " >= ?", new String[] { from });
		} else if( !empty(to) ) {
			append(col + " <= ?", new String[] { to });
		}
	}

	/**
	 * As addBetween, with fromSuffix and toSuffix appended to a given from and to value (for
	 * example "000000" and "235959" to widen yyyyMMdd dates to whole days on yyyyMMddHHmmss
	 * columns, as SatisfyHome does by hand). This meaning of UIList2's oper_args[2..3] is inferred.
	 */
	public void addBetween(String col, String from, String to, String fromSuffix, String toSuffix) {
		if( !empty(from) && fromSuffix != null ) {
			from = from + fromSuffix;
		}
		if( !empty(to) && toSuffix != null ) {
			to = to + toSuffix;
		}
		addBetween(col, from, to);
	}

	/** col in (?, ?, ...) over the non-empty values; skipped when there are none. */
	public void addIn(String col, String[] vals) {
		ArrayList l = new ArrayList();
		for( int i = 0; vals != null && i < vals.length; i++ ) {
			if( !empty(vals[i]) ) {
				l.add(vals[i]);
			}
		}
		if( empty(col) || l.size() == 0 ) {
			return;
		}
		StringBuffer buf = new StringBuffer(col).append(" in (");
		for( int i = 0; i < l.size(); i++ ) {
			buf.append(i == 0 ? "?" : ", ?");
		}
		buf.append(")");
		append(buf.toString(), (String[])l.toArray(new String[l.size()]));
	}

	/** col followed by sql, which holds one '?' for val; skipped when val is empty. */
	public void addStatement(String col, String sql, String val) {
		if( empty(val) ) {
			return;
		}
		append((col == null ? "" : col) + sql, new String[] { val });
	}

	/** col followed by sql, which holds one '?' per value; skipped when there are no values. */
	public void addStatements(String col, String sql, String[] vals) {
		if( vals == null || vals.length == 0 ) {
			return;
		}
		append((col == null ? "" : col) + sql, vals);
	}

	public boolean hasCondition() {
		return parts.size() > 0;
	}

	/** " where a = ? and b like ?" or " and a = ? and b like ?", or "" without filters. */
	public String getSQLString() {
		return clause(where, parts);
	}

	/** The parts joined by " and ", after " and " (where) or " where "; "" for no parts. */
	static String clause(boolean where, List parts) {
		if( parts.size() == 0 ) {
			return "";
		}
		StringBuffer buf = new StringBuffer(where ? " and " : " where ");
		for( int i = 0; i < parts.size(); i++ ) {
			if( i > 0 ) {
				buf.append(" and ");
			}
			buf.append(parts.get(i));
		}
		return buf.toString();
	}

	/** The bind values in placeholder order (an empty array without filters). */
	public String[] getValues() {
		return (String[])values.toArray(new String[values.size()]);
	}

	void append(String sql, String[] vals) {
		parts.add(sql.trim());
		for( int i = 0; i < vals.length; i++ ) {
			values.add(vals[i]);
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
