package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.lorberen.lang.Data;
import org.lorberen.lang.IData;
import org.lorberen.log.LogWrapper;

/**
 * Query rows held in memory, read through a cursor that starts before the first row. The rows
 * stay readable after the connection is closed, so Results holding them can be cached.
 * <p>
 * Columns are addressed by label, case-insensitively (callers use lower case on Oracle's upper
 * case labels), or by index from 1. A NULL, a missing column or a read off the rows gives "".
 */
public class RecordSet implements IData {

	static LogWrapper logger;
	static boolean loggerSet = false;

	String sql;
	String[] labels = new String[0];
	/** upper-cased label -> Integer index from 0; the first of equal labels wins */
	HashMap index = new HashMap();
	/** Object[] per row */
	ArrayList rows = new ArrayList();
	int cursor = -1;
	/** the row count of the whole query when only a page was read, else -1 */
	int totalCount = -1;

	/** An empty set: no columns, no rows. */
	public RecordSet() {
	}

	public RecordSet(String sql) {
		this.sql = sql;
	}

	/** null turns the SQL logging off; until this is called the current Log.sql is used. */
	public static void setLoggerWrapper(LogWrapper log) {
		logger = log;
		loggerSet = true;
	}

	static LogWrapper logger() {
		return loggerSet ? logger : org.lorberen.log.Log.sql;
	}

	public void executeQuery(Connection con) throws SQLException {
		executeQuery(con, (String[])null, null);
	}

	public void executeQuery(Connection con, String val) throws SQLException {
		executeQuery(con, new String[] { val }, null);
	}

	public void executeQuery(Connection con, String[] vals) throws SQLException {
		executeQuery(con, vals, null);
	}

