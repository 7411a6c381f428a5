package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.lorberen.lang.Data;
import org.lorberen.slim.config.GlobalResource;

/**
 * Builds and runs single-table DML on the caller's connection (inside the caller's transaction)
 * and returns the affected row count. Columns are given as a comma list or an array; values come
 * from Data by key, by default the column's own name. Tables get the db_owner prefix.
 * <p>
 * delete conditions are column names (col = ?) or predicates holding their own '?'. A condition
 * whose value is empty is left out unless it is marked fit (then it matches the empty value,
 * i.e. nothing); when no condition is left, nothing is deleted.
 */
public class TrxMgr {

	boolean logging = true;

	public TrxMgr() {
	}

	public void setLogging(boolean b) {
		logging = b;
	}

	public int insert(Connection con, String table, String cols, Data data) throws SQLException {
		return insert(con, table, cols, cols, data);
	}

	/** valKeys: the Data keys of the values, parallel to cols. */
	public int insert(Connection con, String table, String cols, String valKeys, Data data) throws SQLException {
		String[] c = SqlCond.names(cols);
		return run(con, insertSql(table, c), values(data, SqlCond.names(valKeys), c, ""));
	}

	public int update(Connection con, String table, String cols, String keyCols, Data data) throws SQLException {
		return update(con, table, cols, cols, keyCols, data);
	}

	/** update table set cols where keyCols; valKeys are the Data keys of the new values. */
	public int update(Connection con, String table, String cols, String valKeys, String keyCols, Data data) throws SQLException {
		String[] c = SqlCond.names(cols);
		String[] k = SqlCond.names(keyCols);
		ArrayList args = values(data, SqlCond.names(valKeys), c, "");
		args.addAll(values(data, k, k, ""));
		return run(con, updateSql(table, c, k), args);
	}

	/**
	 * One update per row: row i takes its values from the Data keys col + i and key + i, for i
	 * below data's "batch_cnt". Returns the total count.
	 */
	public int updateBatch(Connection con, String table, String cols, String keyCols, Data data) throws SQLException {
		String[] c = SqlCond.names(cols);
		String[] k = SqlCond.names(keyCols);
		int n = data.getInt("batch_cnt");
		JPreparedStatement ps = statement(con, updateSql(table, c, k));
		try {
			int count = 0;
			for( int i = 0; i < n; i++ ) {
				ArrayList args = values(data, c, c, String.valueOf(i));
				args.addAll(values(data, k, k, String.valueOf(i)));
				count += execute(ps, args);
			}
			return count;
		} finally {
			ps.close();
		}
	}

	/**
	 * One insert per row: cols take vals in every row; row i takes rows[j][i] for batchCols[j]
	 * (rows holds one array per batch column). Returns the total count.
	 */
	public int insertBatch(Connection con, String table, String[] cols, String[] batchCols, String[] vals, String[][] rows) throws SQLException {
		String[] all = new String[cols.length + batchCols.length];
		System.arraycopy(cols, 0, all, 0, cols.length);
		System.arraycopy(batchCols, 0, all, cols.length, batchCols.length);
		int n = rows.length == 0 || rows[0] == null ? 0 : rows[0].length;
		JPreparedStatement ps = statement(con, insertSql(table, all));
		try {
			int count = 0;
			for( int i = 0; i < n; i++ ) {
				ArrayList args = DbMgr.list(vals);
				for( int j = 0; j < batchCols.length; j++ ) {
					args.add(rows[j][i]);
				}
				count += execute(ps, args);
			}
			return count;
		} finally {
			ps.close();
		}
	}

	/** As insertBatch with one batch column: one row per element of rowVals. */
	public int insertBatch(Connection con, String table, String[] cols, String batchCol, String[] vals, String[] rowVals) throws SQLException {
		return insertBatch(con, table, cols, new String[] { batchCol }, vals, new String[][] { rowVals });
	}

	/** Every condition is fit. */
	public int delete(Connection con, String table, String[] conds, String[] vals) throws SQLException {
		return delete(con, table, conds, vals, null, true, null, null);
	}

	/** fits[i] marks condition i fit. */
	public int delete(Connection con, String table, String[] conds, String[] vals, boolean[] fits) throws SQLException {
		return delete(con, table, conds, vals, null, false, fits, null);
	}

	public int delete(Connection con, String table, String[] conds, String[] vals, boolean fit) throws SQLException {
		return delete(con, table, conds, vals, null, fit, null, null);
	}

	/** stmts[i] marks condition i a predicate (a subquery with its own '?'). */
	public int delete(Connection con, String table, String[] conds, String[] vals, boolean[] stmts, boolean fit) throws SQLException {
		return delete(con, table, conds, vals, stmts, fit, null, null);
	}

