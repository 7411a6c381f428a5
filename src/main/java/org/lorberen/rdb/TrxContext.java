package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.log.Log;

/**
 * A unit of work on one connection of a named data source. begin turns auto-commit off;
 * rollback and close never throw; close is safe after commit or rollback, and rolls back work
 * that neither ended.
 */
public class TrxContext {

	Connection con;
	boolean open = false;

	public TrxContext(String dbName) throws SQLException {
		con = new DBSource().getConnection(dbName);
	}

	public void begin() throws SQLException {
		con.setAutoCommit(false);
		open = true;
	}

	public Connection getConnection() {
		return con;
	}

	public void commit() throws SQLException {
		con.commit();
		open = false;
	}

	public void rollback() {
		open = false;
		try {
			if( !con.getAutoCommit() ) {
				con.rollback();
			}
		} catch( Exception e ) {
			Log.sql.err("TrxContext.rollback", e);
		}
	}

	public void close() {
		if( con == null ) {
			return;
		}
		if( open ) {
			rollback();
		}
		try {
			con.close();
		} catch( Exception e ) {
			Log.sql.err("TrxContext.close", e);
		}
		con = null;
	}
}
