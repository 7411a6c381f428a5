package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.lorberen.log.LogWrapper;

/**
 * A forward-only reader over a live ResultSet, for copies too large to hold in memory (the DIP
 * jobs). Columns are addressed by label, case-insensitively; NULL or an unknown column reads "".
 * The caller closes it, which closes the statement; the connection stays the caller's.
 */
public class ResultSetWrapper {

	static LogWrapper logger;
	static boolean loggerSet = false;

	String sql;
	PreparedStatement ps;
	ResultSet rs;
	String[] labels = new String[0];
	HashMap index = new HashMap();

	public ResultSetWrapper(String sql) {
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

	public void executeQuery(Connection con, String[] vals) throws SQLException {
		ArrayList args = DbMgr.list(vals);
		if( logger() != null ) {
			logger().info(RecordSet.logText(sql, args));
		}
		ps = con.prepareStatement(sql);
		RecordSet.bind(ps, args);
		rs = ps.executeQuery();
		labels = RecordSet.labels(rs.getMetaData(), index, 1);
	}

	public String[] getColumnLabels() {
		return labels.clone();
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String get(String col) throws SQLException {
		Integer i = col == null ? null : (Integer)index.get(col.toUpperCase(Locale.ROOT));
		if( i == null ) {
			return "";
		}
		String v = rs.getString(i.intValue());
		return v == null ? "" : v;
	}

	public void close() {
		try {
			if( rs != null ) {
				rs.close();
			}
		} catch( SQLException e ) {
		}
		try {
			if( ps != null ) {
				ps.close();
			}
		} catch( SQLException e ) {
		}
	}
}
