/*
 * Base data-access class that holds a connection, an id and an optional TExecutor used for
 * progress messages. summary and delete return 0 here so that subclasses can override them.
 */
package com.welsarel.ecc;

import java.sql.Connection;
import java.sql.SQLException;

public class DAO {
	
	protected int summary(String smon, String emon, String ctr_term) throws SQLException,Exception {
		return 0;
	}
	
	protected int delete(String smon, String emon) throws Exception {
		return 0;
	}
	
	String id;
	String eprefix = "ctr";
	String name = "sla";
	String prefix = "cid";
	Connection con;
	TExecutor exe = null;
	String empty = "*";
	
	/**
	 * Without an executor, as after the single-argument constructor, nothing is logged.
	 */
	protected void beginLogging() {
		if ( exe != null ) exe.info("> begin.........................................");
	}
	
	protected void endLogging() {
		if ( exe != null ) exe.info("> end.........................................");
	}
	
	public DAO(Connection con) {
		this.con = con;
	}
	protected void setConnection(Connection con) {
		this.con = con;
	}
		
	public DAO(Connection con, String id, TExecutor exe) throws CalcException {
		this(con);
		// The id also replaces the default name.
		this.name = id;
		this.id = id;
		this.exe = exe;
	}
}
