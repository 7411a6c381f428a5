/*
 * Copies records from a source database named "ehr" into the main database, then runs a local sync
 * step, with a third auto-commit connection named "egene" beside them. collect() opens all three
 * connections and builds EhrDAO on them. The first transaction reads sources using the maximum
 * request id, stores them through dao.collect, and commits main then source. A second transaction
 * syncs local rows of application type "0" and commits only the main connection. Any failure rolls
 * back both transactional connections, and finally closes all three.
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

public class EhrSync extends Collector {

	/**
	 * Source name handed to openSrcConnection.
	 */
	String ehr_name = "ehr";
	EhrDAO dao;

	public EhrSync(String id) {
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
		RecordSet rs1 = null;
		try {
			open();
			begin();

			String req_id = dao.getMaxReqID();
			info("Max  Req ID: " + req_id);

			Result r = dao.getSources(req_id);
			rs = r.getRecordSet();
			if (r.isError) throw new Exception("getSources error.");
			count = dao.collect(rs);
			// Phase one is committed on both connections here, so a later failure in the sync
			// phase rolls back only the sync work.
			commit();
			commitSrc();
			RecordSet.setLoggerWrapper(null);

			long sec = sw.getElapsed() / 1000;
			info("----------------------------------------------------------------------------------");
			info( "Ehr Collected."+ "[" + count + "]" + "[Elapsed=" + sec + "sec.]" );
			info("----------------------------------------------------------------------------------");

			// Auto-commit is turned off again on both connections for phase two.
			begin();

			String appl_type = "0";
			r = dao.getLocalSources(appl_type);

			rs1 = r.getRecordSet();

			if (r.isError) throw new Exception("getLocalSources(" + appl_type + ") error.");
			// count is replaced by the sync count, so the closing summary shows the collect count
			// only when the run stops before sync returns.
			count = dao.sync(rs1);
			commit();

		} catch (Exception e) {
			rollback();
			rollbackSrc();
			err(getName() + " collect error.", e);
		} finally {
			// Either record set may still be null after an early failure, so each close is wrapped
			// on its own.
			try { rs1.close(); } catch (Exception e) {}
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
		openSrcConnection(ehr_name);
		openKeyConnection();

		dao = new EhrDAO(src_con, con, key_con);
	}

	/**
	 * With no loaded properties the "egene" connection comes from DBSource; otherwise it is built
	 * from the egene.db.driver, url, user and passwd entries. Auto-commit is left on, so
	 * statements through key_con take effect at once and the batch rollback does not undo them.
	 * The Throwable branch also wraps errors raised while loading the driver class.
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

	protected void begin() throws Exception {

		try {
			con.setAutoCommit(false);
		} catch(Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}

		try {
			src_con.setAutoCommit(false);
		} catch(Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}

	protected void end() {
		closeConnection();
		closeSrcConnection();
		closeKeyConnection();
	}

	public static void main(String[] args) {
		// Exactly one argument, the properties file path, is accepted.
		if (args.length != 1) {
			System.out.println("Usage : java com.welsarel.bat.ehr.EhrSync Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		String conf_file = args[0];

		try {
			EhrSync bat = new EhrSync("EhrSync");
			HashMap prop = FileUtil.loadProperties( conf_file );
			bat.collect(prop);
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
