/*
 * Base for batch collectors: it opens a target JDBC connection and optionally a second source
 * connection, wraps commit and rollback for each, looks up config, content and SQL text by ID,
 * sends mail from JSON settings, and turns command-line arguments into a start date, end date and
 * config file. Connections come from a DBSource pool when prop is null, or otherwise from driver,
 * url, user and passwd entries in prop keyed by database name. The logging methods write both to
 * the log buffer, which must be assigned before use, and to the batch logger.
 */
package com.welsarel.bat;

import com.welsarel.efc.GlobalConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.log.Log;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.tool.MailTool;
import org.lorberen.util.StringUtil;

public abstract class Collector{
	
	// Collector ID
	public String id ;
	// Collector Name
	public String name ;

	/**
	 * Target connection used by commit, rollback and closeConnection; null until openConnection
	 * succeeds.
	 */
	protected Connection con ;
	/**
	 * Second connection used by commitSrc, rollbackSrc and closeSrcConnection; null until
	 * openSrcConnection succeeds.
	 */
	protected Connection src_con ;
	/**
	 * Optional settings map; when null, connections come from DBSource by name instead of from
	 * these keys.
	 */
	protected HashMap prop ;
	/**
	 * Collects info and error text; it starts null, so it must be assigned before info or err is
	 * called.
	 */
	protected StringBuffer log =null ;
	
	boolean batch ;

	public Collector (String id){
		this.id = id ;
	}
	
	/* Get Collector (Class) Name */
	public String getName(){
		return this.getClass().getName();
	}
	
	/* Database Connect */
	protected void openConnection() throws Exception
	{	
		// The database name from the global config is both the DBSource name and the prefix of the
		// prop keys, such as name + ".db.url".
		GlobalConfig gc = GlobalConfig.getInstance();
		String name =gc.getDbName();
		
		try{
			if(prop==null){
				con= (new DBSource()).getConnection( name ) ;
			}else{
				
				String driver = (String) prop.get(name + ".db.driver");
				String url = (String) prop.get(name + ".db.url");
				String user = (String) prop.get(name + ".db.user");
				String passwd = (String) prop.get(name + ".db.passwd");
				
				// Loads the JDBC driver class so DriverManager can find it; a null or unknown
				// driver name ends up in the catch below.
				Class.forName(driver);
				con = DriverManager.getConnection( url, user, passwd);
			}
		}catch(Exception e){
			// Any failure, including Errors such as a missing driver class, is rethrown as an
			// Exception tagged with the database name.
			throw new Exception("DB Src["+name+"] error : ",e);
		}catch(Throwable e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}
	}

	/* Database Connect */
	protected void openSrcConnection(String name) throws Exception
	{
		// Same lookup as openConnection, but the caller supplies the name and the result goes to
		// src_con.
		try{
			if(prop==null){
				src_con= (new DBSource()).getConnection( name ) ;
			}else{				
				String driver = (String) prop.get(name + ".db.driver");
				String url = (String) prop.get(name + ".db.url");
				String user = (String) prop.get(name + ".db.user");
				String passwd = (String) prop.get(name + ".db.passwd");
				
				Class.forName(driver);
				src_con = DriverManager.getConnection( url, user, passwd);
			}
		}catch(Exception e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}catch(Throwable e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}
	}
	
	/* Database Connect Close */
	protected void closeConnection() { 
		// Close errors, including a null con when openConnection never ran, are swallowed, so this
		// cleanup never throws.
		try{ con.close(); } catch (Exception e){}
	}
		
	/* Database Select ( Src DB ) Close */
	protected void closeSrcConnection() { 
		try{ src_con.close(); } catch (Exception e){}
	}
	
	/* Transaction Commit */
	protected void commit() throws SQLException,Exception
	{
		con.commit();
	}
	
	/* Transaction Rollback */
	protected void rollback() 
	{
		try{
			// Rollback failures are swallowed, so callers on an error path get no second
			// exception.
			con.rollback();
		}catch(Exception e ){}	
	}

	/* Database Select ( Src DB ) Transaction Commit */
	protected void commitSrc() throws SQLException,Exception
	{
		src_con.commit();
	}
	
	/* Database Select ( Src DB ) Transaction Rollback */
	protected void rollbackSrc() 
	{
		try{
			src_con.rollback();
		}catch(Exception e ){}	
	}

