package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.lorberen.log.Log;

/**
 * A PreparedStatement that writes its SQL, bound values and calling line to Log.sql on each
 * execution. setLogDisabled turns this off for the whole program (the batch mains);
 * setLogging(false) or setSqlLogging(false) for one statement.
 */
public class JPreparedStatement {

	static boolean logDisabled = false;

	PreparedStatement ps;
	String sql;
	/** bound values by index from 0, for the log */
	ArrayList args = new ArrayList();
	boolean logging = true;
	boolean sqlLogging = true;
	/** stack depth of the line logged as the caller; 3 is the caller of executeUpdate */
	int depth = 3;

	public JPreparedStatement(Connection con, String sql) throws SQLException {
		this.sql = sql;
		this.ps = con.prepareStatement(sql);
	}

	/**
	 * For a statement kept and executed many times (all callers pass true). A JDBC statement is
	 * reusable as it is, so the flag changes nothing.
	 */
	public JPreparedStatement(Connection con, String sql, boolean reuse) throws SQLException {
		this(con, sql);
	}

	public static void setLogDisabled() {
		logDisabled = true;
	}

	public void setLogging(boolean b) {
		logging = b;
	}

	public void setSqlLogging(boolean b) {
		sqlLogging = b;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	/** A null binds SQL NULL. */
	public void setString(int idx, String v) throws SQLException {
		ps.setString(idx, v);
		arg(idx, v);
	}

	public void setInt(int idx, int v) throws SQLException {
		ps.setInt(idx, v);
		arg(idx, Integer.valueOf(v));
	}

	public void setLong(int idx, long v) throws SQLException {
		ps.setLong(idx, v);
		arg(idx, Long.valueOf(v));
	}

	public void setDouble(int idx, double v) throws SQLException {
		ps.setDouble(idx, v);
		arg(idx, Double.valueOf(v));
	}

	public int executeUpdate() throws SQLException {
		if( !logDisabled && logging && sqlLogging ) {
			Log.sql.info("[" + RecordSet.caller(depth) + "]\n" + RecordSet.logText(sql, args));
		}
		return ps.executeUpdate();
	}

	public void close() throws SQLException {
		ps.close();
	}

	void arg(int idx, Object v) {
		while( args.size() < idx ) {
			args.add(null);
		}
		args.set(idx - 1, v);
	}
}
