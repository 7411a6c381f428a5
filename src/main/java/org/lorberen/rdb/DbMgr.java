package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;

/**
 * Runs queries into in-memory RecordSets and never throws: a failure comes back in the Result
 * (isError, getException) and is logged to Log.sql.
 * <p>
 * DbMgr(name) opens a connection of that data source for each query and closes it again; the
 * overloads taking a Connection run on the caller's connection (and see its uncommitted work).
 * <p>
 * Paging: curpage counts from 1; a pagesize of 0 or less means no paging. A paged query reads
 * only the rows of the page, and a count query over the statement gives getTotalCount.
 * <p>
 * depth names the stack frame logged as the caller: 4 is the caller of a query method, and
 * each layer of wrapping adds one. The SQL log goes to RecordSet's logger.
 */
public class DbMgr {

	String dbName;
	boolean logging = true;

	/** For the overloads that take a Connection. */
	public DbMgr() {
	}

	public DbMgr(String dbName) {
		this.dbName = dbName;
	}

	public void setLogging(boolean b) {
		logging = b;
	}

	public Result query(String sql) {
		return run(4, null, sql, list(null), 0, 0, false);
	}

	public Result query(String sql, String[] vals) {
		return run(4, null, sql, list(vals), 0, 0, false);
	}

	public Result query(String sql, String[] vals, int curpage, int pagesize) {
		return run(4, null, sql, list(vals), curpage, pagesize, false);
	}

	public Result query(Connection con, String sql) {
		return run(4, con, sql, list(null), 0, 0, false);
	}

	public Result query(Connection con, String sql, String[] vals) {
		return run(4, con, sql, list(vals), 0, 0, false);
	}

	public Result query(int depth, String sql, String[] vals) {
		return run(depth, null, sql, list(vals), 0, 0, false);
	}

	public Result query(int depth, String sql, String[] vals, int curpage, int pagesize) {
		return run(depth, null, sql, list(vals), curpage, pagesize, false);
	}

	public Result query(int depth, Connection con, String sql, String[] vals) {
		return run(depth, con, sql, list(vals), 0, 0, false);
	}

	public Result query(int depth, Connection con, String sql, String[] vals, int curpage, int pagesize) {
		return run(depth, con, sql, list(vals), curpage, pagesize, false);
	}

	/** Runs cfg's statement with its conditions filled from data. */
	public Result query(SqlCfg cfg, Data data) {
		List vals = new ArrayList();
		return run(4, null, cfg.build(data, vals), vals, 0, 0, false);
	}

	public Result query(SqlCfg cfg, Data data, int curpage, int pagesize) {
		List vals = new ArrayList();
		return run(4, null, cfg.build(data, vals), vals, curpage, pagesize, false);
	}

	/**
	 * As query on the caller's connection (exports and batch copies; the caller closes the
	 * RecordSet). The rows are read into memory like any other query.
	 */
	public Result queryWrapper(Connection con, String sql) {
		return run(4, con, sql, list(null), 0, 0, false);
	}

	public Result queryWrapper(Connection con, String sql, String[] vals) {
		return run(4, con, sql, list(vals), 0, 0, false);
	}

	/**
	 * Runs a stored-procedure call ({call ...}) and reads the result set it returns, if any.
	 * Paging skips rows in Java; the total counts every row returned.
	 */
	public Result callQuery(int depth, String sql, List vals, int curpage, int pagesize) {
		return run(depth, null, sql, vals == null ? new ArrayList() : vals, curpage, pagesize, true);
	}

	public Result callQuery(int depth, Connection con, String sql, String[] vals) {
		return run(depth, con, sql, list(vals), 0, 0, true);
	}

	Result run(int depth, Connection con, String sql, List args, int curpage, int pagesize, boolean call) {
		Connection own = null;
		try {
			if( logging && RecordSet.logger() != null ) {
				RecordSet.logger().info("[" + RecordSet.caller(depth) + "]\n" + RecordSet.logText(sql, args));
			}
			if( con == null ) {
				own = con = new DBSource().getConnection(dbName);
			}
			boolean paged = pagesize > 0;
			if( curpage < 1 ) {
				curpage = 1;
			}
			int skip = paged ? (curpage - 1) * pagesize : 0;
			RecordSet rs = new RecordSet(sql);
			PreparedStatement ps = call ? con.prepareCall(sql) : con.prepareStatement(sql);
			try {
				RecordSet.bind(ps, args);
				if( paged && !call ) {
					ps.setMaxRows(skip + pagesize);
				}
				ResultSet r = null;
				if( call ) {
					r = ps.execute() ? ps.getResultSet() : null;
				} else {
					r = ps.executeQuery();
				}
				if( r != null ) {
					try {
						int seen = rs.load(r, skip, paged ? pagesize : -1, call && paged);
						if( call && paged ) {
							rs.totalCount = seen;
						}
					} finally {
						r.close();
					}
				}
			} finally {
				ps.close();
			}
			if( paged && !call ) {
				rs.totalCount = count(con, sql, args);
			}
			Result result = new Result();
			result.setRecordSet(rs);
			return result;
		} catch( Exception e ) {
			Log.sql.err("[" + RecordSet.caller(depth) + "]\n" + RecordSet.logText(sql, args), e);
			return new Result(e);
		} finally {
			if( own != null ) {
				try {
					own.close();
				} catch( SQLException e ) {
				}
			}
		}
	}

	/** The row count of the whole statement. */
	static int count(Connection con, String sql, List args) throws SQLException {
		PreparedStatement ps = con.prepareStatement("select count(*) from (\n" + sql + "\n) cnt_q");
		try {
			RecordSet.bind(ps, args);
			ResultSet r = ps.executeQuery();
			try {
				return r.next() ? r.getInt(1) : 0;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}

	static ArrayList list(String[] vals) {
		ArrayList l = new ArrayList();
		for( int i = 0; vals != null && i < vals.length; i++ ) {
			l.add(vals[i]);
		}
		return l;
	}
}
