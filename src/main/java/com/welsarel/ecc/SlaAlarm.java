/*
 * Checks each source row of a date range against its goal and raises an alarm for every row whose
 * ratio falls below the goal minimum. calculate opens a connection with auto-commit off through
 * begin, then reads the mail title and body templates and the http and mail settings from database
 * tables. It then walks the rows returned by getSources. Each violating row becomes a Data map
 * that fills the templates, is inserted by saveAlarm and is mailed by sendMail. The run commits
 * once after all rows or rolls back on any exception, and end always closes the connection; main
 * turns command-line options into the date range.
 */
package com.welsarel.ecc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.lang.Point;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.tool.MailTool;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;
import org.lorberen.util.Utils;

/**
 * Relies on Executor for con, log, id, info, err, commit, rollback and the open and close of the
 * connection; every query method below needs the connection that begin opens.
 */
public class SlaAlarm extends Executor {
	public SlaAlarm(String id) { super(id); }
	public SlaAlarm(String id, String name) { super(id, name); }
	
	/**
	 * Only a default: calculate replaces it with the trimmed http config value before substituting
	 * it for #{http} in the mail body.
	 */
	String http = "http://localhost:9090";
	
	@Override
	protected String calculate(String sdate, String edate) {
		// Each run gets a new buffer, and calculate returns its text and sets it back to null at
		// the end.
		log = new StringBuffer();
		
		info("---------------------------------------------------------");
		info("[" + id + "] checking... [" + sdate + " - " + edate + "]");
		info("---------------------------------------------------------");
		StopWatch sw = new StopWatch();
		int cnt = 0;
		try {
			// Must come first, since getContent, getConfig and getSources all query through the
			// connection it opens.
			begin();
			String title   = getContent("ALARM.Title");
			String content = getContent("ALARM.Content");
			
			http = getConfig("http").trim();
			content = StringUtil.replace(content, "#{http}", http) ;

			String mail = getConfig("mail");
			
			Result r = getSources(sdate, edate);
			UniqueKey uk = UniqueKey.getInstance(); 
			if(!r.isError) {
				RecordSet rs = r.getRecordSet();
				int i = 0;
				while(rs.next()) {
					String ind_calc_type = rs.get("ind_calc_type_cd");
					// Only rows with calculation type I04001 are evaluated; every other row is
					// passed over without any message.
					if("I04001".equals(ind_calc_type)) {
						
						String ctr_id  = rs.get("ctr_id");
						String org_id  = rs.get("org_id");
						String ind_id  = rs.get("ind_id");
						String p = rs.get("point");
						String mon = rs.get("mon");
						
						// A row with an invalid point is logged and skipped before a Point is
						// built from it.
						if(!rs.valid("point")) {
							info("> CTR[" + ctr_id + ":" + ind_id + "] point is invalid.");
							continue;
						}
						Point point = new Point(p);
						String key = uk.getKey();
						
						double s01 = rs.getDouble("s01");
						double s02 = rs.getDouble("s02");
						double s03 = rs.getDouble("s03");

						// The row is only logged here, not skipped. With s03 at zero the double
						// division below gives Infinity or NaN, and neither compares below
						// goal.min, so such a row never raises an alarm.
						if(s01 > s03 && s03 == 0) {
							info("> CTR[" + ctr_id + ":" + ind_id + "] value is invalid. s01[" + rs.get("s01") + "]>s03[" + rs.get("s03") + "]");
						}
						
						// Percentage of s01 over s03: for example, s01 45 and s03 50 give 90.0,
						// which is a violation when goal.min is 95.
						double v = s01 / s03 * 100;
						
						Point.Goal goal = point.getGoal();
						
						if(v < goal.min) {
							String sV = StringUtil.round(v, 2);
							String sM = StringUtil.round(goal.min, 2);
							
							info("> CTR[" + ctr_id + ":" + ind_id + "] value is violated. Value:[" + sV + "], Goal:[" + sM + "]");
							Data d = new Data();
							d.put("key", key);
							d.put("ctr_id", ctr_id);
							d.put("ind_id", ind_id);
							d.put("ctr_name", rs.get("ctr_name"));
							d.put("ind_name", rs.get("ind_name"));
							d.put("mon", mon);
							// The first four characters of mon go to yyyy and the rest go to mm; a
							// null mon or one shorter than four characters throws here, which
							// sends the run to the rollback.
							d.put("yyyy", mon.substring(0, 4));
							d.put("mm",   mon.substring(4));
								
							d.put("val", sV);
							d.put("min", sM);
							
							// Five recipient slots, emp0_email to emp4_email, become mail0 to
							// mail4; getMails later keeps only the valid ones.
							for(int j = 0; j < 5; j++) {
								d.put("mail" + j, rs.get("emp" + j + "_email"));
							}
							
							String sTitle = new String(title);
							String sContent = new String(content);
							// transVars fills the placeholders from d, and the filled text is put
							// back into d so that saveAlarm and sendMail both use it.
							sTitle = Utils.transVars( sTitle, d);
							sContent = Utils.transVars(sContent, d);
							
							d.put("title", sTitle);
							d.put("content", sContent);
							
							// The insert joins the open transaction, but the mail goes out at
							// once, so a later rollback removes the row while the mail stays sent;
							// sendMail swallows its own errors and never causes that rollback.
							saveAlarm(d);
							sendMail(d, mail);

							cnt++;
						}
					}
					i++;
				}
			} else {
				// A failed source query becomes an exception so that the catch below rolls back
				// and logs it.
				throw new Exception("[" + id + "] source query error.");
			}
			// Reached only if the source query succeeded and no row threw. One failing row discards all alarms of the run.
			this.commit();
		} catch(Exception e) {
			this.rollback();
			err(this.getClass() + " collect error.", e);
		} finally {
			// Runs on success and failure alike, so the connection closes after either commit or
			// rollback.
			this.end();
			
			long sec = sw.getElapsed() / 1000;
			info("[" + id + "] complete. [" + cnt + "] [Elapsed=" + sec + "sec.]");
		}
		
		String s = log.toString(); log = null;
		return s;
	}
	
