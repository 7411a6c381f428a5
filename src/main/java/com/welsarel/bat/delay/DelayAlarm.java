/*
 * Runs a batch that reads rows from a source query and mails each row to employees found through a
 * role lookup, and skips the whole run when today is a free day. main loads a properties file and
 * calls collect(prop, sql_id), which stores the settings and enters collect(). collect() opens the
 * connection and DelayDAO through open(), turns auto-commit off in begin(), then passes each
 * source row to sendMail. sendMail finds recipients through the DAO with wildcard fallbacks and
 * fills the title and body for each recipient before the inherited mail overload sends them. The
 * finally block logs the count and elapsed time and closes the connection through end().
 */
package com.welsarel.bat.delay;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;
import com.welsarel.util.CalUtil;

import java.util.HashMap;

import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;
import org.lorberen.util.Utils;

public class DelayAlarm extends Collector {

	/**
	 * Created in open() on the current connection, so collect() has to call open() before any DAO
	 * use.
	 */
	DelayDAO dao;
	/**
	 * Id handed to getSql for the source query; collect(prop, sql_id) sets it to "Batch.Delay"
	 * when null.
	 */
	String sql_id;

	public DelayAlarm(String id) {
		super(id);
	}

	public void collect(HashMap prop, String sql_id) {
		this.prop = prop;
		this.sql_id = sql_id;
		if (sql_id == null) this.sql_id = "Batch.Delay";
		collect();
	}

	/**
	 * Loads free days through the open connection and tests today's date, so it needs open() to
	 * have run first.
	 */
	public boolean checkFreeday(){
		CalUtil cutil = new CalUtil();
		cutil.initFreedays(con);
		return cutil.isFree(Time.cur_dt());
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
			// On a free day the return still passes through finally, which logs a count of 0 and
			// closes the connection without a commit.
			if (checkFreeday()) {
				info("### Today is Freeday. ");
				return;
			}

			long sec = sw.getElapsed() / 1000;

			begin();

			String sql = getSql(con, sql_id);
			Result r = null;
			r = dao.getSources(sql);

			// A failed source query ends the run with no mail sent, rolled back and logged.
			if (r.isError) throw r.getException();
			rs = r.getRecordSet();
			RecordSet.setLoggerWrapper(null);

			String title = getContent(con, "Delay.Mail.Title");
			String content = getContent(con, "Delay.Mail.Content");
			String http = getConfig(con, "http");
			// #{http} is the same for every row, so it is filled once here before the loop and the
			// per-row placeholders are left for sendMail.
			content = StringUtil.replace(content, "#{http}", http);
			String mail = getConfig(con, "mail");

			int i = 0;
			while(rs.next()) {
				info(rs.get("srm_id") + ":" + rs.get("svc_name") + ":" + rs.get("srm_req_title")+" sending...");
				sendMail(rs, title, content, mail);
				count++;
				i++;
			}

			// One commit after every row is processed; an exception on any row rolls back the
			// whole transaction instead.
			commit();
		} catch (Exception e) {
			rollback();
			err(getName() + " collect error.", e);
		} finally {
			// rs is still null when the run stops before the source query, so the close is wrapped
			// to let the summary and end() still run.
			try { rs.close(); } catch (Exception e) {}
			long sec = sw.getTotalElapsed() / 1000;
			info("----------------------------------------------------------------------------------");
			info( getName() + "[" + id + "] collected. [" + count + "]" + "[Elapsed=" + sec + "sec.]" );
			info("----------------------------------------------------------------------------------");
			end();
		}
	}

	protected int sendMail(RecordSet rs, String title, String content, String mail) {
		String svc_id = rs.get("svc_id");
		String org_id = rs.get("org_id");
		String org1_id = rs.get("org1_id");
		int gab = rs.getInt("gab");
		Result r = null;

		r = dao.getEmps1(svc_id, org_id, org1_id);

		RecordSet e_rs = r.getRecordSet();

		if (r.isError || e_rs.getRowCount() == 0) { //level1
			info("> Empliyee not found. [" + svc_id + ":" + org_id + ":" + org1_id + "] ");
			r = dao.getEmps2(svc_id, org_id);

			e_rs = r.getRecordSet();
			if (r.isError || e_rs.getRowCount() == 0) { //level2
				info("> Empliyee not found. [" + svc_id + ":" + org_id + ":*] ");
				r = dao.getEmps3(svc_id);

				e_rs = r.getRecordSet();
			}
		}

		// r and e_rs hold the last step tried, so an error or empty set here means every step
		// failed.
		if (r.isError || e_rs.getRowCount() == 0) { //level3
			info("Empliyee not found. [" + svc_id + ":*:*] ");
			return 0;
		} else {

			int i = 0;

			while(e_rs.next()) {
				String emp_id = e_rs.get("emp_id");
				String emp_name = e_rs.get("emp_name");
				String email = e_rs.get("emp_email");
				String hphone = e_rs.get("emp_hphone");

				if (!email.equals("")) {
					info("  -. Send -> " + emp_id + ":" + emp_name + ":" + email);
					String[] to = new String[1];
					to[0] = email;

					// Fresh copies for each recipient keep the shared templates unchanged for the
					// next employee and row.
					String nTitle = new String(title);
					String nContent = new String(content);

					String tmp = rs.get("srm_req_content");
					// The request text gets <br> line breaks and is inserted before transVars
					// runs, so that placeholder is already gone when the row is applied.
					tmp = StringUtil.replace(tmp, "\n", "<br>");
					nContent = StringUtil.replace(nContent, "#{srm_req_content}",  tmp);
					nContent = StringUtil.replace(nContent, "#{emp_id}", emp_id);

					nTitle = Utils.transVars(nTitle, rs);
					nContent = Utils.transVars(nContent, rs);

					sendMail(to, nTitle, nContent, mail);
				}
				i++;
			}
		}

		return 1;
	}

	protected void open() throws Exception {
		openConnection();
		dao = new DelayDAO(con);
	}

	protected void begin() throws Exception {

		try {
			// The batch runs as one transaction that collect() ends with commit() or rollback().
			con.setAutoCommit(false);
		} catch(Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}

	protected void end() {
		closeConnection();
	}

	public static void main(String[] args) {
		// The second argument is used only when exactly two are given, so with three or more the
		// default SQL id applies.
		if (args.length < 1) {
			System.out.println("Usage : java com.welsarel.bat.delay.DelayAlarm Conf-file [SQL-ID]");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		String conf_file = args[0];
		String sql_id = args.length == 2 ? args[1] : null;

		try {
			DelayAlarm bat = new DelayAlarm("DelayAlarm");
			HashMap prop = FileUtil.loadProperties( conf_file );
			bat.collect(prop, sql_id);
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
