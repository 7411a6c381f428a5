/*
 * Abstract base for calculation steps. calculate(sdate, edate, prop) stores the property map and
 * sets batch before handing the dates to the subclass; calculate(ResultInfo) passes the dates from
 * a Dip run. openConnection takes the connection from DBSource when prop is null, or otherwise
 * from driver settings in prop. commit, rollback and closeConnection then act on that one
 * connection. info and err write to the log buffer and the batch logger.
 */
package com.welsarel.ecc;

import com.welsarel.efc.GlobalConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.rdb.DBSource;

public 	abstract	class Executor
{
	public String id;
	public String name;
	Connection con;
	HashMap prop;
	boolean		batch;

	public Executor(String id) {
		this.id = id;
	}

	public Executor(String id, String name) {
		this(id);
		this.name = name;
	}
	
	public void setID(String id) {
		this.id = id;
	}
	
	public String calculate(String sdate, String edate, HashMap prop) {
		this.prop = prop;
		this.batch = true;
		return calculate(sdate, edate);
	}

	protected String calculate(Dip.ResultInfo ri) {
		
		return calculate(ri.sdate, ri.edate);
	}

	/**
	 * Callers pass the start date first and the end date second, whatever the parameter names say.
	 */
	protected abstract String calculate(String val_date, String month);


	protected void openConnection() throws CalcException {
		String name = GlobalConfig.getInstance().getDbName();
		try {
			if(prop == null) {
				con = (new DBSource()).getConnection(name);
			} else {
				// Keys are prefixed with the configured DB name, e.g. a name "X" gives
				// "X.db.driver", "X.db.url", "X.db.user" and "X.db.passwd".
				String driver = (String)prop.get(name + ".db.driver");
				String url = (String)prop.get(name + ".db.url");
				String user = (String)prop.get(name + ".db.user");
				String passwd = (String)prop.get(name + ".db.passwd");
				info("driver:" + driver);
				info("url:" + url);
				info("user:" + user);

				// Loads the driver class so DriverManager can find it before connecting.
				Class.forName(driver);
				con = DriverManager.getConnection(url, user, passwd);
			}
		} catch(Exception e) {
			// Both Exceptions and other Throwables such as linkage errors are wrapped in
			// CalcException with the DB name in the message.
			throw new CalcException("DB Src[" + name + "] error : ", e);
		} catch(Throwable e) {
			throw new CalcException("DB Src[" + name + "] error : ", e);
		}
	}

	protected void closeConnection() {
		// Close failures are ignored.
		try { con.close(); } catch(Exception e) {}
	}

	protected void commit() throws SQLException, Exception {
		con.commit();
	}

	protected void rollback() {
		// Rollback failures are ignored, so this can be called from an error path without
		// throwing.
		try { con.rollback(); } catch(Exception e) {}
	}

	StringBuffer log = null;

	public void info(String msg)
	{
			log.append(msg).append("\n");
		Log.bat.info(msg);
	}

	public void err(String msg)
	{
			log.append(msg).append("\n");
		Log.bat.err(msg);
	}

	public void err(String msg, Throwable e)
	{
			log.append(msg).append(e).append("\n");
		Log.bat.err(msg, e);
	}

	public void err(Throwable e)
	{
			log.append(e).append("\n");
		Log.bat.err(e);
	}

	public void debug(String msg)
	{
		Log.bat.debug(msg);
	}

	/**
	 * Logs the throwable at error level, not debug.
	 */
	public void debug(Throwable e)
	{
		Log.bat.err(e);
	}

	public String identy()
	{
		return id + "/" + name;
	}

}