	/* Log Info Print */
	public  void info(String msg) {
		// Each line goes to the in-memory log buffer and to the batch logger.
		log.append(msg).append("\n");
		Log.bat.info(msg);
	}
	
	/* Log error Print */
	public  void err(String msg) {
		log.append(msg).append("\n");
		Log.bat.err(msg);
	}

	/* Log error Print2 */
	public  void err(String msg, Throwable e) {
		// The throwable's toString is appended right after the message, with no separator.
		log.append(msg).append(e).append("\n");
		Log.bat.err(msg,e);
	}
	
	/* Log error Print3 */
	public  void err(Throwable e) {
		log.append(e).append("\n");
		Log.bat.err(e);

	}

	/* Log debug Print */
	public  void debug(String msg) {
		// Debug output goes only to the logger, not to the log buffer.
		Log.bat.debug(msg);
	}

	/* Log debug Print2 */
	public  void debug(Throwable e) {
		Log.bat.err(e);
	}

	/* ID/Name Display */
	public String identy() {
		return id+"/"+name ;
	}

	/* Get Config value */	
	public String getConfig(Connection con , String id ){
		Result result = null;
		String sql = 
			"\n select *  "
			+"\n from efc_config "
			+"\n where cfg_id = ?  " ;

		String[] vals = new String[1] ;
		vals[0] = id ;
		
		DbMgr db = new DbMgr();
		// Looks up the efc_config row by cfg_id with a bound parameter and returns cfg_value from
		// the first row; a query error yields an empty string rather than null.
		result = db.query(con, sql, vals);
			
		if( !result.isError ){
			RecordSet rs = result.getRecordSet();			
			rs.next();
			return  rs.get("cfg_value");
		}else{			
			return "";
		}
	}
	
	/* Get Content */	
	public String getContent(Connection con , String id ){
		Result result = null;
		String sql = 
			"\n select *  "
			+"\n from ecr_content "
			+"\n where ctt_id = ?  " ;

		String[] vals = new String[1] ;
		vals[0] = id ;
		
		DbMgr db = new DbMgr();
		// Same pattern against ecr_content by ctt_id, returning ctt_content, or an empty string on
		// a query error.
		result = db.query(con, sql, vals);
			
		if( !result.isError ){
			RecordSet rs = result.getRecordSet();			
			rs.next();
			return  rs.get("ctt_content");			
		}else{			
			return "";
		}
	}
	
	/* Get SQL */	
	public String getSql(Connection con , String id ){
		Result result = null;
		String sql = new StringBuffer()
			.append("\n select *  ")
			.append("\n from ecr_sql")
			.append("\n where sql_id = ?  ").toString() ;

		String[] vals = new String[1] ;
		vals[0] = id ;
		
		DbMgr db = new DbMgr();
		// Same pattern against ecr_sql by sql_id, returning the stored SQL text from sql_sql.
		result = db.query(con, sql, vals);
			
		if( !result.isError ){
			RecordSet rs = result.getRecordSet();			
			rs.next();
			return  rs.get("sql_sql");			
		}else{			
			return "";
		}
	}