	/**
	 * Binds ten values in the column order of the insert: key from UniqueKey, reg_dt from
	 * Time.cur_dttm, and val and min as the rounded strings. A failure propagates to calculate's
	 * rollback, and the statement is closed in finally either way.
	 */
	protected int saveAlarm(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			String sql = "insert into " + GlobalResource.getInstance().getDbOwner() + "edm_alarm (alm_id,mon,ind_id,ctr_id,cat_cd,    reg_dt, alm_val, alm_min, alm_title,alm_content) " + 
					"\nvalues(?,?,?,?,?,  ?,?,?,?,? )";			
			
			pstmt = new JPreparedStatement(con, sql);
			int idx = 1;
			
			String dt = Time.cur_dttm();
			
			pstmt.setString(idx++, data.get("key"));
			pstmt.setString(idx++, data.get("mon"));
			pstmt.setString(idx++, data.get("ind_id"));
			pstmt.setString(idx++, data.get("ctr_id"));
			pstmt.setString(idx++, data.get("cat_cd"));
			
			pstmt.setString(idx++, dt);
			
			pstmt.setString(idx++, data.get("val"));
			pstmt.setString(idx++, data.get("min"));
			pstmt.setString(idx++, data.get("title"));
			pstmt.setString(idx++, data.get("content"));
			
			count = pstmt.executeUpdate();
			
			return count;
		} finally {
			if(pstmt != null) pstmt.close();
		}
	}
	
	/**
	 * Reads the SMTP settings from the JSON text in strMail and sends one message to all
	 * recipients together. It returns 0 on every path, and any Exception or Error is logged and
	 * swallowed, so a mail failure does not stop the batch.
	 */
	protected int sendMail(Data data, String strMail) throws Exception {
		String smtpServer = "";
	    int port = 25;
	    String user = "";
	    String passwd = "";
	    String from = "";
	    boolean ssl = false;
	    boolean test_mode = false;
	    String[] test_to = null;
	    
	    String title   = data.get("title");
	    String content = data.get("content");
		try {
			JSONObject mobj = (JSONObject)JSONValue.parse(strMail);
			JSONObject smtp = mobj.getObject("smtp");
			smtpServer = smtp.getString("server");
			port = smtp.getInt("port");
			// A port of 0 falls back to 25.
			if(port == 0) port = 25;
			
			user = smtp.getString("user");
			passwd = smtp.getString("passwd");
			ssl = smtp.getBoolean("ssl");
			from = mobj.getString("from");
			test_mode = mobj.getBoolean("test_mode");
			String tmp = mobj.getString("test_to");
			test_to = StringUtil.getArray(tmp, ",");
			
			MailTool mtool = null;
			// An empty user selects the constructor without credentials; otherwise user and passwd
			// are passed to it.
			if(user.equals("")) {
				mtool = new MailTool(smtpServer, port);
			} else {
				mtool = new MailTool(smtpServer, port, user, passwd);
			}
		  
			mtool.setSSL(ssl);
			
			String[] to = null;
				
			
			// In test mode the mail goes to the comma-separated test_to list, and the row's own
			// recipients are ignored.
			if(test_mode) {
				to = test_to;
				info("Test :" + from + " ->  To cnt : " + to.length + " send. ");
				mtool.send(from, to, null, null, title, content, null);
			} else {
				to = this.getMails(data);
				
				info("Real :" + from + " ->  To cnt : " + to.length + " send. ");
				if(to.length > 0) {
					for(int i =  0 ; i < to.length; i++) {
						info(from + " -> " + to[i] + " send. ");
					}
					mtool.send(from, to, null, null, title, content, null);
				} else {
					// With no valid recipient nothing is sent.
					return 0;
				}
			}
		
		} catch (Exception e) {
			// the mail settings carry the SMTP password, so they are not logged
			Log.act.err("sendMail error", e);
			e.printStackTrace();
		} catch(Error e) {
			Log.act.err("sendMail error", e);
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Collects the valid mail0 to mail4 entries in slot order, and returns an empty array rather
	 * than null when none are valid.
	 */
	protected String[] getMails(Data d) {
		List l = new ArrayList();
		for(int i=0; i<5; i++) {
			if(d.valid("mail" + i)) {
				l.add(d.get("mail" + i));
			}
		}
		
		String[] to = new String[l.size()];
		l.toArray(to);
		return to;
	}
	
    /**
     * The SQL text is stored in ecr_sql under SLA.Alarm.Ind. It must take exactly two parameters,
     * sdate then edate, and return the columns calculate reads. The caller checks the error flag
     * of the Result.
     */
    public Result getSources(String sdate, String edate) {
		Result result = null;
		
		String sql = this.getSql("SLA.Alarm.Ind"); 
		
		String[] vals = new String[2];
		vals[0] = sdate;
		vals[1] = edate;
		
		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);
		
		return result;
	}
    
    /**
     * Returns cfg_value of the first efc_config row matching id, or an empty string when the query
     * reports an error; getContent and getSql follow the same pattern for ecr_content and ecr_sql.
     */
    public String getConfig(String id) {
		Result result = null;
		
		String sql = new StringBuffer()
		.append("\n select *  ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "efc_config ")
		.append("\n where cfg_id = ?  ")
		.toString();
		
		String[] vals = new String[1];
		vals[0] = id;
		
		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);
		
		if(!result.isError) { 
			RecordSet rs = result.getRecordSet();
			rs.next();
			return rs.get("cfg_value");
		}
		
		return "";
	}
    
    public String getContent(String id) {
  		Result result = null;
  		
  		String sql = new StringBuffer()
  		.append("\n select *  ")
  		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "ecr_content ")
  		.append("\n where ctt_id = ?  ")
  		.toString();
  		
  		String[] vals = new String[1];
  		vals[0] = id;
  		
  		DbMgr db = new DbMgr();
  		result = db.query(con, sql, vals);
  		
  		if(!result.isError) { 
  			RecordSet rs = result.getRecordSet();
  			rs.next();
  			return rs.get("ctt_content");
  		}
  		
  		return "";
  	}
    
    public String getSql(String id) {
		Result result = null;
		
		String sql = new StringBuffer()
		.append("\n select *  ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "ecr_sql")
		.append("\n where sql_id = ?  ")
		.toString();
		
		String[] vals = new String[1];
		vals[0] = id;
		
		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);
		
		if(!result.isError) { 
			RecordSet rs = result.getRecordSet();
			rs.next();
			return rs.get("sql_sql");
			
		}
		
		return "";
	}
	
	/**
	 * Turning auto-commit off makes all inserts of a run commit or roll back together; a failure
	 * here is rethrown as a CalcException.
	 */
	protected void begin() throws CalcException {
		this.openConnection();
		try {
			con.setAutoCommit(false);
		} catch(Exception e) {
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}
	protected void end() {
		this.closeConnection();
	}
	
	
	/**
	 * Accepts -d n for a single day n days back, or -m n for the whole month n months back. Any
	 * other option must be followed by explicit start and end dates. The last argument is the
	 * properties file given to the inherited three-argument calculate.
	 */
	public static void main(String[] args) {
		// Prints usage and exits with status 1 when there are fewer than three arguments, or fewer
		// than four with an option other than -d or -m.
		if(args.length < 3 || (!args[0].equals("-d") && !args[0].equals("-m") && args.length < 4)) {
			System.out.println("Usage :");
			System.out.println("\tjava com.welsarel.ecc.SlaAlarm -a S-Date E-date Conf-file");
			System.out.println("\tjava com.welsarel.ecc.SlaAlarm -d preday Conf-file");
			System.out.println("\tjava com.welsarel.ecc.SlaAlarm -m premonth Conf-file");
			
			System.exit(1);
		}
		
		// Sends the cfg, sql and bat logs to standard output and turns off per-statement logging.
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		
		JPreparedStatement.setLogDisabled();
		
		SimpleDateFormat df_d = new SimpleDateFormat("yyyyMMdd");
		
		String opt = args[0];
		String sdate = "";
		String edate = "";
		String conf_file = "";
		
		if(opt.equals("-d")) {
			String s = args[1];
			int n = 0;
			try {
				// A non-numeric count leaves n at 0, which means today.
				n = Integer.parseInt(s);
			} catch(Exception ignore) {}
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, n * -1);
			
			// Start and end are the same day, formatted as yyyyMMdd.
			sdate = df_d.format(cal.getTime());
			edate = df_d.format(cal.getTime());
			
			conf_file = args[2];
		} else if(opt.equals("-m")) {
			String s = args[1];
			int n = 0;
			try {
				n = Integer.parseInt(s);
			} catch(Exception ignore) {}
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, n * -1);
			// Moves to day 1 of the target month; adding one month and then subtracting one day
			// gives that month's last day, for example day 01 to day 30 for a 30-day month.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			
			sdate = df_d.format(cal.getTime());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DATE, -1);
			
			edate = df_d.format(cal.getTime());
			
			conf_file = args[2];
		} else {
			// Any other option takes the dates from args[1] and args[2] unchanged.
			sdate = args[1];
			edate = args[2];
			conf_file = args[3];
		}
		
		SlaAlarm batch = null;
		
		try {
			batch = new SlaAlarm("SlaAlarm");
			
			HashMap prop = FileUtil.loadProperties(conf_file);
			
			batch.calculate(sdate, edate, prop);
		} catch(Exception e) {
			// The exception is only printed, so main ends normally and its exit status does not
			// show the failure.
			e.printStackTrace(System.out);
		}
	}
}
