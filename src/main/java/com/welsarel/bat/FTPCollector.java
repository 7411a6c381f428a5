/*
 * Base for collectors that pull files over FTP and write to a database. FTP settings are read from
 * prop into instance fields, keyed by either the runtime class name or a given id, and then the
 * shared FTPClient connects and logs in. A refused login ends the process in one variant and
 * throws in the other. The directory and file-list fields are static, so every instance of every
 * subclass shares them. Database connections come only from prop.
 */
package com.welsarel.bat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.lorberen.log.Log;

public abstract class FTPCollector{
	
	// Collector ID
	public String id ;
	// Collector Name
	public String name ;

	/**
	 * Overwritten by whichever openFtpConnection runs; 21, the standard FTP port, is used until
	 * then.
	 */
	public  String server = "";
	public  int port = 21;
	public  String user = "";
	public  String passwd = "";
	/**
	 * Static: a value set by one collector is seen by every other collector in the same JVM.
	 */
	public static  String src_dir = "";
	public static  String tar_dir = "";
	public static  String tar_tables = "";
	public static  String fnames   = "" ;
	public static  String ftypes  = "" ;

	/**
	 * Created in the constructor, so each instance has its own client.
	 */
	protected FTPClient ftp_con ;	
	protected Connection con ;
	/**
	 * Must be set before openConnection or openFtpConnection, since both read their keys from it.
	 */
	protected HashMap prop ;
	/**
	 * Starts null and must be assigned before info or err is called.
	 */
	protected StringBuffer log =null ;
	
	boolean batch ;

	public FTPCollector (String id){
		this.id = id ;
		if( ftp_con == null )
			ftp_con = new FTPClient();
	}
	
	/* Get Collector (Class) Name */
	public String getName(){
		return this.getClass().getName();
	}
	
	/* Database Connect */
	protected void openConnection(String name) throws Exception
	{	
		try{				
			// Unlike Collector there is no DBSource fallback; prop must hold name + ".db.driver"
			// and the other keys.
			String driver = (String) prop.get(name + ".db.driver");
			String url = (String) prop.get(name + ".db.url");
			String user = (String) prop.get(name + ".db.user");
			String passwd = (String) prop.get(name + ".db.passwd");
			
			Class.forName(driver);
			con = DriverManager.getConnection( url, user, passwd);
		}catch(Exception e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}catch(Throwable e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}
	}
	

	/* FTP Server Connect */
	protected void openFtpConnection() throws Exception
	{
		try{
			// Keys are prefixed with the fully qualified subclass name, as in name +
			// ".ftp.address".
			String name = this.getName();
			server = (String) prop.get(name + ".ftp.address");
			// The port entry is parsed as a decimal string; a missing or non-numeric value throws
			// and is wrapped below.
			port = new Integer((String)prop.get(name + ".ftp.port")).intValue();
			user = (String) prop.get(name + ".ftp.user");
			passwd = (String) prop.get(name + ".ftp.passwd");
			src_dir = (String) prop.get(name + ".ftp.src_dir");
			
			ftp_con.connect(server, port);
			ftp_con.login(user, passwd);
			
			// The reply code after login decides the outcome; anything but a 2xx reply disconnects
			// and exits the JVM with status 1.
			if (!FTPReply.isPositiveCompletion(ftp_con.getReplyCode())) {
				ftp_con.disconnect();
				Log.bat.info("FTP server refused connection.");
				System.exit(1);
			}
			
			Log.bat.info("------------------------------------------------");
			Log.bat.info("Connected FTP Server ( " + server + " )");
			Log.bat.info("------------------------------------------------");
			Log.bat.info("Connected to " + server + ".");
			
		}catch(Exception e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}catch(Throwable e){
			throw new Exception("DB Src["+name+"] error : ",e);
		}
	}
	
	
	/* Other FTP Server Connect */
	protected void openFtpConnection(String id) throws Exception
	{
		try{
			// Uses the caller's id as the key prefix and leaves src_dir unchanged.
			server = (String) prop.get(id + ".ftp.address");
			port = new Integer((String)prop.get(id + ".ftp.port")).intValue();
			user = (String) prop.get(id + ".ftp.user");
			passwd = (String) prop.get(id + ".ftp.passwd");

			ftp_con.connect(server, port);
			ftp_con.login(user, passwd);
			
			// Here a refused connection throws instead of exiting, so the caller can recover.
			if (!FTPReply.isPositiveCompletion(ftp_con.getReplyCode())) {
				ftp_con.disconnect();
				Log.bat.info("FTP server refused connection.");
				throw new Exception("FTP server refused connection.");
			}
			
			Log.bat.info("------------------------------------------------");
			Log.bat.info("Connected FTP Server ( " + server + " )");
			Log.bat.info("------------------------------------------------");
						
		}catch(Exception e){
			throw new Exception("FTP Connect["+id+"] error : ",e);
		}catch(Throwable e){
			throw new Exception("FTP Connect["+id+"] error : ",e);
		}
	}


	/* FTP Server Connect Close */
	protected void closeFtpConnection()
	{
		try{
			// Disconnects only a connected client, so calling this twice or before connecting does
			// nothing harmful.
			if( ftp_con != null  && ftp_con.isConnected() ){
				ftp_con.disconnect(); 
			}
			Log.bat.info("FTP Disconnected~");
		}catch(Exception e){
			Log.bat.err(e);
			// A failed disconnect is logged and ends the process with status 1.
			System.exit(1);
		}
	}
	
	/* Database Connect Close */
	protected void closeConnection() { 
		// Close errors, including a null con, are swallowed.
		try{ con.close(); } catch (Exception e){}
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
			con.rollback();
		}catch(Exception e ){}	
	}

	/* Log Info Print */
	public  void info(String msg) {
		// Writes to both the log buffer and the batch logger.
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
		Log.bat.debug(msg);
	}

	/* Log debug Print2 */
	public  void debug(Throwable e) {
		Log.bat.err(e);
	}

}
