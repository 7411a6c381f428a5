/*
 * Runs the local sync step on the main database for rows of application type "999", with no
 * connection to the "ehr" source database. open() connects the main database and the auto-commit
 * "egene" key connection and builds EhrDAO on those two. collect() then reads local sources,
 * passes them to dao.sync and commits once. A failure rolls back the main connection, and finally
 * logs the count and closes both connections.
 */
package com.welsarel.bat.ehr;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

public class EhrSyncRetry extends Collector {

	String ehr_name = "ehr";
	EhrDAO dao;

	public EhrSyncRetry(String id) {
		super(id);
	}

	public void collect(HashMap prop) {
		this.prop = prop;
		collect();
	}

	public void collect() {

		log = new StringBuffer();
		info("----------------------------------------------------------------------------------");
		info( getName() + "[" + id + "] collecting... " );
		info("----------------------------------------------------------------------------------");

		int count = 0;
		StopWatch sw = new StopWatch();
		RecordSet rs = null;
		try {
			open();

			begin();
			long sec = sw.getElapsed() / 1000;

			begin();
			// Application type passed to getLocalSources; EhrSync passes "0" to the same call.
			String appl_type = "999";
			Result r = dao.getLocalSources(appl_type);

			rs = r.getRecordSet();

			if (r.isError) throw new Exception("getLocalSources(" + appl_type + ") error.");
			// count stays 0 in the summary if reading or syncing fails before sync returns.
			count = dao.sync(rs);

			// Single commit on the main connection; the key connection runs in auto-commit and is
			// not part of it.
			commit();

		} catch (Exception e) {
			rollback();
			err(getName() + " collect error.", e);
		} finally {
			try { rs.close(); } catch (Exception e) {}
			long sec = sw.getTotalElapsed() / 1000;
			info("----------------------------------------------------------------------------------");
			info( getName() + "[" + id + "] collected. [" + count + "]" + "[Elapsed=" + sec + "sec.]" );
			info("----------------------------------------------------------------------------------");
			end();
		}
	}

	Connection key_con;
	protected void open() throws Exception {
		openConnection();
		openKeyConnection();
		// The two-argument EhrDAO constructor is used since no source connection is opened in this
		// batch.
		dao = new EhrDAO(con, key_con);
	}

	/**
	 * With no properties DBSource supplies the "egene" connection; otherwise it is built from the
	 * egene.db.* entries. Auto-commit stays on so rollback() does not affect it.
	 */
	protected void openKeyConnection() throws Exception {

		String name = "egene";
		try {
			if (prop == null) {
				key_con = new DBSource().getConnection(name);
				key_con.setAutoCommit(true);
			} else {
				String driver = (String)prop.get(name + ".db.driver");
				String url =  (String)prop.get(name + ".db.url");
				String user =  (String)prop.get(name + ".db.user");
				String passwd =  (String)prop.get(name + ".db.passwd");

				Class.forName(driver);
				key_con = DriverManager.getConnection(url, user, passwd);
				key_con.setAutoCommit(true);
			}
		} catch (Exception e) {
			throw new Exception("DB Src[" + name + "] error : ", e);
		} catch (Throwable e) {
			throw new Exception("DB Src[" + name + "] error : ", e);
		}
	}

	protected void closeKeyConnection() {
		try { key_con.close(); } catch (Exception e) {}
	}

	/**
	 * Only the main connection takes part in the transaction.
	 */
	protected void begin() throws Exception {

		try {
			con.setAutoCommit(false);
		} catch(Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}

	/**
	 * Closes the main connection, then the key connection.
	 */
	protected void end() {
		closeConnection();
		closeKeyConnection();
	}

	public static void main(String[] args) {
		// Any argument count other than one prints usage and exits with status 1.
		if (args.length != 1) {
			System.out.println("Usage : java com.welsarel.bat.ehr.EhrSyncRetry Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		String conf_file = args[0];

		try {
			EhrSyncRetry bat = new EhrSyncRetry("EhrSyncRetry");
			HashMap prop = FileUtil.loadProperties( conf_file );
			bat.collect(prop);
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