	/* Send Mail */	
	protected int sendMail (String[] to, String title, String content, String strMail) {

		String smtpServer = "";
		int port = 25 ;
		String user = "";
		String passwd = "" ;
		String from = "" ;
		boolean  ssl = false ;
		
		boolean test_mode = false ;
		String[] test_to = null ;


		try {			
			
			// strMail is a JSON object with an smtp block (server, port, user, passwd, ssl) plus
			// from, test_mode and test_to.
			JSONObject mobj = (JSONObject) JSONValue.parse ( strMail );				
			JSONObject smtp = (JSONObject) mobj.getObject("smtp");

			smtpServer = (String) smtp.getString("server");
			port = (int) smtp.getInt("port");
			// A port of 0 falls back to 25.
			if(port==0)port = 25;
			user = (String) smtp.getString("user");
			passwd = (String) smtp.getString("passwd");
			ssl = (boolean) smtp.getBoolean("ssl");
			
			from = (String) mobj.getString("from");

			test_mode = (boolean) mobj.getBoolean("test_mode");

			String tmp = (String) mobj.getString("test_to");
			// test_to is a comma-separated list, which is split into an array of recipients.
			test_to = StringUtil.getArray(tmp,",");
			
			MailTool mtool = null;
			
			// An empty user selects the constructor without credentials; otherwise user and passwd
			// are passed in for login.
			if(user.equals("")){
				mtool = new MailTool(smtpServer, port);
			}else{
				mtool = new MailTool(smtpServer, port, user, passwd);
			}
			mtool.setSSL(ssl);
			
			// In test mode the message goes to the test_to list instead of the given recipients,
			// and the recipient count is logged.
			if(test_mode){
				to = test_to;
				this.info("Test :"+from+" ->  To cnt : "+to.length+" send. ");
				mtool.send(
					from, 
					to, 
					null,
					null,
					title,
					content,
					null
				);			
			}else{
				// Outside test mode an empty recipient array skips sending.
				if( to.length > 0 ){
					mtool.send(
						from, 
						to, 
						null,
						null,
						title,
						content,
						null
					);
				}
			}
		} catch (Exception e) {
			// the mail settings hold the SMTP password, so they are not logged
			Log.act.err("sendMail :",e);
			// Errors are logged and added to the log buffer but not rethrown; the method returns 0
			// whether or not the send succeeded.
			this.info( "sendMail : "  + e );
		}catch(Error e){
			Log.act.err("sendMail :",e);
			this.info( "sendMail : "  + e );
		}
		return 0;
	}

	/* Send Mail (single recipient) */	
	protected int sendMail (String to, String title, String content, String strMail) {

		// Wraps the one address in a single-element array and passes it to the array version.
		String[] arr = new String[1] ;
		arr[0] = to ;

		return sendMail( arr, title, content, strMail); 

	}
	
	
	/* Get Batch Option */	
	public String[] getOpts(String[] args){

		String[] opts = new String[3] ;

		SimpleDateFormat df_d = new SimpleDateFormat("yyyyMMdd");
		
		// args[0] picks the mode: -d for day offsets, -m for month offsets, and anything else is
		// read as a literal start date.
		String opt = args[0] ;
		int sn = 0 ;
		int en = 0 ;
		
		String sdate = "" ;
		String edate = "" ;
		String conf_file = "" ;
		
		if( opt.equals("-d") ){
			
			String sd = args[1] ;
			String ed = args[2] ;			
			// An offset that fails to parse stays 0, which means today.
			try{ sn = Integer.parseInt(sd) ; }catch(Exception e){}
			try{ en = Integer.parseInt(ed) ; }catch(Exception e){}
			
			//  오늘 부터 n 일전
			Calendar cal = Calendar.getInstance();
			// Subtracts the offset from today, so "-d 7 1 conf" gives a start seven days ago and
			// an end one day ago, both as yyyyMMdd.
			cal.add(Calendar.DAY_OF_MONTH, sn*-1 );
			sdate = df_d.format( cal.getTime()  ) ;
			
			//  오늘 부터 n 일전
			cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, en*-1 );
			edate = df_d.format( cal.getTime()  ) ;
			
			conf_file = args[3] ;
		}else if( opt.equals("-m") ){
			String sd = args[1] ;
			String ed = args[2] ;			
			try{ sn = Integer.parseInt(sd) ; }catch(Exception e){}
			try{ en = Integer.parseInt(ed) ; }catch(Exception e){}
			
			//  오늘 부터 n 달전
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, sn*-1 );
			// Moves to the first day of the month sn months back; with sn 2 the start is the 1st
			// of the month two months before the current one.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			sdate = df_d.format( cal.getTime()  ) ;
					
			//  오늘 부터 n 달전
			cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, en*-1 );
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			// Adding a month to the first of the month and then subtracting a day gives that
			// month's last day, so en 0 makes the end the last day of the current month.
			cal.add(Calendar.MONTH, 1 );
			cal.add(Calendar.DAY_OF_MONTH, -1 );
			edate = df_d.format( cal.getTime()  ) ;
					
			conf_file = args[3] ;
		}else{
			
			// Without a flag the arguments are used as given, in the order start date, end date,
			// config file, with no format check.
			sdate = args[0] ;
			edate = args[1] ;
			conf_file = args[2] ;
						
		}
		
		// The result is always the array [start date, end date, config file].
		opts[0] = sdate ;
		opts[1] = edate ;
		opts[2] = conf_file ;
		
		return opts;
		
	}	
	


}