	/** valCounts[i] is the number of values predicate i takes from vals, in order. */
	public int deleteFlex(Connection con, String table, String[] preds, String[] vals, boolean[] fits, int[] valCounts) throws SQLException {
		return delete(con, table, preds, vals, null, false, fits, valCounts);
	}

	/** Binds the Data values of cols, trimmed keys, to ps and executes it. */
	public int execute(JPreparedStatement ps, String[] cols, Data data) throws SQLException {
		String[] c = new String[cols.length];
		for( int i = 0; i < c.length; i++ ) {
			c[i] = cols[i].trim();
		}
		return execute(ps, values(data, c, c, ""));
	}

	/** Runs sql with the Data values of the comma list cols ("" binds nothing). */
	public int execute(Connection con, String sql, String cols, Data data) throws SQLException {
		String[] c = SqlCond.names(cols);
		return run(con, sql, values(data, c, c, ""));
	}

	int delete(Connection con, String table, String[] conds, String[] vals, boolean[] stmts, boolean fit, boolean[] fits, int[] counts) throws SQLException {
		StringBuffer where = new StringBuffer();
		ArrayList args = new ArrayList();
		int pos = 0;
		for( int i = 0; i < conds.length; i++ ) {
			boolean pred = (stmts != null && i < stmts.length && stmts[i]) || conds[i].indexOf('?') >= 0;
			int n = counts != null ? counts[i] : pred ? marks(conds[i]) : 1;
			boolean f = fits != null ? i < fits.length && fits[i] : fit;
			boolean valid = true;
			ArrayList v = new ArrayList();
			for( int j = pos; j < pos + n; j++ ) {
				String s = j < vals.length ? vals[j] : null;
				valid = valid && s != null && s.trim().length() > 0;
				v.add(s == null ? "" : s);
			}
			pos += n;
			if( !f && !valid ) {
				continue;
			}
			where.append(where.length() == 0 ? " where " : " and ");
			where.append(pred ? conds[i].trim() : conds[i].trim() + " = ?");
			args.addAll(v);
		}
		if( where.length() == 0 ) {
			return 0;
		}
		return run(con, "delete from " + owner() + table + where, args);
	}

	int run(Connection con, String sql, ArrayList args) throws SQLException {
		JPreparedStatement ps = statement(con, sql);
		try {
			return execute(ps, args);
		} finally {
			ps.close();
		}
	}

	JPreparedStatement statement(Connection con, String sql) throws SQLException {
		JPreparedStatement ps = new JPreparedStatement(con, sql);
		ps.setLogging(logging);
		ps.setDepth(6);
		return ps;
	}

	int execute(JPreparedStatement ps, ArrayList args) throws SQLException {
		for( int i = 0; i < args.size(); i++ ) {
			ps.setString(i + 1, (String)args.get(i));
		}
		return ps.executeUpdate();
	}

	String insertSql(String table, String[] cols) {
		StringBuffer buf = new StringBuffer("insert into ").append(owner()).append(table).append(" (");
		StringBuffer marks = new StringBuffer();
		for( int i = 0; i < cols.length; i++ ) {
			buf.append(i == 0 ? "" : ", ").append(cols[i]);
			marks.append(i == 0 ? "?" : ", ?");
		}
		return buf.append(") values (").append(marks).append(")").toString();
	}

	String updateSql(String table, String[] cols, String[] keys) {
		StringBuffer buf = new StringBuffer("update ").append(owner()).append(table).append(" set ");
		for( int i = 0; i < cols.length; i++ ) {
			buf.append(i == 0 ? "" : ", ").append(cols[i]).append(" = ?");
		}
		for( int i = 0; i < keys.length; i++ ) {
			buf.append(i == 0 ? " where " : " and ").append(keys[i]).append(" = ?");
		}
		return buf.toString();
	}

	/** The Data values of keys[i] + suffix (cols[i] + suffix where keys runs short). */
	static ArrayList values(Data data, String[] keys, String[] cols, String suffix) {
		ArrayList l = new ArrayList();
		for( int i = 0; i < cols.length; i++ ) {
			l.add(data.get((i < keys.length ? keys[i] : cols[i]) + suffix));
		}
		return l;
	}

	static int marks(String s) {
		int n = 0;
		for( int i = 0; i < s.length(); i++ ) {
			if( s.charAt(i) == '?' ) {
				n++;
			}
		}
		return n;
	}

	static String owner() {
		return GlobalResource.getInstance().getDbOwner();
	}
}
