package com.welsarel.bbs.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.log.Log;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.JPreparedStatement;

/**
 * Connections of the boards and VOC surveys: the named source (slim.cfg) that bbs.properties
 * steg.dbpool names. Every method takes a null connection or statement and does nothing, since
 * they run in catch and finally blocks after getConnection may have failed.
 */
public class DBUtil {

	public static Connection getConnection() throws SQLException {
		return new DBSource().getConnection(ConfigUtil.getInstance().getDbPool());
	}

	/** Starts a transaction: autocommit off until end. */
	public static void begin(Connection con) throws SQLException {
		if( con != null ) {
			con.setAutoCommit(false);
		}
	}

	/** Commits an open transaction; with autocommit on (no begin) there is nothing to commit. */
	public static void commit(Connection con) throws SQLException {
		if( con != null && !con.getAutoCommit() ) {
			con.commit();
		}
	}

	public static void rollback(Connection con) {
		try {
			if( con != null && !con.getAutoCommit() ) {
				con.rollback();
			}
		} catch( SQLException e ) {
			Log.sql.err(e);
		}
	}

	/** Ends a transaction begun by begin: autocommit back on. */
	public static void end(Connection con) {
		try {
			if( con != null && !con.isClosed() ) {
				con.setAutoCommit(true);
			}
		} catch( SQLException e ) {
			Log.sql.err(e);
		}
	}

	public static void close(Connection con) {
		try {
			if( con != null ) {
				con.close();
			}
		} catch( SQLException e ) {
			Log.sql.err(e);
		}
	}

	public static void close(JPreparedStatement pstmt) {
		try {
			if( pstmt != null ) {
				pstmt.close();
			}
		} catch( SQLException e ) {
			Log.sql.err(e);
		}
	}
}