	/**
	 * Runs the SQL given to the constructor and reads all its rows. The caller has already spliced
	 * cond's fragment into the SQL; vals are bound first, then cond's values.
	 */
	public void executeQuery(Connection con, String[] vals, Condition cond) throws SQLException {
		ArrayList args = DbMgr.list(vals);
		if( cond != null ) {
			args.addAll(cond.values);
		}
		if( logger() != null ) {
			logger().info(logText(sql, args));
		}
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			bind(ps, args);
			ResultSet rs = ps.executeQuery();
			try {
				load(rs, 0, -1, false);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * The column labels of md; index maps each upper-cased label to its position from base, the
	 * first of equal labels winning.
	 */
	static String[] labels(ResultSetMetaData md, HashMap index, int base) throws SQLException {
		String[] l = new String[md.getColumnCount()];
		for( int i = 0; i < l.length; i++ ) {
			l[i] = md.getColumnLabel(i + 1);
			String key = l[i].toUpperCase(Locale.ROOT);
			if( !index.containsKey(key) ) {
				index.put(key, Integer.valueOf(i + base));
			}
		}
		return l;
	}

	/**
	 * Reads the labels and then rows from rs: skip rows are passed over, then at most max rows are
	 * kept (all when max < 0); with countRest the rows after those are counted too. Any rows held
	 * before are replaced. Returns the number of rows passed over, kept and counted.
	 */
	int load(ResultSet rs, int skip, int max, boolean countRest) throws SQLException {
		index = new HashMap();
		labels = labels(rs.getMetaData(), index, 0);
		int n = labels.length;
		rows = new ArrayList();
		cursor = -1;
		int seen = 0;
		while( seen < skip && rs.next() ) {
			seen++;
		}
		while( (max < 0 || rows.size() < max) && rs.next() ) {
			Object[] row = new Object[n];
			for( int i = 0; i < n; i++ ) {
				row[i] = rs.getString(i + 1);
			}
			rows.add(row);
			seen++;
		}
		while( countRest && rs.next() ) {
			seen++;
		}
		return seen;
	}

	/** Moves to the next row; false (and nothing more to read) after the last. */
	public boolean next() {
		if( cursor + 1 < rows.size() ) {
			cursor++;
			return true;
		}
		cursor = rows.size();
		return false;
	}

	/** Rewinds to before the first row. */
	public void reset() {
		cursor = -1;
	}

	/** Steps back one row, so the next call to next lands on the current row again. */
	public void pre() {
		if( cursor > -1 ) {
			cursor--;
		}
	}

	/**
	 * Moves to the first row whose col equals value (note the order: value first). Without a match
	 * the cursor ends after the last row, where every column reads "".
	 */
	public void find(String value, String col) {
		for( int i = 0; i < rows.size(); i++ ) {
			cursor = i;
			if( get(col).equals(value) ) {
				return;
			}
		}
		cursor = rows.size();
	}

	/** The value of col in the current row; "" for NULL, an unknown column or no current row. */
	public String get(String col) {
		return get(getColumnIndex(col));
	}

	/** The value of the column at idx (from 1) in the current row; "" as get(String). */
	public String get(int idx) {
		if( cursor < 0 || cursor >= rows.size() ) {
			return "";
		}
		Object[] row = (Object[])rows.get(cursor);
		if( idx < 1 || idx > row.length || row[idx - 1] == null ) {
			return "";
		}
		return row[idx - 1].toString();
	}

	public String getString(String col) {
		return get(col);
	}

	/** 0 for an empty or non-numeric value; a decimal value is truncated. */
	public int getInt(String col) {
		return (int)getLong(col);
	}

	public int getInt(int idx) {
		return (int)toDouble(get(idx));
	}

	public long getLong(String col) {
		return Data.toLong(get(col));
	}

	public double getDouble(String col) {
		return toDouble(get(col));
	}

	/** True for "1" (the flag columns) or "true". */
	public boolean getBoolean(String col) {
		return Data.toBoolean(get(col));
	}

	/** True when the value is not empty. */
	public boolean valid(String col) {
		return get(col).length() > 0;
	}

	/** Sets the value of the column at colIdx (from 1) in the current row. */
	public void put(int colIdx, Object v) {
		((Object[])rows.get(cursor))[colIdx - 1] = v;
	}

	/** Appends columns, empty in every row, for callers to fill with put. */
	public void addColumns(Column[] cols) {
		int n = labels.length;
		String[] l = new String[n + cols.length];
		System.arraycopy(labels, 0, l, 0, n);
		for( int i = 0; i < cols.length; i++ ) {
			l[n + i] = cols[i].name;
			String key = cols[i].name.toUpperCase(Locale.ROOT);
			if( !index.containsKey(key) ) {
				index.put(key, Integer.valueOf(n + i));
			}
		}
		labels = l;
		for( int i = 0; i < rows.size(); i++ ) {
			Object[] row = new Object[l.length];
			System.arraycopy((Object[])rows.get(i), 0, row, 0, n);
			rows.set(i, row);
		}
	}

	/** The index (from 1) of col, or -1 when there is no such column. */
	public int getColumnIndex(String col) {
		Integer i = col == null ? null : (Integer)index.get(col.toUpperCase(Locale.ROOT));
		return i == null ? -1 : i.intValue() + 1;
	}

	/** The column labels as the database gives them (the alias where there is one). */
	public String[] getColumnNames() {
		return labels.clone();
	}

	public String[] getColumnLabels() {
		return labels.clone();
	}

	public int getColumnCount() {
		return labels.length;
	}

	/** Kept for callers: the column information is read with the rows, so there is nothing to do. */
	public void getColumnInfo() {
	}

	/** The rows held (one page when the query was paged). */
	public int getRowCount() {
		return rows.size();
	}

	/** The row count of the whole query; for an unpaged query the same as getRowCount. */
	public int getTotalCount() {
		return totalCount >= 0 ? totalCount : rows.size();
	}

	/**
	 * Nothing to release: the rows hold no JDBC resources, and they stay readable because Results
	 * holding them may be cached and shared.
	 */
	public void close() {
	}

	static double toDouble(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch( NumberFormatException e ) {
			return 0;
		}
	}

	/** Binds args as strings from index 1; a null binds SQL NULL. */
	static void bind(PreparedStatement ps, List args) throws SQLException {
		for( int i = 0; i < args.size(); i++ ) {
			Object v = args.get(i);
			ps.setString(i + 1, v == null ? null : v.toString());
		}
	}

	/**
	 * The stack frame depth levels up, as text: 2 is the method that calls this one, 3 its caller
	 * and so on (the deepest frame when depth is too large).
	 */
	static String caller(int depth) {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		return st[Math.max(0, Math.min(depth, st.length - 1))].toString();
	}

	/** The SQL followed by its bind values, for the SQL log. */
	static String logText(String sql, List args) {
		StringBuffer buf = new StringBuffer(sql);
		buf.append("\nArgs(").append(args.size()).append("):");
		for( int i = 0; i < args.size(); i++ ) {
			buf.append(" [").append(args.get(i)).append("]");
		}
		return buf.toString();
	}
}
